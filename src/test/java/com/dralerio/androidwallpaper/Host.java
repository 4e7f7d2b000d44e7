package com.dralerio.androidwallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.dralerio.androidwallpaper.core.ImageService;
import com.dralerio.util.AppPrefs;

import java.io.InputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import wallpaperapi.ApiServer;

/**
 * The host's part that the app's tests share: the API stand-in up, the external storage mounted
 * as on a device, Robolectric's native graphics started on the main thread (their first use from
 * several threads at once aborts the JVM), the system wallpaper, and waiting for the app's
 * background work while the main looper runs.
 */
public final class Host {

    /**
     * Stand-in for Robolectric 4.18.1's ShadowWallpaperManager, which can't load on SDK 35 (it
     * names android.app.wallpaper.WallpaperDescription, absent from android-all 15): keeps the
     * system wallpaper that the app sets, and takes as long as a test holds this class's lock.
     * Registered in robolectric.properties.
     */
    @Implements(WallpaperManager.class)
    public static class Wallpaper {
        /**
         * Static so a test can read what the app set; start clears it.
         */
        public static Bitmap system;

        @Implementation
        protected int setStream(InputStream data, Rect crop, boolean backup, int which) {
            synchronized (Wallpaper.class) {
                system = BitmapFactory.decodeStream(data);
            }
            // A non-zero id, since the API returns 0 only on failure.
            return 1;
        }
    }

    /** Called from @Before: the app is created by then, the graphics runtime loaded. */
    public static void start() {
        ApiServer.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Reset for each test, or the static field would carry the last test's wallpaper.
        Wallpaper.system = null;
        // Decodes once on the main thread, so the native graphics are loaded before any background
        // thread decodes.
        BitmapFactory.decodeFile("stubs/api/images/Colours/Cool/Mint.png");
    }

    /** Runs the main looper until the condition holds; fails after 20 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Each round is 100 ms of looper time plus 100 ms of real sleep; the sleep lets background
        // threads run. 200 rounds make the 20 s.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.call()) {
                return;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("Timed out waiting");
    }

    /** The main screen of a launch past the first run, once its first page shows thumbnails. */
    public static ImageViewActivity mainScreen() throws Exception {
        AppPrefs.setFirstRun(RuntimeEnvironment.getApplication(), false);
        final ImageViewActivity activity = Robolectric.buildActivity(ImageViewActivity.class).setup().get();
        // Clickable thumbnails mark the first page as loaded.
        waitFor(() -> activity.findViewById(R.id.thumb).isClickable());
        return activity;
    }

    /** A tap on the view as a finger's: it must be shown, and the touch goes in through the window at its centre. */
    public static void tap(View view) {
        assertTrue(view.isShown());
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The centre in window coordinates, e.g. a 100x40 view at (20, 300) is touched at (70,
        // 320).
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Sent through the root view, so hit testing routes it as it would a finger's and
            // whatever lies on top gets it.
            view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        }
        // Lets the click and any animation it starts run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Asserts that a picture of the window shows the view: the first opaque pixel of its own down its middle. */
    public static void assertPictured(View view) {
        assertTrue(view.isShown());
        Bitmap window = picture(view.getRootView()), own = picture(view);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        int x = view.getWidth() / 2, y = 0;
        // >>> 24 takes the alpha byte unsigned; 0xFF is fully opaque.
        while (own.getPixel(x, y) >>> 24 != 0xFF) {
            y++; // past the bottom fails: nothing of the view's own is opaque
        }
        // The same colour in the window as in the view's own picture means nothing covers it
        // there.
        assertEquals(own.getPixel(x, y), window.getPixel(at[0] + x, at[1] + y));
    }

    /** A picture of the view as it draws itself. */
    public static Bitmap picture(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Runs an ImageService command on the service's worker thread, to its end. */
    public static void run(Intent intent, int times) throws Exception {
        ServiceController<ImageService> service = Robolectric.buildService(ImageService.class, intent).create();
        for (int i = 1; i <= times; i++) {
            // Start ids run from 1 to times, so stopping with id times means the last command was
            // reached.
            service.startCommand(0, i);
        }
        waitFor(() -> shadowOf(service.get()).getStopSelfId() == times);
        // Runs whatever the service posted to the main thread as it finished.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
