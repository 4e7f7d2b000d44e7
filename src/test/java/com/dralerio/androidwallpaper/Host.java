package com.dralerio.androidwallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;

import com.dralerio.util.AppPrefs;

import java.io.InputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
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
     * system wallpaper that the app sets. Registered in robolectric.properties.
     */
    @Implements(WallpaperManager.class)
    public static class Wallpaper {
        public static Bitmap system;

        @Implementation
        protected int setStream(InputStream data, Rect crop, boolean backup, int which) {
            system = BitmapFactory.decodeStream(data);
            return 1;
        }
    }

    /** Called from @Before: the app is created by then, the graphics runtime loaded. */
    public static void start() {
        ApiServer.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Wallpaper.system = null;
        BitmapFactory.decodeFile("stubs/api/images/Colours/Cool/Mint.png");
    }

    /** Runs the main looper until the condition holds; fails after 20 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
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
        waitFor(() -> activity.findViewById(R.id.thumb).isClickable());
        return activity;
    }
}
