package com.dralerio.androidwallpaper.ui.widget;

/**
 * Told by a MultiDirectionSlidingDrawer once it has closed.
 */
public interface OnDrawerCloseListener {

    /**
     * Runs after the close has finished, so the drawer is fully shut here.
     */
    void hideTransition();
}
