/*
 * Robolectric tests for the app's core: the shortcut activity, the broadcast receiver, the
 * ImageService commands that rescan, download and change the wallpaper, the image content
 * provider, the alarm that the timing setting schedules, and ImageLoader paging. Each test starts
 * Host first, and service requests are run through Host.run. The helpers copy stub images into the
 * app's folders, build provider rows and read rows back as title-to-file maps. The two requests
 * methods turn started ImageService requests into "cmd/src " strings, so one assertion can check a
 * whole sequence.
 */
package com.dralerio.androidwallpaper.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.ListPreference;
import android.preference.PreferenceManager;

import com.dralerio.androidwallpaper.ChangeWallpaperActivity;
import com.dralerio.androidwallpaper.Host;
import com.dralerio.androidwallpaper.ImageViewActivity;
import com.dralerio.androidwallpaper.R;
import com.dralerio.androidwallpaper.ui.SettingsFragment;
import com.dralerio.androidwallpaper.ui.support.Catalog;
import com.dralerio.androidwallpaper.ui.support.ImageInfo;
import com.dralerio.util.AppPrefs;
import com.dralerio.util.FileCopier;
import com.dralerio.util.HttpDownloader;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {
    /**
     * Action the receiver handles as the interval alarm; the broadcast test sends it directly.
     */
    private static final String ALARM = "com.dralerio.androidwallpaper.action.CHANGE_WALLPAPER_ALARM";
    /**
     * Stub image copied in as the local image in several tests; all its copies share one checksum.
     */
    private static final File MINT = new File("stubs/api/images/Colours/Cool/Mint.png");
    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();

    @Before
    public void host() {
        Host.start();
    }

    /** Taps the timing row of the settings list, then the value's entry in its dialog. */
    private static void choose(SettingsFragment settings, String value) {
        // Position 0, because the timing preference is the first row of the settings list.
        settings.getListView().performItemClick(null, 0, 0);
        // Lets the list dialog appear before it is fetched as the latest dialog.
        ShadowLooper.idleMainLooper();
        ListPreference timing = (ListPreference) settings.findPreference("wallpaper_timing");
        // The dialog's items follow the preference's entries, so the value's index is the item to
        // click.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(timing.findIndexOfValue(value));
        // Runs what the choice triggers, such as scheduling or cancelling the alarm, before the
        // caller checks it.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void shortcutSetsALocalImageAsTheWallpaper() throws Exception {
        File image = copy(MINT, AppPrefs.getStorageDirectory(), "Mint.png");
        // commit() writes at once, so the setting is in place before the activity reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("network_wallpaper", false).commit();
        Intent shortcut = new Intent("com.dralerio.androidwallpaper.action.CHANGE_WALLPAPER").addCategory(Intent.CATEGORY_DEFAULT);
        // The implicit action with the default category must resolve through the manifest to
        // ChangeWallpaperActivity.
        assertEquals(ChangeWallpaperActivity.class.getName(), app.getPackageManager().resolveActivity(shortcut, 0).activityInfo.name);
        // The activity has already finished when setup returns; it only passes the work on.
        assertTrue(Robolectric.buildActivity(ChangeWallpaperActivity.class, shortcut).setup().get().isFinishing());
        Intent request = shadowOf(app).getNextStartedService();
        // Source 1 is also the source that change() uses.
        assertEquals(1, request.getIntExtra("extra_SRC", -1));
        Host.run(request, 1);
        assertWallpaper(image);
    }

    @Test
    public void broadcastsAskForARescanOrForAWallpaperChangeWhenTheTimingSaysSo() {
        Intent mounted = new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///sdcard"));
        // The manifest's receiver is the first match for a media-mount broadcast.
        assertEquals(ImageBroadcastReceiver.class.getName(), app.getPackageManager().queryBroadcastReceivers(mounted, 0).get(0).activityInfo.name);
        // Robolectric registers the manifest receiver with its actions only, without the file scheme.
        assertEquals("3/-1 ", requests(mounted.setData(null), null));
        // A mount asks for command 3 with no source even when no timing is set. Each later call
        // sets the timing first, and 10/2 appears only where the broadcast matches it: boot with
        // boot_completed, screen-off with screen_off, and the alarm with an interval value (720
        // minutes, which is 12 h, since the alarm test reads 240 as minutes).
        assertEquals("10/2 ", requests(new Intent(Intent.ACTION_BOOT_COMPLETED), "boot_completed"));
        assertEquals("", requests(new Intent(Intent.ACTION_BOOT_COMPLETED), "screen_off"));
        assertEquals("10/2 ", requests(new Intent(Intent.ACTION_SCREEN_OFF), "screen_off"));
        assertEquals("", requests(new Intent(Intent.ACTION_SCREEN_OFF), null));
        assertEquals("10/2 ", requests(new Intent(ALARM), "720"));
        assertEquals("", requests(new Intent(ALARM), "boot_completed"));
    }

    @Test
    public void refreshAllPrunesRowsOfGoneFilesAndScansTheFoldersByChecksum() throws Exception {
        // 450 rows whose files do not exist; the refresh must remove every one of them.
        ContentValues[] gone = new ContentValues[450];
        for (int i = 0; i < gone.length; i++) {
            gone[i] = row("Gone" + i, "sum" + i, new File("/nowhere/" + i + ".png"), 0);
        }
        resolver.bulkInsert(ImageContract.CONTENT_URI, gone);
        // Kept points at a copy of Mint in the files folder. After the refresh its row must point
        // at Moved.png in the storage folder, which has the same checksum.
        File old = copy(MINT, app.getFilesDir(), "Mint.png");
        resolver.insert(ImageContract.CONTENT_URI, row("Kept", FileCopier.getChecksum(old), old, 0));
        ContentValues liked = row("Liked", "sumLiked", new File("/nowhere/liked.png"), 0); // downloads again from its URL
        liked.put("ThumbUrl", "http://api.wallpaper-service.example/wallpaper/api.php?a=thumb&f=sumLiked");
        liked.put("ImageUrl", "http://api.wallpaper-service.example/wallpaper/api.php?a=image&f=sumLiked");
        liked.put("Favorite", 1);
        resolver.insert(ImageContract.CONTENT_URI, liked);
        File moved = copy(MINT, AppPrefs.getStorageDirectory(), "Moved.png");
        // Teal has no row, so the refresh must add one titled with its file name.
        File added = copy(new File("stubs/api/images/Colours/Cool/Teal.png"), AppPrefs.getStorageDirectory(), "Teal.png");

        // extra_cmd 1 runs the refresh once.
        Host.run(new Intent(app, ImageService.class).putExtra("extra_cmd", 1), 1);
        // The TreeMap sorts by title, so the check does not depend on the provider's order. No
        // Gone row may remain, and Liked keeps its path.
        assertEquals("{Kept=" + moved + ", Liked=/nowhere/liked.png, Teal.png=" + added + "}", new TreeMap<>(rows(ImageContract.CONTENT_URI)).toString());
    }

    @Test
    public void requestDownloadsStoresTheQueuedImagesAndRecordsThem() throws Exception {
        ArrayList<ImageInfo> infos = new ArrayList<>();
        // Lists the catalog Sea from the API and parses the array into infos.
        ImageInfo.fromJsonArray(infos, new JSONArray(HttpDownloader.download(app, "http://api.wallpaper-service.example/wallpaper/api.php", new HashMap<>(Map.of("a", "images", "k", "Sea")))));
        // This only queues a service request; Host.run below does the downloads.
        ImageService.requestDownloads(app, infos);
        Host.run(shadowOf(app).getNextStartedService(), 1);
        LinkedHashMap<String, String> rows = rows(ImageContract.CONTENT_URI);
        assertEquals(4, rows.size());
        for (ImageInfo info : infos) {
            // Each row, found by its title, must hold a file whose checksum is the one the API
            // reported.
            assertEquals(info.imageChecksum, FileCopier.getChecksum(new File(rows.get(info.title))));
        }
    }

    @Test
    public void providerInsertsQueriesNewestFirstUpdatesAndDeletesWithTheImageOrThumbnailFile() throws Exception {
        // Thumbnails are cache files named by checksum; the delete below shows the provider
        // removes thumbA by that name.
        File imageA = copy(MINT, AppPrefs.getStorageDirectory(), "a.png"), thumbA = copy(MINT, FileCopier.getCacheDirectory(), "sumA");
        File imageB = copy(MINT, AppPrefs.getStorageDirectory(), "b.png"), thumbB = copy(MINT, FileCopier.getCacheDirectory(), "sumB");
        Uri a = resolver.insert(ImageContract.CONTENT_URI, row("A", "sumA", imageA, 1));
        resolver.insert(ImageContract.CONTENT_URI, row("B", "sumB", imageB, 2));
        // AddTime 2 is newer than 1, so B comes first.
        assertEquals("[B, A]", rows(ImageContract.CONTENT_URI).keySet().toString());
        assertEquals(1, resolver.update(a, row("A2", "sumA", imageA, 1), null, null));
        // Querying the item URI returns only that row, now titled A2.
        assertEquals("{A2=" + imageA + "}", rows(a).toString());

        // Query parameters choose which files go with the row: here the image stays and the
        // thumbnail is removed.
        assertEquals(1, resolver.delete(a.buildUpon().appendQueryParameter("deleteImage", "false").appendQueryParameter("deleteThumb", "true").build(), null, null));
        assertTrue(imageA.exists() && !thumbA.exists());
        // Without those parameters, deleting by selection removes the image file and keeps the
        // thumbnail.
        assertEquals(1, resolver.delete(ImageContract.CONTENT_URI, "Title=?", new String[] { "B" }));
        assertTrue(!imageB.exists() && thumbB.exists());
        assertTrue(rows(ImageContract.CONTENT_URI).isEmpty());
    }

    // Downloads fail (the proxy is a closed port); each case runs several changes, as the service
    // tries the network or not at random.
    @Test
    public void withoutNetworkALocalImageIsUsedAndWithoutImagesAToastSaysSo() throws Exception {
        // Saved so that finally can put it back for later tests.
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", "1");
        try {
            ConnectivityManager manager = app.getSystemService(ConnectivityManager.class);
            NetworkInfo network = manager.getActiveNetworkInfo();
            // No active network.
            shadowOf(manager).setActiveNetworkInfo(null);
            change(5);
            // With no local image and no network, no wallpaper is set and this toast is shown.
            assertNull(Host.Wallpaper.system);
            assertTrue(ShadowToast.showedToast(app.getString(R.string.fail_to_load_exif_or_gps)));

            File image = copy(MINT, AppPrefs.getStorageDirectory(), "Mint.png");
            // With Mint in the storage folder, a change without network uses it and shows no load
            // failure.
            change(5);
            assertWallpaper(image);
            assertFalse(ShadowToast.showedToast(app.getString(R.string.fail_to_load_image)));

            // The network is back but downloads fail at the closed port, and over ten changes the
            // load-failure toast must appear.
            shadowOf(manager).setActiveNetworkInfo(network);
            change(10);
            assertTrue(ShadowToast.showedToast(app.getString(R.string.fail_to_load_image)));
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }

    @Test
    public void anIntervalTimingSchedulesTheAlarmThatChangesTheWallpaperAndAnotherTimingCancelsIt() {
        AppPrefs.setFirstRun(app, false);
        ImageViewActivity activity = Robolectric.buildActivity(ImageViewActivity.class).setup().get();
        SettingsFragment settings = (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.settingsFragment);
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));

        choose(settings, "240");
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // 240 minutes is 240 × 60 × 1000 = 14,400,000 ms of repeat interval.
        assertEquals(240 * 60 * 1000L, alarm.getIntervalMs());
        // Clears earlier requests, so the first ones read come from the fired alarm.
        shadowOf(app).clearStartedServices();
        alarms.fireAlarm(alarm);
        ShadowLooper.idleMainLooper();
        // Robolectric hands the alarm's explicit intent to the run-time ImageBroadcastReceiver too.
        assertTrue(requests().startsWith("10/2 "));

        choose(settings, "never");
        // Choosing never leaves no alarm scheduled.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    // The stand-in's catalog Warm has 4 images, so its page 2 is empty.
    @Test
    public void theSameCatalogPagesOnAfterTheLoadedImagesAndAnotherOneReplacesThem() throws Exception {
        ImageLoader loader = new ImageLoader(app);
        // The loader's thread is started before any load is asked for.
        loader.startThread();
        Catalog warm = new Catalog(11, "Warm", "Warm", "Colours", "", 0);
        loader.setSource(warm);
        // Warm is made the current source with 120 placeholder images, so loading Warm again asks
        // for the page after them.
        loader.images.addAll(Collections.nCopies(120, new ImageInfo()));
        // The list is filled by the callback and polled by the test thread, so a Vector is used.
        final List<Object> results = new Vector<>();
        LoadCallback callback = new LoadCallback() {
            public void onStart() {
            }

            public void onError(Throwable error, Catalog catalog) {
                // A success passes no error, so the catalog's name is recorded instead.
                results.add(error != null ? error : catalog.name);
            }
        };
        loader.load(callback, warm);
        Host.waitFor(() -> results.size() == 1);
        // The empty page ends in NoImageException and leaves the 120 images in place.
        assertTrue(results.get(0) instanceof NoImageException);
        assertEquals(120, loader.images.size());

        loader.load(callback, new Catalog(10, "Cool", "Cool", "Colours", "", 0));
        Host.waitFor(() -> results.size() == 2);
        assertEquals("Cool", results.get(1));
        // A different catalog replaces the list with its own 3 images.
        assertEquals(3, loader.images.size());
    }

    private String requests(Intent broadcast, String timing) {
        // putString with null removes the timing; commit writes it before the broadcast is sent.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("wallpaper_timing", timing).commit();
        app.sendBroadcast(broadcast);
        // Runs the receiver on the main looper, so its requests are queued before they are read.
        ShadowLooper.idleMainLooper();
        return requests();
    }

    /** "cmd/src " of each ImageService request started since the last call. */
    private String requests() {
        String requests = "";
        // Drains the queue, so each request is counted once and the next call sees only new ones.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;) {
            requests += i.getIntExtra("extra_cmd", -1) + "/" + i.getIntExtra("extra_SRC", -1) + " ";
        }
        return requests;
    }

    private void change(int times) throws Exception {
        // Command 10 with source 1 is the wallpaper change; Host.run is given the count of changes
        // to run.
        Host.run(new Intent(app, ImageService.class).putExtra("extra_cmd", 10).putExtra("extra_SRC", 1), times);
    }

    private static void assertWallpaper(File image) {
        Bitmap expected = BitmapFactory.decodeFile(image.getPath());
        // The size and one sample pixel at (240, 400) must both match the expected image.
        assertEquals(expected.getWidth() + "x" + expected.getHeight(), Host.Wallpaper.system.getWidth() + "x" + Host.Wallpaper.system.getHeight());
        assertEquals(expected.getPixel(240, 400), Host.Wallpaper.system.getPixel(240, 400));
    }

    private static File copy(File src, File dir, String name) throws Exception {
        dir.mkdirs();
        // Files.copy throws if the target exists, so copying twice to the same name in one test
        // fails.
        return Files.copy(src.toPath(), new File(dir, name).toPath()).toFile();
    }

    private static ContentValues row(String title, String checksum, File file, long addTime) {
        ContentValues values = new ContentValues();
        values.put("Title", title);
        values.put("ImageChecksum", checksum);
        values.put("ImageLocalFile", file.getPath());
        // AddTime decides the order of the provider's newest-first query.
        values.put("AddTime", addTime);
        return values;
    }

    /** Title -> local file of the rows, in the provider's order. */
    private LinkedHashMap<String, String> rows(Uri uri) {
        // The LinkedHashMap keeps the cursor's order; a repeated title keeps its first place but
        // takes the last file.
        LinkedHashMap<String, String> rows = new LinkedHashMap<String, String>();
        Cursor cursor = resolver.query(uri, null, null, null, null);
        while (cursor.moveToNext()) {
            rows.put(cursor.getString(cursor.getColumnIndex("Title")), cursor.getString(cursor.getColumnIndex("ImageLocalFile")));
        }
        cursor.close();
        return rows;
    }
}
