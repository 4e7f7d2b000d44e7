/*
 * Builds a MultiDirectionSlidingDrawer in code for each direction, with a 40×60 handle and a
 * full-size content view tied in through the handle and content attributes, then taps the handle
 * and checks the open state, the listener calls and the layout before closing it. The fields
 * collect what the move, open and close listeners report, and the counters are reset at the end of
 * each pass.
 */
package com.dralerio.androidwallpaper.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;

import com.dralerio.androidwallpaper.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MultiDirectionSlidingDrawerTest {
    /**
     * The offset and limit from the last move callback.
     */
    private final int[] move = new int[2];
    private int opens, closes;

    private boolean touch(View v, int action, float x) {
        // The y is fixed at 10 and both times are 0; the result says whether the drawer consumed
        // the event.
        return v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 10, 0));
    }

    @Test
    public void tapOpensAndCloseClosesInBothDirections() {
        for (String direction : new String[] {"leftToRight", "rightToLeft"}) {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            MultiDirectionSlidingDrawer drawer = new MultiDirectionSlidingDrawer(activity,
                    Robolectric.buildAttributeSet()
                            .addAttribute(R.attr.handle, "@android:id/icon")
                            .addAttribute(R.attr.content, "@android:id/list")
                            .addAttribute(R.attr.direction, direction).build());
            View handle = new View(activity);
            handle.setId(android.R.id.icon);
            FrameLayout content = new FrameLayout(activity);
            content.setId(android.R.id.list);
            drawer.addView(handle, new LayoutParams(40, 60));
            drawer.addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            // The ids given to the handle and content above match the handle and content
            // attributes.
            drawer.onFinishInflate(); // as LayoutInflater does
            drawer.setOnHandleMoveListener(new OnHandleMoveListener() {
                public void onDrawerMove(int offset, int limit) { move[0] = offset; move[1] = limit; }
            });
            drawer.setOnDrawerOpenListener(new OnDrawerOpenListener() {
                public void showTransition() { opens++; }
            });
            drawer.setOnDrawerCloseListener(new OnDrawerCloseListener() {
                public void hideTransition() { closes++; }
            });
            activity.setContentView(drawer);
            // Runs the pending layout, so the drawer has a real width before positions are
            // checked.
            shadowOf(Looper.getMainLooper()).idle();
            int width = drawer.getWidth();
            boolean ltr = direction.equals("leftToRight");

            // Closed: only the handle shows at the edge; touches elsewhere fall through.
            assertEquals(ltr ? 0 : width - 40, handle.getLeft());
            // The middle of the screen is off the handle, so a closed drawer does not take the
            // touch.
            assertFalse(touch(drawer, MotionEvent.ACTION_DOWN, width / 2));

            // The centre of the 40-wide handle.
            float x = handle.getLeft() + 20;
            assertTrue(touch(drawer, MotionEvent.ACTION_DOWN, x));
            touch(drawer, MotionEvent.ACTION_UP, x);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertTrue(drawer.isOpened());
            assertEquals(1, opens);
            // The limit is the width left beside the handle; a 320-wide drawer gives 280, and the
            // offset reaches it when the drawer is fully open.
            assertEquals(width - 40, move[1]);
            assertEquals(move[1], move[0]);
            assertEquals(ltr ? width - 40 : 0, handle.getLeft());
            assertEquals(width - 40, content.getWidth());
            // The point 5 pixels from the closed-handle edge now lies on the open content, which
            // takes the touch.
            assertTrue(touch(drawer, MotionEvent.ACTION_DOWN, ltr ? 5 : width - 5));

            drawer.close();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertFalse(drawer.isOpened());
            assertEquals(1, closes);
            assertEquals(0, move[0]);
            // The move array is not reset, but the close above has already brought its offset back
            // to 0.
            opens = closes = 0;
        }
    }
}
