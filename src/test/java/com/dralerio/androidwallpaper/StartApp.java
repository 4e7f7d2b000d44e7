/*
 * Drives the app in Robolectric from its launcher intent. start asks run for each launch; run
 * alternates settle and show on the current activity, then launches whichever activity that one
 * started, and stops when none was started. settle advances the main looper in 200 ms steps and
 * drains started services through runServices, until describe's summary of the visible views stops
 * changing. show prints that summary with any new toasts and shortcut broadcasts and saves a PNG.
 * The toast and picture counters are fields, so their numbering carries on from the first launch
 * into the second.
 */
package com.dralerio.androidwallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dralerio.androidwallpaper.ui.widget.LoaderImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import wallpaperapi.ApiServer;

/**
 * The README's start command: the host's part of running the app in Robolectric. It launches the
 * manifest's launcher activity as a device does, twice (a fresh install, then a later launch),
 * follows the activities the app starts, runs the services it starts, lets loading finish, and
 * prints what each screen shows, writing a picture of it to target/. Left out of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Numbers the picture files across both launches, so pictures of the second launch do not
     * overwrite those of the first.
     */
    private int screens = 0;
    /**
     * Index of the first toast not yet printed; getShownToasts keeps every toast shown so far, so
     * each one is printed once.
     */
    private int toasts = 0;

    @BeforeClass
    public static void api() {
        // Before the app starts, so that its prefetch finds the API.
        ApiServer.start();
    }

    @Test
    public void start() throws Exception {
        Host.start();
        // Resolved through the package manager, so this is the manifest's launcher activity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("== First launch");
        // Both launches use the same intent in one test, so preferences, files and rows written
        // during the first launch are there for the second.
        run(launch);
        System.out.println("== Second launch");
        run(launch);
    }

    private void run(Intent intent) throws Exception {
        Activity activity = launch(intent);
        while (true) {
            settle(activity);
            show(activity);
            // Each started activity is built and followed in turn; a screen that starts none ends
            // the launch.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null) {
                return;
            }
            activity = launch(next);
        }
    }

    private Activity launch(Intent intent) throws Exception {
        // An explicit intent names its class; an implicit one is resolved through the manifest.
        String name = intent.getComponent() != null ? intent.getComponent().getClassName()
                : app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        // setup() takes the activity through create, start, resume and visible, so its views exist
        // before settle reads them.
        return Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
    }

    /** Runs the host until the screen has not changed for two seconds (at most 30 s). */
    private void settle(Activity activity) throws Exception {
        String last = null;
        int still = 0;
        // Each pass adds 200 ms of looper time, and still counts unchanged passes in a row, so ten
        // of them (2 s) end the loop. If the summary never changes, the first pass leaves still at
        // 0 because last is null, and the eleventh pass reaches 10. 150 passes cap it at 30 s.
        for (int i = 0; i < 150 && still < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            runServices();
            // Gives work off the main thread real time to finish, which the simulated looper clock
            // does not advance.
            Thread.sleep(200);
            String now = describe(activity);
            still = now.equals(last) ? still + 1 : 0;
            last = now;
        }
    }

    private void runServices() throws Exception {
        Intent service;
        // The queue is polled again after each service, so services started by a running service
        // are run in the same loop.
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            Class<?> type = Class.forName(service.getComponent().getClassName());
            Robolectric.buildService(type.asSubclass(android.app.Service.class), service).create().startCommand(0, 1);
        }
    }

    private void show(Activity activity) throws Exception {
        System.out.println(activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finished)" : ""));
        System.out.println("  " + describe(activity));
        List<Toast> shown = shadowOf(app).getShownToasts();
        for (; toasts < shown.size(); toasts++) {
            // The toast text is read from the shadow's text field by reflection.
            System.out.println("  toast: " + ReflectionHelpers.getField(shadowOf(shown.get(toasts)), "text"));
        }
        // Only shortcut-install broadcasts are printed. The list is then cleared, so each one is
        // printed once.
        for (Intent broadcast : shadowOf(app).getBroadcastIntents()) {
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(broadcast.getAction())) {
                System.out.println("  home screen shortcut: " + broadcast.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
            }
        }
        shadowOf(app).clearBroadcastIntents();
        View root = activity.getWindow().getDecorView();
        // Finished activities and windows not yet laid out (width 0) get no picture.
        if (!activity.isFinishing() && root.getWidth() > 0) {
            Bitmap bitmap = Host.picture(root);
            File file = new File("target", "screen-" + (++screens) + "-" + activity.getClass().getSimpleName() + ".png");
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            System.out.println("  picture: " + file);
        }
    }

    private String describe(Activity activity) {
        List<String> texts = new ArrayList<String>();
        int[] thumbs = new int[2];
        walk(activity.getWindow().getDecorView(), texts, thumbs);
        // The result reads for example "texts [A, B], thumbnails with a picture: 3 of 6"; the
        // thumbnail part is left out when no thumbnail is visible.
        return "texts " + texts + (thumbs[1] > 0 ? ", thumbnails with a picture: " + thumbs[0] + " of " + thumbs[1] : "");
    }

    private void walk(View view, List<String> texts, int[] thumbs) {
        // A hidden or fully clipped view is skipped together with its whole subtree.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof LoaderImageView) {
            thumbs[1]++;
            // A thumbnail counts as pictured only while its drawable is a BitmapDrawable.
            if (((LoaderImageView) view).getDrawable() instanceof BitmapDrawable) {
                thumbs[0]++;
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                walk(((ViewGroup) view).getChildAt(i), texts, thumbs);
            }
        }
    }
}
