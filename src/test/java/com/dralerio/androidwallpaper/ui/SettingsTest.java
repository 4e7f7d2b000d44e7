/*
 * Drives the settings drawer of the main screen under Robolectric: it opens the drawer, changes
 * each kind of preference, clears the cache and closes the drawer again, checking the stored
 * values through AppPrefs. setUp and launch fetch the main activity, its SettingsFragment and that
 * fragment's ListView into fields that the helpers share. tap finds a row by preference key and
 * clicks it, and idle then runs the main looper so the click takes effect. The test first borrows
 * MainScreenTest's helpers to save a picture, so that clearing the cache can be checked against a
 * file that must survive.
 */
package com.dralerio.androidwallpaper.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.Preference;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;

import com.dralerio.androidwallpaper.Host;
import com.dralerio.androidwallpaper.ImageViewActivity;
import com.dralerio.androidwallpaper.R;
import com.dralerio.util.AppPrefs;
import com.dralerio.util.FileCopier;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings drawer and the values it keeps. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private ImageViewActivity activity;
    private SettingsFragment settings;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        Host.start();
        launch();
    }

    private void launch() throws Exception {
        activity = Host.mainScreen();
        // The fragment is found by its layout id; launch runs again after the relaunch so that all
        // three fields point at the new screen.
        settings = (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.settingsFragment);
        list = settings.getListView();
    }

    private void idle() {
        // Moves the paused main looper's clock one second ahead and runs everything posted up to
        // then, so a click's effects are applied before the next assertion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private void tapHandle() {
        Host.tap(settings.getView().findViewById(R.id.drawer_handle));
    }

    private void tap(String key) {
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                // getChildAt counts only the visible rows, so the adapter position is shifted by
                // the first visible one; for example, item 5 with row 3 at the top is child 2.
                list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, list.getItemIdAtPosition(i));
                idle();
                return;
            }
        }
        // Reached only when no row has the key, so a renamed key fails with its name instead of
        // silently clicking nothing.
        fail("No preference " + key);
    }

    private static int files(File dir) {
        File[] files = dir.listFiles();
        int n = 0;
        // listFiles gives null for a missing or unreadable folder, which counts as zero files.
        for (File f : files == null ? new File[0] : files) {
            // Folders add their files, not themselves, so a tree of empty folders counts 0.
            n += f.isDirectory() ? files(f) : 1;
        }
        return n;
    }

    @Test
    public void settingsDrawerKeepsEachValue() throws Exception {
        // A picture saved from the full-size view, then a relaunch, whose refresh-all rescans the folders.
        MainScreenTest screen = new MainScreenTest();
        screen.activity = activity;
        ImageDetailFragment d = screen.open(activity.findViewById(R.id.thumb));
        Host.tap(screen.view(R.id.save_btn));
        screen.settle(d);
        File saved = new File(AppPrefs.getSaveDir(), d.imageInfo.imageChecksum + ".jpg");
        assertTrue(saved.exists());
        // Forgets the services started so far, so that after launch the next started service is
        // the one the relaunch started.
        shadowOf(activity.getApplication()).clearStartedServices();
        launch();
        Host.run(shadowOf(activity.getApplication()).getNextStartedService(), 1);

        View dimmed = activity.findViewById(R.id.viewPager);
        tapHandle();
        assertTrue(settings.isSettingsVisible());
        // While the drawer is open the view pager behind it is dimmed to 0.4 alpha.
        assertEquals(0.4f, dimmed.getAlpha(), 0.01f);

        tap("network_wallpaper");
        assertFalse(AppPrefs.isNetworkWallpaper());
        tap("auto_save");
        assertTrue(AppPrefs.isAutoSaveEnabled());

        tap("wallpaper_timing");
        ListView timings = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The index of the wanted value is looked up in the value array rather than fixed, so the
        // test still holds if the entries are reordered.
        int hourly = Arrays.asList(activity.getResources().getStringArray(R.array.pref_values_wallpaper_timing))
                .indexOf(activity.getString(R.string.app_pref_wallpaper_timing_time_0));
        timings.performItemClick(timings.getChildAt(hourly), hourly, timings.getItemIdAtPosition(hourly));
        idle();
        assertEquals(activity.getString(R.string.app_pref_wallpaper_timing_time_0), AppPrefs.getWallpaperTiming());

        tap("delay");
        AlertDialog delay = (AlertDialog) ShadowDialog.getLatestDialog();
        SeekBar bar = (SeekBar) delay.findViewById(R.id.seekBar);
        // The bar is moved before no-delay is ticked; the value on the disabled bar is still what
        // gets stored as the delay.
        bar.setProgress(8);
        delay.findViewById(R.id.noDelay).performClick();
        assertTrue(AppPrefs.isNoDelay());
        assertFalse(bar.isEnabled());
        delay.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(200, AppPrefs.getDelay(activity)); // 8 steps of 25

        Host.waitFor(() -> MainScreenTest.thumbsLoaded(activity)); // no thumbnail still being written
        // Makes sure there is something in the external cache, so the counts of 0 below show that
        // clearing removed it.
        assertTrue(files(activity.getExternalCacheDir()) > 0);
        tap("clear_cache");
        // The fragment sets this field back to null when its clearing thread is done.
        Host.waitFor(() -> settings.clearCacheThread == null);
        idle();
        assertEquals(activity.getString(R.string.text_cache_cleared), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowToast.showedToast(activity.getString(R.string.text_cache_clear_failed)));
        assertEquals(0, files(activity.getCacheDir()));
        assertEquals(0, files(activity.getExternalCacheDir()));
        // The saved picture still has its checksum, so clearing the caches leaves the save folder
        // alone.
        assertEquals(d.imageInfo.imageChecksum, FileCopier.getChecksum(saved));

        tapHandle();
        assertFalse(settings.isSettingsVisible());
        assertEquals(1f, dimmed.getAlpha(), 0.01f);
    }
}
