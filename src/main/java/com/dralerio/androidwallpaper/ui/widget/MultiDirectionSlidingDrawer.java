package com.dralerio.androidwallpaper.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.dralerio.androidwallpaper.R;

/**
 * A drawer that slides in horizontally from the left (direction leftToRight) or the right
 * (rightToLeft) edge. It fills its parent; its content child is as tall as the drawer and as wide
 * as the drawer minus the handle, and its handle child sits on the content's inner side, at the
 * top. Closed, only the handle shows at the edge. Dragging the handle moves the drawer, a tap on
 * it opens or closes it. Touches on neither the handle nor the open content are not taken, so
 * they reach the views below.
 */
public class MultiDirectionSlidingDrawer extends ViewGroup {
    /**
     * Milliseconds for every open or close, however far the drawer has left to go.
     */
    private static final int ANIMATION_DURATION = 300;

    private final int handleId;
    private final int contentId;
    /**
     * A direction of 0, or none at all, means leftToRight; any other value means rightToLeft.
     */
    private final boolean leftToRight;
    /**
     * A handle touch that moves less than this before lifting counts as a tap.
     */
    private final int touchSlop;
    private View handle;
    private View content;

    /** How far the content is in: 0 (closed) to the content's width (open). */
    private int offset;
    private boolean opened;
    private boolean tracking;
    private float downX;
    private int downOffset;
    private ValueAnimator animator;

    private OnHandleMoveListener moveListener;
    private OnDrawerOpenListener openListener;
    private OnDrawerCloseListener closeListener;

    public MultiDirectionSlidingDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MultiDirectionSlidingDrawer);
        // Both ids must name views inside the drawer, or measuring fails on a null child.
        handleId = a.getResourceId(R.styleable.MultiDirectionSlidingDrawer_handle, 0);
        contentId = a.getResourceId(R.styleable.MultiDirectionSlidingDrawer_content, 0);
        leftToRight = a.getInt(R.styleable.MultiDirectionSlidingDrawer_direction, 0) == 0;
        a.recycle();
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        handle = findViewById(handleId);
        content = findViewById(contentId);
    }

    public void setOnHandleMoveListener(OnHandleMoveListener listener) {
        moveListener = listener;
    }

    public void setOnDrawerOpenListener(OnDrawerOpenListener listener) {
        openListener = listener;
    }

    public void setOnDrawerCloseListener(OnDrawerCloseListener listener) {
        closeListener = listener;
    }

    public boolean isOpened() {
        return opened;
    }

    public void open() {
        animateTo(true);
    }

    public void close() {
        animateTo(false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // The handle is measured first because the content gets the width it leaves: 1080 wide
        // with a 60 handle gives 1020.
        measureChild(handle, widthMeasureSpec, heightMeasureSpec);
        content.measure(MeasureSpec.makeMeasureSpec(width - handle.getMeasuredWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        // The drawer takes the full size it is given, whatever the spec mode.
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // At rest the drawer keeps to its state, also when its width changes.
        if (!tracking && (animator == null || !animator.isRunning())) {
            offset = opened ? getLimit() : 0;
        }
        int contentLeft = getContentLeft(offset);
        content.layout(contentLeft, 0, contentLeft + content.getMeasuredWidth(), content.getMeasuredHeight());
        // The handle sits on the content's inner side, so it stays at the edge when the drawer is
        // closed.
        int handleLeft = leftToRight ? contentLeft + content.getMeasuredWidth() : contentLeft - handle.getMeasuredWidth();
        handle.layout(handleLeft, 0, handleLeft + handle.getMeasuredWidth(), handle.getMeasuredHeight());
    }

    private int getLimit() {
        // Fully open means all of the content is in; the handle stays outside it.
        return content.getMeasuredWidth();
    }

    private int getContentLeft(int offset) {
        // For leftToRight with a content width of 1020, offset 0 gives -1020 and offset 300 gives
        // -720. For rightToLeft, offset 0 puts the content at getWidth().
        return leftToRight ? offset - content.getMeasuredWidth() : getWidth() - offset;
    }

    /**
     * Moves the handle and the content so the drawer is open by value (kept within 0..limit).
     */
    private void moveTo(int value) {
        int limit = getLimit();
        // Clamped, so a drag past either end stops there: -50 becomes 0.
        offset = Math.max(0, Math.min(limit, value));
        int delta = getContentLeft(offset) - content.getLeft();
        // Both children are shifted by the difference rather than laid out again.
        content.offsetLeftAndRight(delta);
        handle.offsetLeftAndRight(delta);
        invalidate();
        if (moveListener != null) {
            // Called on every step of both drags and animations, with the clamped offset.
            moveListener.onDrawerMove(offset, limit);
        }
    }

    private void animateTo(final boolean open) {
        if (animator != null) {
            // The end listener of the cancelled animation sees offset short of its target and
            // leaves the state alone.
            animator.cancel();
        }
        final int target = open ? getLimit() : 0;
        // Already at the target: no animation runs, but the state and the listeners still catch
        // up.
        if (offset == target) {
            setOpened(open);
            return;
        }
        // Starts from the current offset, so an animation can take over from a drag mid-way.
        animator = ValueAnimator.ofInt(offset, target);
        animator.setDuration(ANIMATION_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveTo((Integer) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // A cancelled animation stops short of its target and leaves the state as it is.
                if (offset == target) {
                    setOpened(open);
                }
            }
        });
        animator.start();
    }

    private void setOpened(boolean open) {
        // Listeners hear only real changes of state.
        if (opened == open) {
            return;
        }
        opened = open;
        if (open && openListener != null) {
            openListener.showTransition();
        } else if (!open && closeListener != null) {
            closeListener.hideTransition();
        }
    }

    private static boolean isInside(View view, MotionEvent event) {
        // Compares the event's position within this drawer with the child's bounds; right and
        // bottom are exclusive.
        return event.getX() >= view.getLeft() && event.getX() < view.getRight()
                && event.getY() >= view.getTop() && event.getY() < view.getBottom();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The handle's touches are the drawer's own, even when the handle view is clickable.
        return event.getActionMasked() == MotionEvent.ACTION_DOWN && isInside(handle, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            if (isInside(handle, event)) {
                if (animator != null) {
                    animator.cancel();
                }
                // A drag is measured from the down point and the offset at that moment, not step
                // by step.
                tracking = true;
                downX = event.getX();
                downOffset = offset;
                return true;
            }
            // Returning false hands the touch to the views below; the open content keeps its own.
            return offset > 0 && isInside(content, event);
        case MotionEvent.ACTION_MOVE:
            if (tracking) {
                float dx = event.getX() - downX;
                // Moving inward opens: with leftToRight, downOffset 200 and dx 100 give 300.
                moveTo(downOffset + (int) (leftToRight ? dx : -dx));
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (tracking) {
                tracking = false;
                if (event.getActionMasked() == MotionEvent.ACTION_UP
                        && Math.abs(event.getX() - downX) < touchSlop) {
                    animateTo(!opened);
                } else {
                    // Past half the content's width it snaps open, else closed: 600 of 1020 opens,
                    // 500 closes.
                    animateTo(offset > getLimit() / 2);
                }
            }
            break;
        }
        // Once this view has taken a gesture, it consumes all its later events.
        return true;
    }
}
