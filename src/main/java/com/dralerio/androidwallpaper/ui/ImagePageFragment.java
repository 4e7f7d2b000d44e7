/*
 * Shows one grid page of up to six thumbnails, choosing one of four layouts by page position. The
 * page's slice of the pager fragment's ImageInfo list is written into the tags of the
 * LoaderImageViews and loaded. onStateChanged syncs the tags again when the list changes and
 * clears the views when the slice is empty. Tapping a loaded thumbnail opens the slide view at
 * that item's index in the full list. onDestroy cancels the thumbnail loads and frees their
 * bitmaps on a background thread.
 */
package com.dralerio.androidwallpaper.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dralerio.androidwallpaper.R;
import com.dralerio.androidwallpaper.core.LoadStateListener;
import com.dralerio.androidwallpaper.ui.support.ImageInfo;
import com.dralerio.androidwallpaper.ui.widget.LoaderImageView;
import com.dralerio.util.Logger;

import java.util.ArrayList;

public class ImagePageFragment extends BaseFragment implements View.OnClickListener, LoadStateListener {
    /**
     * The array's order decides which slice item goes to which view. PAGE_SIZE is taken from its
     * length, so the page size and the view count always match.
     */
    private static final int[] imageViewIds = new int[]{R.id.thumb, R.id.thumb1, R.id.thumb2, R.id.thumb3, R.id.thumb4, R.id.thumb5};
    public static final int PAGE_SIZE = imageViewIds.length;
    /**
     * Layouts cycle by position: position 5 gives 5 % 4 = 1, which is grid_item_8.
     */
    private final int[] layoutIds = new int[]{R.layout.grid_item_7, R.layout.grid_item_8, R.layout.grid_item_9, R.layout.grid_item_10};
    private final Handler handler = new Handler();
    /**
     * Filled in onCreateView in the order of imageViewIds.
     */
    final LoaderImageView[] imageViews = new LoaderImageView[imageViewIds.length];
    Logger logger = new Logger(ImagePageFragment.class.getSimpleName() + "(" + hashCode() + ")");
    private int position;

    public static ImagePageFragment newInstance(int paramInt) {
        ImagePageFragment localImagePageFragment = new ImagePageFragment();
        Bundle localBundle = new Bundle();
        localBundle.putInt("Position", paramInt);
        localImagePageFragment.setArguments(localBundle);
        return localImagePageFragment;
    }

    /**
     * Returns the ImageInfo tags in view order, skipping views without one, so it can return fewer
     * than PAGE_SIZE items.
     */
    public ArrayList getImageInfos() {
        ArrayList localArrayList = new ArrayList();
        LoaderImageView[] arrayOfLoaderImageView = this.imageViews;
        int i = arrayOfLoaderImageView.length;
        for (int j = 0; j < i; j++) {
            Object localObject = arrayOfLoaderImageView[j].getTag();
            if ((localObject instanceof ImageInfo))
                localArrayList.add((ImageInfo) localObject);
        }
        return localArrayList;
    }

    @Override
    public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle) {
        View localView = paramLayoutInflater.inflate(this.layoutIds[(this.position % this.layoutIds.length)], paramViewGroup, false);
        int[] arrayOfInt = imageViewIds;
        int i = arrayOfInt.length;
        int j = 0;
        for (int k = 0; k < i; k++) {
            int m = arrayOfInt[k];
            LoaderImageView[] arrayOfLoaderImageView = this.imageViews;
            int n = j + 1;
            arrayOfLoaderImageView[j] = ((LoaderImageView) localView.findViewById(m));
            this.imageViews[j].setOnClickListener(this);
            // Views start unclickable; onClick also ignores any view without a drawable.
            this.imageViews[j].setClickable(false);
            j = n;
        }
        // Forces a load for every view, even when its tag already matches.
        onStateChanged(true);
        return localView;
    }

    @Override
    public void onStateChanged(boolean paramBoolean) {
        int index = 0;
        // Nothing happens while the fragment is detached.
        if (isAttached()) {
            int i = 0;
            ArrayList localArrayList = getPagerFragment().getImageInfos();
            // Example: at position 2 with 15 items, j is 12 and k is min(18, 15) = 15, so items 12
            // to 14 fill views 0 to 2. Views 3 to 5 keep whatever tag they already had.
            int j = PAGE_SIZE * this.position;
            int k = Math.min((1 + this.position) * PAGE_SIZE, localArrayList.size());
            ArrayList localArrayList1 = new ArrayList();
            // Past the end of the list, for example position 3 with 15 items (j = 18, k = 15), the
            // slice is empty.
            if ((k > j) && (k <= localArrayList.size()))
                localArrayList1.addAll(localArrayList.subList(j, k));
            if (localArrayList1 != null) {
                i = localArrayList1.size();
            }
            Logger localLogger = this.logger;
            Object[] arrayOfObject = new Object[5];
            arrayOfObject[0] = Integer.valueOf(i);
            arrayOfObject[1] = Integer.valueOf(j);
            arrayOfObject[2] = Integer.valueOf(k - 1);
            arrayOfObject[3] = Integer.valueOf(localArrayList.size());
            arrayOfObject[4] = Integer.valueOf(this.position);
            localLogger.debug(String.format("onDataChanged found %s items[%s-%s of %s] on page %s", arrayOfObject));
            if ((i > 0) && (i <= PAGE_SIZE)) {
                for (Object localItem : localArrayList1) {
                    ImageInfo localImageInfo = (ImageInfo) localItem;
                    LoaderImageView localLoaderImageView = this.imageViews[index];
                    index++;
                    Object localObject = localLoaderImageView.getTag();
                    // A view is reloaded only when it has no tag or a different item, unless
                    // paramBoolean forces it.
                    if ((localObject == null) || (!localImageInfo.equals(localObject)) || (paramBoolean)) {
                        localLoaderImageView.setTag(localImageInfo);
                        localLoaderImageView.load();
                    }
                }
            } else if (paramBoolean) {
                // Clearing is posted to the handler, which is created with the fragment, instead
                // of being done in place.
                this.handler.post(new ClearViewsRunnable(this));
            }
        }
    }

    @Override
    public void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        Bundle localBundle = getArguments();
        if (localBundle != null)
            this.position = localBundle.getInt("Position", 0);
        // Rebuilds the logger tag so that it includes the page position.
        this.logger = new Logger(ImagePageFragment.class.getSimpleName() + "(" + hashCode() + ":" + this.position + ")");
    }

    @Override
    public void onActivityCreated(Bundle paramBundle) {
        super.onActivityCreated(paramBundle);
    }

    @Override
    public void onSaveInstanceState(Bundle paramBundle) {
        super.onSaveInstanceState(paramBundle);
        // Adds one entry only when nothing else was saved, so the saved bundle is never empty.
        if (paramBundle.isEmpty())
            paramBundle.putBoolean("bug:fix_19917", true);
    }

    @Override
    public void onClick(View paramView) {
        // Only image views that already show a drawable react; their tag is cast to ImageInfo.
        if (((paramView instanceof ImageView)) && (((ImageView) paramView).getDrawable() != null)) {
            ImageInfo localImageInfo = (ImageInfo) paramView.getTag();
            // indexOf compares with equals, and returns -1 when the item is no longer in the list.
            int i = getPagerFragment().getImageInfos().indexOf(localImageInfo);
            if (i >= 0) {
                ImageSlideviewFragment localImageSlideviewFragment = (ImageSlideviewFragment) getFragmentManager().findFragmentById(R.id.imageSlideviewFragment);
                // Taps are ignored while the slide fragment is closing.
                if ((localImageSlideviewFragment != null) && (!localImageSlideviewFragment.isClosing()))
                    localImageSlideviewFragment.showPage(i);
            }
        }
    }

    @Override
    public void onDestroy() {
        LoaderImageView[] arrayOfLoaderImageView = this.imageViews;
        int i = arrayOfLoaderImageView.length;
        for (int j = 0; j < i; j++)
            arrayOfLoaderImageView[j].cancel();
        new RecycleThumbsThread(this).start();
        super.onDestroy();
    }
}
