/*
 * Robolectric tests of the main screen: the thumbnail pager, a thumbnail whose bitmap was
 * recycled, and the full-size slide view with its set, like, refresh, save and close buttons.
 * setUp starts Host and opens the main screen. open taps a thumbnail and waits until its detail
 * fragment has loaded and slid in. settle waits until that fragment's load, like, save and
 * wallpaper threads are all null, then runs the main looper so that what they posted is in place.
 * Results are checked against the stub image files, the image provider, the API's hot list, the
 * toasts and Host.Wallpaper.
 */
package com.dralerio.androidwallpaper.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralerio.androidwallpaper.Host;
import com.dralerio.androidwallpaper.ImageViewActivity;
import com.dralerio.androidwallpaper.R;
import com.dralerio.androidwallpaper.core.ImageDao;
import com.dralerio.androidwallpaper.ui.support.ImageInfo;
import com.dralerio.androidwallpaper.ui.support.ImagePagerAdapter;
import com.dralerio.androidwallpaper.ui.widget.LoaderImageView;
import com.dralerio.util.AppPrefs;
import com.dralerio.util.FileCopier;
import com.dralerio.util.HttpDownloader;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

/** The thumbnail pages and the full-size view with its buttons. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * The six thumbnail slots of a page; 17 images on 3 pages fits six to a page (6, 6 and 5),
     * leaving one empty slot on the last page.
     */
    static final int[] THUMBS = {R.id.thumb, R.id.thumb1, R.id.thumb2, R.id.thumb3, R.id.thumb4, R.id.thumb5};
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set in setUp before each test.
     */
    ImageViewActivity activity;

    @Before
    public void setUp() throws Exception {
        Host.start();
        activity = Host.mainScreen();
    }

    /** True once every thumbnail with an image on the pager's pages shows it. */
    static boolean thumbsLoaded(android.app.Activity activity) {
        ViewGroup pager = (ViewGroup) activity.findViewById(R.id.pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            for (int id : THUMBS) {
                View v = pager.getChildAt(i).findViewById(id);
                // A tagged thumbnail counts as loaded once it is clickable; empty slots, which
                // have no tag, are ignored.
                if (v.getTag() != null && !v.isClickable()) {
                    return false;
                }
            }
        }
        return true;
    }

    private ImageSlideviewFragment slide() {
        return (ImageSlideviewFragment) activity.getSupportFragmentManager().findFragmentById(R.id.imageSlideviewFragment);
    }

    private ImageDetailFragment detail() {
        // Item 0 of the slide pager is the fragment the tests check after a tap.
        return (ImageDetailFragment) ((ImagePagerAdapter) slide().getViewPager().getAdapter()).getInstantiatedItem(0);
    }

    View view(int id) {
        return detail().getView().findViewById(id);
    }

    private static Bitmap bitmap(View v) {
        return ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap();
    }

    /** Taps the thumbnail and waits for the slide view to be up with its first image shown. */
    ImageDetailFragment open(View thumb) throws Exception {
        // Waits until the thumbnail is clickable, which thumbsLoaded treats as loaded, so the tap
        // opens it.
        Host.waitFor(() -> thumb.isClickable());
        Host.tap(thumb);
        // Loaded, with the info text gone and the slide-in finished at translation 0.
        Host.waitFor(() -> detail() != null && detail().loadThread == null && view(R.id.info).getVisibility() == View.GONE
                && slide().getView().getTranslationY() == 0f);
        return detail();
    }

    void settle(ImageDetailFragment d) throws Exception {
        // After all four worker threads have finished, the main looper runs what they posted, such
        // as toasts.
        Host.waitFor(() -> d.loadThread == null && d.likeThread == null && d.saveThread == null && d.setWallpaperThread == null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void browseShowsTheCatalogAsPagesOfCachedThumbnails() throws Exception {
        Set<String> stubs = new HashSet<>();
        // Checksums of every stub image file under stubs/api/images.
        for (Path p : Files.walk(Paths.get("stubs/api/images")).filter(Files::isRegularFile).collect(Collectors.toList())) {
            stubs.add(FileCopier.getChecksum(p.toFile()));
        }
        ImagePagerFragment pagerFragment = (ImagePagerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.imagePagerFragment);
        List<ImageInfo> infos = pagerFragment.getImageInfos();
        assertEquals(17, infos.size());
        // The catalog must hold exactly the checksums of the stub files.
        assertEquals(stubs, infos.stream().map(i -> i.imageChecksum).collect(Collectors.toSet()));

        ViewPager pager = (ViewPager) pagerFragment.getView().findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        List<ImageInfo> shown = new ArrayList<>();
        for (int p = 0; p < 3; p++) {
            pager.setCurrentItem(p);
            final int page = p;
            // Each page is selected and instantiated, with its thumbnails loaded, before its views
            // are read.
            Host.waitFor(() -> ((ImagePagerAdapter) pager.getAdapter()).getInstantiatedItem(page) != null && thumbsLoaded(activity));
            for (LoaderImageView v : ((ImagePageFragment) ((ImagePagerAdapter) pager.getAdapter()).getInstantiatedItem(p)).imageViews) {
                ImageInfo info = (ImageInfo) v.getTag();
                // An empty slot has no tag and no drawable.
                if (info == null) {
                    assertNull(v.getDrawable());
                    continue;
                }
                File cached = FileCopier.getCachedFile(info.imageChecksum);
                assertNotNull(cached);
                // Each thumbnail shows the bitmap of its cached file.
                assertTrue(bitmap(v).sameAs(BitmapFactory.decodeFile(cached.getPath())));
                shown.add(info);
            }
        }
        // Reading the pages in order gives the images in catalog order.
        assertEquals(infos.stream().map(i -> i.title).collect(Collectors.toList()),
                shown.stream().map(i -> i.title).collect(Collectors.toList()));
    }

    @Test
    public void aThumbnailWhoseBitmapItsOldPageRecycledLoadsItAgain() throws Exception {
        LoaderImageView thumb = (LoaderImageView) activity.findViewById(R.id.thumb2);
        ImageInfo info = (ImageInfo) thumb.getTag();
        info.recycleThumb(); // as a replaced page's RecycleThumbsThread does
        // Draws the window while the recycled bitmap is still in place.
        Host.picture(activity.getWindow().getDecorView());
        // Waits for a new bitmap that is not recycled.
        Host.waitFor(() -> thumb.getDrawable() instanceof BitmapDrawable && !bitmap(thumb).isRecycled());
        // The view shows the very bitmap that loadThumb returns.
        assertSame(info.loadThumb(), bitmap(thumb));
        Host.assertPictured(thumb);
    }

    @Test
    public void tappingAThumbnailShowsItFullSizeUntilClosed() throws Exception {
        // With auto save on, opening an image stores it, records it and copies it to the save
        // folder.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("auto_save", true).commit();
        View dimmed = activity.findViewById(R.id.viewPager);
        View thumb = activity.findViewById(R.id.thumb1);
        ImageInfo info = (ImageInfo) thumb.getTag();
        String sum = info.imageChecksum;
        ImageDetailFragment d = open(thumb);

        assertSame(info, d.imageInfo);
        // Stored in the storage folder under its checksum with a .jpg name.
        File file = new File(AppPrefs.getStorageDirectory(), sum + ".jpg");
        assertEquals(sum, FileCopier.getChecksum(file));
        assertTrue(bitmap(view(R.id.image)).sameAs(BitmapFactory.decodeFile(file.getPath())));
        ImageInfo row = new ImageInfo();
        row.imageChecksum = sum;
        // The provider row, found by checksum, points at that file, and the file was passed to the
        // media scanner.
        assertTrue(ImageDao.loadByChecksum(app.getContentResolver(), row));
        assertEquals(file.getPath(), row.localFile);
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(file.getPath()));
        assertEquals(sum, FileCopier.getChecksum(new File(AppPrefs.getSaveDir(), sum + ".jpg")));
        // The thumbnail pager behind the open view is dimmed to 0.4 alpha.
        assertEquals(0.4f, dimmed.getAlpha(), 0.01f);

        for (int id : new int[] {R.id.image, R.id.close_btn, R.id.set_btn, R.id.like_btn, R.id.reflash_btn, R.id.save_btn}) {
            Host.assertPictured(view(id));
        }
        View controls = view(R.id.controls_container);
        // Each tap on the image toggles the controls.
        Host.tap(view(R.id.image));
        assertFalse(controls.isShown());
        Host.tap(view(R.id.image));
        assertTrue(controls.isShown());

        Host.tap(view(R.id.close_btn));
        // Closing hides the slide view and brings the pager behind it back to full alpha.
        Host.waitFor(() -> !slide().isSlideviewVisible());
        assertFalse(slide().getViewPager().isShown());
        assertEquals(1f, dimmed.getAlpha(), 0.01f);
    }

    @Test
    public void setButtonMakesTheImageTheWallpaper() throws Exception {
        ImageDetailFragment d = open(activity.findViewById(R.id.thumb));
        Host.tap(view(R.id.set_btn));
        settle(d);
        // A success toast, and the wallpaper matches the local file pixel for pixel.
        assertEquals(activity.getString(R.string.text_send_to_wallpaper_succeed), ShadowToast.getTextOfLatestToast());
        Bitmap wallpaper = Host.Wallpaper.system;
        assertTrue(wallpaper.sameAs(BitmapFactory.decodeFile(d.imageInfo.getLocalFile().getPath())));

        // Set again, and the view closed while the wallpaper is still being set: no toast then.
        int toasts = shadowOf(app).getShownToasts().size();
        // Both taps and the wait for the fragment to lose its activity happen while the lock on
        // Host.Wallpaper.class is held; settle runs only after it is released.
        synchronized (Host.Wallpaper.class) {
            Host.tap(view(R.id.set_btn));
            Host.tap(view(R.id.close_btn));
            Host.waitFor(() -> d.getActivity() == null);
        }
        settle(d);
        // No toast was added after the view closed.
        assertEquals(toasts, shadowOf(app).getShownToasts().size());
    }

    private static final String HOT = "http://api.wallpaper-service.example/wallpaper/api.php?a=images&o=hot";

    private String hottest() throws Exception {
        // The first entry of the API's hot ordering.
        return new JSONArray(HttpDownloader.download(RuntimeEnvironment.getApplication(), HOT, null))
                .getJSONObject(0).getString("ImageChecksum");
    }

    private boolean favourite(String sum) {
        ImageInfo row = new ImageInfo();
        row.imageChecksum = sum;
        // The row must exist; only its favorite flag is returned.
        assertTrue(ImageDao.loadByChecksum(app.getContentResolver(), row));
        return row.favorite;
    }

    @Test
    public void likeButtonLikesAndUnlikes() throws Exception {
        String hottest = hottest();
        View thumb = activity.findViewById(R.id.thumb);
        // If the first thumbnail is already the hottest, liking it could not show up in the hot
        // list.
        if (hottest.equals(((ImageInfo) thumb.getTag()).imageChecksum)) {
            thumb = activity.findViewById(R.id.thumb1); // one the like must move up
        }
        // Recorded before, as an earlier session's scan does: the view then updates that row.
        ImageInfo earlier = new ImageInfo();
        earlier.imageChecksum = ((ImageInfo) thumb.getTag()).imageChecksum;
        ImageDao.insertImage(app.getContentResolver(), earlier);
        ImageDetailFragment d = open(thumb);
        String sum = d.imageInfo.imageChecksum;
        ImageView like = (ImageView) view(R.id.like_btn);

        // A like shows the active icon, marks the row as favourite and puts the image first in the
        // hot list.
        Host.tap(like);
        settle(d);
        assertEquals(R.drawable.ic_like_active, shadowOf(like.getDrawable()).getCreatedFromResId());
        assertTrue(favourite(sum));
        assertEquals(sum, hottest());

        // Unliking brings back the normal icon, clears the flag and restores the earlier hottest
        // image.
        Host.tap(like);
        settle(d);
        assertEquals(R.drawable.ic_like_normal, shadowOf(like.getDrawable()).getCreatedFromResId());
        assertFalse(favourite(sum));
        assertEquals(hottest, hottest());
    }

    @Test
    public void refreshButtonDownloadsTheImageAgain() throws Exception {
        ImageDetailFragment d = open(activity.findViewById(R.id.thumb));
        String sum = d.imageInfo.imageChecksum;
        // The file that the refresh must overwrite.
        File file = d.imageInfo.getLocalFile();
        // A stale copy: another picture under this image's name.
        Path other = Files.walk(Paths.get("stubs/api/images"))
                .filter(p -> Files.isRegularFile(p) && !sum.equals(FileCopier.getChecksum(p.toFile()))).findFirst().get();
        // REPLACE_EXISTING overwrites the copy that was already downloaded.
        Files.copy(other, file.toPath(), StandardCopyOption.REPLACE_EXISTING);

        Host.tap(view(R.id.reflash_btn));
        settle(d);
        // After the refresh the load succeeds, the file has the image's checksum again, the info
        // text is gone and an image is shown.
        assertEquals(LoadStatus.LOAD_STAT_OKAY, d.getLoadState());
        assertEquals(sum, FileCopier.getChecksum(file));
        assertEquals(View.GONE, view(R.id.info).getVisibility());
        assertNotNull(((ImageView) view(R.id.image)).getDrawable());
    }

    @Test
    public void saveButtonCopiesIntoTheSaveFolderOrTellsWhyNot() throws Exception {
        ImageDetailFragment d = open(activity.findViewById(R.id.thumb));
        String sum = d.imageInfo.imageChecksum;
        File saved = new File(AppPrefs.getSaveDir(), sum + ".jpg");
        assertFalse(saved.exists()); // auto save is off by default

        Host.tap(view(R.id.save_btn));
        settle(d);
        assertEquals(activity.getString(R.string.text_success_save_image), ShadowToast.getTextOfLatestToast());
        // The saved copy has the image's checksum.
        assertEquals(sum, FileCopier.getChecksum(saved));

        // With external storage unmounted the save fails, and the toast formats error_no_network
        // into the failure text.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        Host.tap(view(R.id.save_btn));
        settle(d);
        assertEquals(activity.getString(R.string.text_failure_save_image, activity.getString(R.string.error_no_network)),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anImageTheApiDoesNotHaveFailsAtOnceAndCanBeNeitherSetNorSaved() throws Exception {
        View thumb = activity.findViewById(R.id.thumb);
        ImageInfo info = (ImageInfo) thumb.getTag();
        info.imageUrl = "http://api.wallpaper-service.example/wallpaper/api.php?a=image&f=gone"; // 404
        Host.tap(thumb);
        // Waits for the fail state directly, since open waits for a loaded image.
        Host.waitFor(() -> detail() != null && detail().getLoadState() == LoadStatus.LOAD_STAT_FAIL);
        ImageDetailFragment d = detail();
        settle(d);
        assertEquals(activity.getString(R.string.message_load_failed), ((TextView) view(R.id.info)).getText().toString());
        assertNull(((ImageView) view(R.id.image)).getDrawable());
        // No log line under the fragment's tag mentions a retry, since the 404 fails at once.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ImageDetailFragment:0")) {
            assertFalse(item.msg, item.msg.contains("retry"));
        }

        int toasts = shadowOf(app).getShownToasts().size();
        // Set and save are tapped on a failed image. The sleep gives any work they start time to
        // begin before settle waits for it.
        Host.tap(view(R.id.set_btn));
        Host.tap(view(R.id.save_btn));
        Thread.sleep(300);
        settle(d);
        // Neither shows a toast, sets a wallpaper or writes a saved file.
        assertEquals(toasts, shadowOf(app).getShownToasts().size());
        assertNull(Host.Wallpaper.system);
        assertFalse(new File(AppPrefs.getSaveDir(), info.imageChecksum + ".jpg").exists());
    }
}
