/*
 * Keeps one ImageLoader for the fragment's lifetime. It is started in onCreate, asked for the
 * first batch once the activity exists, asked again when the last page is selected, and released
 * in onDestroy. Results arrive through loadCallback on the loader's thread and reach the main
 * thread through handler, which resizes the adapter to the loaded image count. Pages are created
 * on demand and registered as loader listeners.
 */
package com.dralerio.androidwallpaper.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dralerio.androidwallpaper.R;
import com.dralerio.androidwallpaper.core.ImageLoader;
import com.dralerio.androidwallpaper.core.LoadCallback;
import com.dralerio.androidwallpaper.ui.support.Catalog;
import com.dralerio.androidwallpaper.ui.support.FragmentProvider;
import com.dralerio.androidwallpaper.ui.support.ImagePagerAdapter;
import com.dralerio.util.Connectivity;
import com.dralerio.util.Logger;

import java.util.ArrayList;

/**
 * The main pager: pages of thumbnails of the current catalog, loaded 120 at a time by its own
 * ImageLoader; reaching the last page asks for the next 120.
 */
public class ImagePagerFragment extends BaseFragment implements FragmentProvider {
    private final Logger log = new Logger(ImagePagerFragment.class);
    private final Handler handler = new Handler();
    private Context context;
    private ImageLoader imageLoader;
    private ImagePagerAdapter adapter;
    private ViewPager viewPager;
    private ConnectivityReceiver connectivityReceiver;
    /**
     * The catalog whose load failed offline; it is loaded again when the network returns.
     */
    private Catalog failedCatalog;
    /**
     * Set by loadCallback on the loader's thread: false after a successful load, true when a load
     * failed with no connection.
     */
    boolean offline = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context, since the loader and the receiver use it until onDestroy.
        context = getActivity().getApplicationContext();
        imageLoader = new ImageLoader(context);
        // The thread is started before any load call; the first one comes in onActivityCreated.
        imageLoader.startThread();
        connectivityReceiver = new ConnectivityReceiver(this);
        connectivityReceiver.register(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image_pager, container, false);
        viewPager = (ViewPager) view.findViewById(R.id.pager);
        // Pages live in the activity's fragment manager, where they find the slide view.
        adapter = new ImagePagerAdapter(getFragmentManager(), this);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Only the last page triggers a load, so swiping through earlier pages fetches
                // nothing.
                if (position == adapter.getCount() - 1) {
                    imageLoader.load(loadCallback, null);
                }
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        imageLoader.load(loadCallback, null);
    }

    @Override
    public void onDestroy() {
        connectivityReceiver.unregister(context);
        imageLoader.release();
        super.onDestroy();
    }

    @Override
    public Fragment getFragment(int position) {
        ImagePageFragment page = ImagePageFragment.newInstance(position);
        imageLoader.addListener(page);
        return page;
    }

    public ArrayList getImageInfos() {
        return imageLoader.getImages();
    }

    public void setContentAlpha(float alpha) {
        if (viewPager != null) {
            viewPager.setAlpha(alpha);
        }
    }

    public void showTag(Catalog catalog) {
        // A catalog that was loaded to its end stopped the loader; a new one starts it again.
        imageLoader.setEnabled(true);
        imageLoader.load(loadCallback, catalog);
    }

    public boolean isOnline() {
        // Retries the catalog whose load failed offline; with no such failure failedCatalog is
        // null. The loader's boolean answer is returned unchanged.
        return imageLoader.load(loadCallback, failedCatalog);
    }

    private final LoadCallback loadCallback = new LoadCallback() {
        @Override
        public void onStart() {
            log.debug("Loading " + imageLoader.getSource());
        }

        /**
         * Runs on the loader's thread; a null throwable means the catalog was loaded.
         */
        @Override
        public void onError(Throwable throwable, final Catalog catalog) {
            if (throwable == null) {
                // Compared before setSource overwrites the current source.
                final boolean changed = !catalog.equals(imageLoader.getSource());
                imageLoader.setSource(catalog);
                offline = false;
                // handler was created on the main thread in onCreate, so the UI update runs there.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // adapter is set only in onCreateView, so a load that finishes before the
                        // view exists is skipped.
                        if (adapter == null) {
                            return;
                        }
                        int size = imageLoader.getImages().size();
                        // Rounds up: 250 images with a page size of 120 give (250 + 119) / 120 = 3
                        // pages, the last one partly filled.
                        adapter.setCount((size + ImagePageFragment.PAGE_SIZE - 1) / ImagePageFragment.PAGE_SIZE);
                        adapter.notifyDataSetChanged();
                        if (changed) {
                            // A new catalog starts at the first page; more images of the same one
                            // keep the position.
                            viewPager.setCurrentItem(0, false);
                        }
                    }
                });
            } else if (!Connectivity.isConnected(context)) {
                // Only a failure while disconnected is remembered for isOnline; other errors are
                // dropped.
                failedCatalog = catalog;
                offline = true;
            }
        }
    };
}
