package com.dralerio.androidwallpaper.ui.widget;

/**
 * Told by a MultiDirectionSlidingDrawer once it has opened.
 */
public interface OnDrawerOpenListener {

    /**
     * Runs after the open has finished, so the drawer is fully open here.
     */
    void showTransition();
}
