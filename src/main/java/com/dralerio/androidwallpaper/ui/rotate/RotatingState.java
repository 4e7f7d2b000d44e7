package com.dralerio.androidwallpaper.ui.rotate;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

/**
 * The constant state of a RotatingDrawable: the wrapped drawable, the pivot and the timing.
 */
public class RotatingState extends Drawable.ConstantState {
    Drawable drawable;
    boolean pivotXRelative;
    float pivotX;
    boolean pivotYRelative;
    float pivotY;
    int steps;
    int frameDelay;
    int changingConfigurations;

    /**
     * With orig null the state is empty; drawable must be set before isConstantStateValid or a
     * copy reads it.
     */
    RotatingState(RotatingState orig, RotatingDrawable owner, Resources res) {
        if (orig != null) {
            // The copy gets a drawable of its own, so the two RotatingDrawables don't share bounds.
            drawable = orig.drawable.getConstantState().newDrawable(res);
            // The copy's invalidations and scheduling go to its new owner.
            drawable.setCallback(owner);
            pivotXRelative = orig.pivotXRelative;
            pivotX = orig.pivotX;
            pivotYRelative = orig.pivotYRelative;
            pivotY = orig.pivotY;
            steps = orig.steps;
            frameDelay = orig.frameDelay;
            changingConfigurations = orig.changingConfigurations;
        }
    }

    /**
     * Only a state whose wrapped drawable has a constant state can be copied by the constructor
     * above.
     */
    boolean isConstantStateValid() {
        return drawable.getConstantState() != null;
    }

    @Override
    public Drawable newDrawable() {
        return new RotatingDrawable(this, null);
    }

    @Override
    public Drawable newDrawable(Resources res) {
        return new RotatingDrawable(this, res);
    }

    @Override
    public int getChangingConfigurations() {
        return changingConfigurations;
    }
}
