/*
 * Slides a pager of detail pages up over the thumbnails. showPage sizes the adapter to the images
 * from the chosen index to the end, makes the view visible and animates it in. close animates it
 * out; at the end it hides the view and empties the adapter. The animation reports how far the
 * view is open to an optional listener, and the closing flag blocks a second close while one runs.
 */
package com.dralerio.androidwallpaper.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dralerio.androidwallpaper.R;
import com.dralerio.androidwallpaper.ui.support.FragmentProvider;
import com.dralerio.androidwallpaper.ui.support.ImagePagerAdapter;
import com.dralerio.androidwallpaper.ui.widget.MyViewPager;
import com.dralerio.androidwallpaper.ui.widget.OnScrollProgressListener;

/**
 * The full-size view: it slides up over the thumbnails at a chosen image, and page n shows the
 * image n places after it.
 */
public class ImageSlideviewFragment extends BaseFragment implements FragmentProvider {
    private MyViewPager viewPager;
    private ImagePagerAdapter adapter;
    private OnScrollProgressListener listener;
    /**
     * -1 until showPage gives it an index; each detail page is built from it.
     */
    private int infoIndex = -1;
    private boolean closing = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_slideview, container, false);
        viewPager = (MyViewPager) view.findViewById(R.id.slide_pager);
        adapter = new ImagePagerAdapter(getFragmentManager(), this);
        viewPager.setAdapter(adapter);
        return view;
    }

    /** Hides the view that getView() returns: from a layout, a wrapper around the inflated one. */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        view.setVisibility(View.INVISIBLE);
    }

    @Override
    public Fragment getFragment(int position) {
        return ImageDetailFragment.newInstance(position, infoIndex);
    }

    public void showPage(int index) {
        infoIndex = index;
        // With 200 loaded images and index 150 there are 50 pages, covering images 150 to 199.
        adapter.setCount(getPagerFragment().getImageInfos().size() - index);
        adapter.notifyDataSetChanged();
        // Back to the first page, the chosen image, even if a previous opening ended elsewhere.
        viewPager.setCurrentItem(0, false);
        setPageVisible(true);
        slide(true);
    }

    public void close() {
        // An invisible view, or a close already running, is left alone.
        if (isSlideviewVisible() && !closing) {
            slide(false);
        }
    }

    public void hideSlideview() {
        close();
    }

    public boolean isClosing() {
        return closing;
    }

    public boolean isSlideviewVisible() {
        return getView() != null && getView().getVisibility() == View.VISIBLE;
    }

    public MyViewPager getViewPager() {
        return viewPager;
    }

    public void setPageVisible(boolean visible) {
        viewPager.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setOnScrollProgressListener(OnScrollProgressListener listener) {
        this.listener = listener;
    }

    /**
     * Moves the view in from the bottom or out again, telling the listener how far it is open.
     */
    private void slide(final boolean open) {
        final View view = getView();
        final int height = view.getHeight();
        // Set before the animation starts, so isClosing is true for the whole slide out.
        closing = !open;
        // Opening animates the translation from the view's height to 0, closing from 0 to the
        // height.
        ValueAnimator animator = ValueAnimator.ofFloat(open ? height : 0, open ? 0 : height);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float y = (Float) animation.getAnimatedValue();
                view.setTranslationY(y);
                // A view not yet laid out has height 0 and sends no progress.
                if (listener != null && height > 0) {
                    // Progress is the visible part: with a height of 800 and y at 200, the
                    // listener gets 600 of 800.
                    listener.onScrollProgress((int) (height - y), height);
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Opening needs nothing at the end, since the view was shown at the start.
                if (!open) {
                    view.setVisibility(View.INVISIBLE);
                    // The detail pages go with the view, and their images with them.
                    adapter.setCount(0);
                    adapter.notifyDataSetChanged();
                    closing = false;
                }
            }
        });
        // Shown before the first frame, so the slide in is visible from the start; on close it is
        // already visible.
        view.setVisibility(View.VISIBLE);
        animator.start();
    }
}
