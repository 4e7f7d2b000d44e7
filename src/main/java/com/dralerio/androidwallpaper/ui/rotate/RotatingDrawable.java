/*
 * Wraps another drawable and turns it by fixed angle steps around a pivot, acting as its own frame
 * timer. start schedules run through scheduleSelf. Each run adds 360 / steps to the angle, wraps
 * it back to 0, invalidates and queues the next frame frameDelay ms later, while stop or hiding
 * removes the pending frame. Size, opacity, padding, alpha, color filter and bounds are passed on
 * to the wrapped drawable. Its invalidate and schedule calls come back here and are forwarded to
 * this drawable's own callback. The shared settings live in a RotatingState, which is also
 * returned as the constant state.
 */
package com.dralerio.androidwallpaper.ui.rotate;

import android.annotation.TargetApi;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;

import org.xmlpull.v1.XmlPullParser;

/**
 *旋转进度
 */
public class RotatingDrawable extends Drawable implements Animatable, Drawable.Callback, Runnable {
	private boolean mutated;
	private final RotatingState state;
	
	//正在运行
	private boolean running;
	//当前角度
	private float angle;
	//角度步
	private float angleStep;
	
	public RotatingDrawable(RotatingState state, Resources res) {
		this.state = new RotatingState(state, this, res);
		updateStep();
	}
	
	public RotatingDrawable(Resources res, Drawable drawable, boolean pivotXRelative, float pivotX, boolean pivotYRelative, float pivotY) {
		state = new RotatingState(null, this, res);
		
		state.drawable = drawable;
		
		state.pivotXRelative = pivotXRelative;
		state.pivotX = pivotX;
		
		state.pivotYRelative = pivotYRelative;
		state.pivotY = pivotY;
		
		// 15 steps give 24° per frame, and with 42 ms between frames a full turn takes 15 × 42 =
		// 630 ms.
		state.steps = 15;
		state.frameDelay = 42;
		updateStep();
		if(drawable != null) {
			// Registering as the callback lets the inner drawable's invalidations reach this
			// drawable, which passes them on to its own callback.
			drawable.setCallback(RotatingDrawable.this);
		}
	}
	
	/**
	 *计算角度
	 */
	private void updateStep() {
		// Float division keeps the step exact when 360 is not a multiple of steps; for example, 7
		// steps give about 51.43°.
		angleStep = 360 / (float)state.steps;
		if(state.drawable != null) {
			state.drawable.setFilterBitmap(true);
			if(state.drawable instanceof BitmapDrawable) {
				BitmapDrawable drawable = (BitmapDrawable)state.drawable;
				drawable.setAntiAlias(true);
			}
		}
	}
	
	/**
	 *准备调度下帧
	 */
	private void scheduleNextFrame() {
		
		// The pending frame is removed first, so repeated calls keep at most one frame queued.
		unscheduleSelf(this);
		
		long next = SystemClock.uptimeMillis() + state.frameDelay;
		scheduleSelf(this, next);
	}
	
	@Override
	public void draw(Canvas canvas) {
		final int restoreCount = canvas.save();
		final RotatingState s = state;
		final Drawable d = s.drawable;
		// The wrapped drawable's bounds match this drawable's, because onBoundsChange copies them
		// over.
		final Rect bounds = d.getBounds();
		final int w = bounds.right - bounds.left;
		final int h = bounds.bottom - bounds.top;
		
		//旋转中心
		final float px = s.pivotXRelative ? (w * s.pivotX) : s.pivotX;
		final float py = s.pivotYRelative ? (h * s.pivotY) : s.pivotY;
		
		canvas.rotate(angle, px + bounds.left, py + bounds.top);
		d.draw(canvas);
		// Restoring to the saved count undoes the rotation, so later drawing on the same canvas is
		// not rotated.
		canvas.restoreToCount(restoreCount);
	}
	
	@Override
	public int getChangingConfigurations() {
		return super.getChangingConfigurations() | state.changingConfigurations | state.drawable.getChangingConfigurations();
	}
	
	@Override
	public Drawable.ConstantState getConstantState() {
		if(state.isConstantStateValid()) {
			// Refreshed before returning so the shared state carries the current configuration
			// flags.
			state.changingConfigurations = getChangingConfigurations();
			return state;
		}
		return null;
	}
	
	@Override
	public int getIntrinsicHeight() {
		return state.drawable.getIntrinsicHeight();
	}
	
	@Override
	public int getIntrinsicWidth() {
		return state.drawable.getIntrinsicWidth();
	}
	
	@Override
	public int getOpacity() {
		return state.drawable.getOpacity();
	}
	
	@Override
	public boolean getPadding(Rect padding) {
		return state.drawable.getPadding(padding);
	}
	
	@Override
	public void inflate(Resources res, XmlPullParser parser, AttributeSet attrs) {
		// Only the constructors build this drawable, and inflating it from XML throws.
		throw new UnsupportedOperationException("can not inflate this from xml");
	}
	
	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void invalidateDrawable(Drawable who) {
		final Callback callback = getCallback();
		if(callback != null) {
			callback.invalidateDrawable(this);
		}
	}
	
	@Override
	public boolean isRunning() {
		return running;
	}
	
	@Override
	public boolean isStateful() {
		return state.drawable.isStateful();
	}
	
	@Override
	public Drawable mutate() {
		// The wrapped drawable is mutated once, and only when the base class returns this
		// drawable.
		if(!mutated && super.mutate() == this) {
			state.drawable.mutate();
			mutated = true;
		}
		return this;
	}
	
	@Override
	protected void onBoundsChange(Rect bounds) {
		state.drawable.setBounds(bounds.left, bounds.top, bounds.right, bounds.bottom);
	}
	
	@Override
	public void run() {
		angle += angleStep;
		// With 15 steps the angle runs 24, 48 … 336; the next step reaches 360, which is above
		// 336, so it resets to 0 and 360 is never drawn.
		if(angle > 360 - angleStep) { angle = 0; }
		invalidateSelf();
		scheduleNextFrame();
	}
	
	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void scheduleDrawable(Drawable who, Runnable what, long when) {
		final Callback callback = getCallback();
		if(callback != null) {
			callback.scheduleDrawable(this, what, when);
		}
	}
	
	@Override
	public void setAlpha(int alpha) {
		state.drawable.setAlpha(alpha);
	}
	
	@Override
	public void setColorFilter(ColorFilter cf) {
		state.drawable.setColorFilter(cf);
	}
	
	@Override
	public boolean setVisible(boolean visible, boolean restart) {
		state.drawable.setVisible(visible, restart);
		final boolean changed = super.setVisible(visible, restart);
		if(visible) {
			// Becoming visible, or a restart request, resets the angle and queues a frame even
			// when start was never called. Hiding removes the pending frame but leaves running
			// unchanged.
			if(changed | restart) {
				angle = 0.0f;
				scheduleNextFrame();
			}
		}else{
			unscheduleSelf(this);
		}
		return changed;
	}
	
	@Override
	public void start() {
		// A second start while running does nothing.
		if(!running) {
			running = true;
			scheduleNextFrame();
		}
	}
	
	@Override
	public void stop() {
		running = false;
		unscheduleSelf(this);
	}
	
	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void unscheduleDrawable(Drawable drawable, Runnable runnable) {
		final Callback callback = getCallback();
		if(callback != null) {
			callback.unscheduleDrawable(this, runnable);
		}
	}
}
