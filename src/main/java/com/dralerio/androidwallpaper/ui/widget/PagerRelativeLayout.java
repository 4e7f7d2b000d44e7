package com.dralerio.androidwallpaper.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Holds the image pager; dims it while a panel opens over it.
 */
public class PagerRelativeLayout extends RelativeLayout {

    /**
     * Only the XML inflation constructor is given, so this layout comes from a layout file.
     */
    public PagerRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param value how far the panel over this layout has opened, 0 (closed) to 1 (open)
     */
    public void setAnimationValue(float value) {
        // Fully open leaves the pager at 40% opacity.
        setAlpha(1f - 0.6f * value);
    }
}
