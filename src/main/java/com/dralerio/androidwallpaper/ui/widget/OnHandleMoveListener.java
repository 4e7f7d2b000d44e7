package com.dralerio.androidwallpaper.ui.widget;

/**
 * Told where a MultiDirectionSlidingDrawer's content is as it moves: offset is how far it is open,
 * from 0 (closed) to limit (fully open).
 */
public interface OnHandleMoveListener {

    /**
     * Divide offset by limit for a fraction open, e.g. 120 of 480 is 0.25.
     */
    void onDrawerMove(int offset, int limit);
}
