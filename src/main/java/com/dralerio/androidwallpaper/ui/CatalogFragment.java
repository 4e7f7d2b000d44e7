/*
 * Shows a list of catalogs inside a sliding drawer and hands the chosen one to the image pager
 * fragment. onCreate seeds five built-in catalogs, adds tags parsed from a JSON array read from a
 * cached file or the bundled raw resource, then sorts everything and groups it into two-slot rows
 * for CatalogAdapter; onActivityCreated attaches that adapter to the list. Drawer movement fades
 * the pager content and hides the handle near the closed end, showTransition and hideTransition
 * run the image's TransitionDrawable forward and back, and a click on a view tagged with a Catalog
 * shows it in the pager, closes the drawer and logs an analytics event.
 */
package com.dralerio.androidwallpaper.ui;

import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.dralerio.androidwallpaper.R;
import com.dralerio.androidwallpaper.core.CatalogCache;
import com.dralerio.androidwallpaper.ui.support.CatalogAdapter;
import com.dralerio.androidwallpaper.ui.support.Catalog;
import com.dralerio.androidwallpaper.ui.support.CatalogPair;
import com.dralerio.androidwallpaper.ui.widget.MultiDirectionSlidingDrawer;
import com.dralerio.androidwallpaper.ui.widget.OnDrawerCloseListener;
import com.dralerio.androidwallpaper.ui.widget.OnDrawerOpenListener;
import com.dralerio.androidwallpaper.ui.widget.OnHandleMoveListener;
import com.dralerio.util.Logger;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.util.CharArrayBuffer;
import org.json.JSONArray;

public class CatalogFragment extends android.support.v4.app.ListFragment implements View.OnClickListener, OnHandleMoveListener, OnDrawerOpenListener, OnDrawerCloseListener {

    final static Collator COLLATOR = Collator.getInstance();
    private final Logger log = new Logger(CatalogFragment.class);
    private CatalogAdapter adapter;
    private ListView listView;
    private TransitionDrawable transitionDrawable;
    private ImageView transitionImage;
    private MultiDirectionSlidingDrawer drawer;
    private View handleView;

    // Reads the cached tag file if present, otherwise (or on failure) the bundled raw resource.
    private void loadTags(List<Catalog> list) throws UnsupportedEncodingException {
        // Used only for the elapsed time in the debug logs.
        long now = System.currentTimeMillis();
        File catalogFile = CatalogCache.getCatalogFile(getActivity());
        if (catalogFile.exists()) {
            InputStreamReader isr = null;
            FileInputStream fis = null;
            BufferedReader reader = null;

            try {
                fis = new FileInputStream(catalogFile);
                isr = new InputStreamReader(fis, "utf-8");
                reader = new BufferedReader(isr);
                try {
                    // The list already holds the built-in catalogs, so parsed tags are appended
                    // after them.
                    readTags(list, reader);
                    log.debug(String.format("Read %s tags from cache file,cost:%sms,OKAY", list.size(), System.currentTimeMillis() - now));
                } finally {
                    reader.close();
                }
            } catch (Throwable e) {
                isr = new InputStreamReader(getActivity().getResources().openRawResource(R.raw.tag), "utf-8");
                reader = new BufferedReader(isr);
                try {
                    readTags(list, reader);
                } finally {
                    try {
                        reader.close();
                    } catch (Exception e1) {
                    }
                }
                log.debug(String.format("Read %s tags from raw file,cost:%sms,OKAY", list.size(), System.currentTimeMillis() - now));
            }
        } else {
            InputStreamReader isr = new InputStreamReader(getActivity().getResources().openRawResource(R.raw.tag), "utf-8");
            BufferedReader reader = new BufferedReader(isr);
            try {
                readTags(list, reader);
            } finally {
                try {
                    reader.close();
                } catch (Exception e1) {
                }
            }
            log.debug(String.format("Read %s tags from raw file,cost:%sms,OKAY", list.size(), System.currentTimeMillis() - now));
        }
    }

    private void readTags(List<Catalog> list, BufferedReader reader) {
        // Reads the whole stream into memory in 1024-char chunks; the 8K size is only the starting
        // capacity, and the buffer grows as needed.
        CharArrayBuffer buffer = new CharArrayBuffer(8 * 1024);
        char[] temp = new char[1024];
        int len;
        try {
            while ((len = reader.read(temp)) != -1) {
                buffer.append(temp, 0, len);
            }
            String json = buffer.toString();
            // Catalog.fromJsonArray adds the parsed entries to the caller's list rather than
            // returning a new one.
            Catalog.fromJsonArray(list, new JSONArray(json));
        } catch (Throwable t) {
            // Rethrows IO and JSON errors unchanged and undeclared, so the catch in loadTags sees
            // the original throwable.
            throw sneakyThrow(t);
        }
    }

    // Sorts the tags and pairs up neighbours that share the same group.
    private List<CatalogPair> buildPairs(List<Catalog> tags) {
        List<CatalogPair> pairList = new ArrayList<CatalogPair>();
        // Equal titles must end up adjacent after sorting, or the loop below cannot pair them.
        Collections.sort(tags, new TagComparator(this));
        Catalog last = null;
        // Titles A, A, B, C, C, C produce the rows (A,A), (B,-), (C,C), (C,-): a match closes a
        // pair, and a mismatch flushes the waiting tag alone.
        for (Catalog tag : tags) {
            if (last == null) {
                last = tag;
                continue;
            }
            if (TextUtils.equals(last.getTitle(), tag.getTitle())) {
                pairList.add(new CatalogPair(last, tag));
                last = null;
            } else {
                pairList.add(new CatalogPair(last, null));
                last = tag;
            }
        }
        // An unmatched final tag gets a row with an empty second slot.
        if (last != null) {
            pairList.add(new CatalogPair(last, null));
        }
        return pairList;
    }

    public boolean isDrawerOpen() {
        // False until onCreateView has found the drawer.
        return drawer != null ? drawer.isOpened() : false;
    }

    public void closeDrawer() {
        if (drawer != null) {
            drawer.close();
        }
    }

    @Override
    public void showTransition() {
        // The argument is the transition duration in milliseconds.
        transitionDrawable.startTransition(20);
    }

    @Override
    public void hideTransition() {
        transitionDrawable.reverseTransition(20);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        final View view = inflater.inflate(R.layout.tag_list_fragment, container, false);
        drawer = (MultiDirectionSlidingDrawer) view.findViewById(R.id.drawer);
        drawer.setOnHandleMoveListener(this);
        drawer.setOnDrawerOpenListener(this);
        drawer.setOnDrawerCloseListener(this);
        handleView = view.findViewById(R.id.handle_image);
        transitionImage = (ImageView) view.findViewById(R.id.transition_image);
        // The image's drawable in the layout must be a TransitionDrawable, or this cast throws.
        transitionDrawable = (TransitionDrawable) transitionImage.getDrawable();
        return view;
    }

    @Override
    public void onDrawerMove(int offset, int limit) {
        // The ratio is clamped to 0..1; for example, offset 30 of limit 120 gives 0.25, so the
        // pager content alpha becomes 0.75 and the handle stays visible, while below 0.1 the
        // handle is hidden.
        float precent = (float) offset / (float) limit;
        precent = precent < 0 ? 0 : precent;
        precent = precent > 1 ? 1 : precent;
        ImagePagerFragment imagePagerFragment = (ImagePagerFragment) getFragmentManager().findFragmentById(R.id.imagePagerFragment);
        if (imagePagerFragment != null) {
            imagePagerFragment.setContentAlpha(Math.abs(1 - precent));
        }

        if (drawer != null && precent < 0.1f) {
            handleView.setVisibility(View.INVISIBLE);
        } else {
            handleView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        adapter = new CatalogAdapter(getActivity(), this);
        final List<Catalog> tags = new ArrayList<Catalog>();

        // These built-in catalogs are sorted and paired along with the loaded tags in buildPairs.
        tags.add(Catalog.randomCatalog(getActivity()));
        tags.add(Catalog.featuredCatalog(getActivity()));
        tags.add(Catalog.partnerCatalog(getActivity()));
        tags.add(Catalog.hotCatalog(getActivity()));
        tags.add(Catalog.newCatalog(getActivity()));

        try {
            loadTags(tags);
        } catch (Exception e) {
            log.error("Read tags FAIL", e);
        }

        adapter.addItems(buildPairs(tags));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.listView = getListView();
        this.listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        Object obj = v.getTag();
        ImagePagerFragment imagePagerFragment = (ImagePagerFragment) getFragmentManager().findFragmentById(R.id.imagePagerFragment);
        // The click does nothing for views without a Catalog tag or when the pager fragment is not
        // found.
        if (obj != null && obj instanceof Catalog && imagePagerFragment != null) {
            Catalog catalog = (Catalog) obj;
            imagePagerFragment.showTag(catalog);
            closeDrawer();
            MobclickAgent.onEvent(getActivity(), "TAG_REQUEST", catalog.name);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to a type variable is erased, so it is not checked at runtime and the original
        // throwable propagates; the return type only lets callers write throw sneakyThrow(t).
        throw (T) thrown;
    }
}
