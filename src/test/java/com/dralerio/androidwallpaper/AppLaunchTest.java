/*
 * Robolectric tests that launch the app's activities and drive them as a user would: the first-run
 * guide and its hand-off to the main screen, the main screen's fragments, service, HTTP cache and
 * launcher shortcuts, and the order in which the back key closes open panels before asking to
 * exit. Each test starts with Host.start. The helpers below turn a key press or a wait into a
 * fixed advance of the main looper's clock, so time in these tests is counted in those steps.
 */
package com.dralerio.androidwallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.http.HttpResponseCache;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.TextView;

import com.dralerio.androidwallpaper.ui.CatalogFragment;
import com.dralerio.androidwallpaper.ui.ImagePagerFragment;
import com.dralerio.androidwallpaper.ui.ImageSlideviewFragment;
import com.dralerio.androidwallpaper.ui.SettingsFragment;
import com.dralerio.androidwallpaper.ui.widget.MultiDirectionSlidingDrawer;
import com.dralerio.util.AppPrefs;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppLaunchTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void host() {
        Host.start();
    }

    @Test
    public void firstLaunchShowsTheGuideWhoseLastPageOpensTheMainScreen() {
        // On first run the entry activity starts the guide, finishes itself and clears the
        // first-run flag, all during setup.
        ImageViewActivity launcher = Robolectric.buildActivity(ImageViewActivity.class).setup().get();
        Intent guide = shadowOf(launcher).getNextStartedActivity();
        assertTrue(launcher.isFinishing());
        assertFalse(AppPrefs.isFirstRun(app));

        // Rotated once: the framework rebuilds the guide's pages.
        UserGuideActivity activity = Robolectric.buildActivity(UserGuideActivity.class, guide).setup().recreate().get();
        // Looked up after recreate, so the checks below test the rebuilt pages rather than the
        // first ones.
        ViewPager pager = (ViewPager) activity.findViewById(android.R.id.list);
        assertEquals(8, pager.getAdapter().getCount());
        assertTrue(activity.findViewById(R.id.iconPageIndicator).isShown());
        // Only the last page's text reacts to a click; the first page's does not.
        assertFalse(pageText(pager, R.string.app_guide_text_1).isClickable());
        pager.setCurrentItem(7);
        // Lets the pager's pending work run so the page at index 7 is among its children before
        // pageText searches them.
        ShadowLooper.idleMainLooper();
        pageText(pager, R.string.app_guide_text_8).performClick();
        assertEquals(ImageViewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void laterLaunchShowsTheMainScreenAndCreatesTheShortcutsOnce() throws Exception {
        // With the first-run flag cleared, the entry activity keeps the main screen instead of
        // handing off to the guide.
        AppPrefs.setFirstRun(app, false);
        ImageViewActivity activity = Robolectric.buildActivity(ImageViewActivity.class).setup().get();
        FragmentManager fm = activity.getSupportFragmentManager();
        assertTrue(fm.findFragmentById(R.id.imagePagerFragment) instanceof ImagePagerFragment);
        assertTrue(fm.findFragmentById(R.id.CatalogFragment) instanceof CatalogFragment);
        assertTrue(fm.findFragmentById(R.id.settingsFragment) instanceof SettingsFragment);
        assertTrue(fm.findFragmentById(R.id.imageSlideviewFragment) instanceof ImageSlideviewFragment);
        Fragment splash = fm.findFragmentByTag("SplashFragment");
        assertTrue(splash.isAdded() && splash.isHidden());
        assertEquals(1, shadowOf(app).getNextStartedService().getIntExtra("extra_cmd", -1));
        assertTrue(HttpResponseCache.getInstalled() != null);
        assertEquals(2, shortcuts().size());
        assertTrue(ShadowToast.showedToast(app.getString(R.string.app_shortcut_main_create_sucess)));

        // Only broadcasts sent after this point are counted, so the zero below belongs to the
        // second launch alone, which must not send the shortcuts again.
        shadowOf(app).clearBroadcastIntents();
        Robolectric.buildActivity(ImageViewActivity.class).setup();
        assertEquals(0, shortcuts().size());
    }

    @Test
    public void backAsksBeforeExitingAndClosesSettingsThenCatalogsThenTheSlideViewFirst() throws Exception {
        // Host.mainScreen clears the first-run flag and waits until the first page's thumbnail is
        // clickable.
        ImageViewActivity activity = Host.mainScreen();
        FragmentManager fm = activity.getSupportFragmentManager();
        back(activity);
        assertEquals(app.getString(R.string.alert_press_again), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // Settings, catalogs and the slide view are all opened, so the three backs below show the
        // order in which back closes them.
        drawer(fm, R.id.settingsFragment).open();
        drawer(fm, R.id.CatalogFragment).open();
        ((ImageSlideviewFragment) fm.findFragmentById(R.id.imageSlideviewFragment)).showPage(0);
        settle();
        List<String> open = new ArrayList<String>();
        for (int i = 0; i < 3; i++) {
            back(activity);
            // Each entry reads settings open, catalogs open, slide view shown; after the first
            // back only settings has closed, giving "false true true".
            open.add(drawer(fm, R.id.settingsFragment).isOpened() + " " + drawer(fm, R.id.CatalogFragment).isOpened()
                    + " " + ((ImageSlideviewFragment) fm.findFragmentById(R.id.imageSlideviewFragment)).getViewPager().isShown());
        }
        assertEquals("[false true true, false false true, false false false]", open.toString());
        // With every panel closed, the image pager is back at full opacity.
        assertEquals(1f, activity.findViewById(R.id.viewPager).getAlpha(), 0.01f);
        assertFalse(activity.isFinishing());

        back(activity); // within 5 s of the prompt
        assertTrue(activity.isFinishing());
    }

    /**
     * Searches only the pager's current child pages, matching each page's text1 against the string
     * resource; a page the pager has not created fails with the AssertionError.
     */
    private static TextView pageText(ViewPager pager, int text) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            TextView view = (TextView) pager.getChildAt(i).findViewById(android.R.id.text1);
            if (view.getText().toString().equals(pager.getContext().getString(text))) {
                return view;
            }
        }
        throw new AssertionError("No page shows " + pager.getContext().getString(text));
    }

    /**
     * Counts the launcher install-shortcut broadcasts sent since the last clearBroadcastIntents.
     */
    private List<Intent> shortcuts() {
        List<Intent> shortcuts = new ArrayList<Intent>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(intent.getAction())) {
                shortcuts.add(intent);
            }
        }
        return shortcuts;
    }

    private static MultiDirectionSlidingDrawer drawer(FragmentManager fm, int fragment) {
        // Each drawer-based fragment holds its MultiDirectionSlidingDrawer under the same id,
        // R.id.drawer, inside its own view.
        return (MultiDirectionSlidingDrawer) fm.findFragmentById(fragment).getView().findViewById(R.id.drawer);
    }

    private static void back(ImageViewActivity activity) {
        // A full press, down then up, through the activity, then a one-second settle.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle();
    }

    private static void settle() {
        // Advances the main looper's clock by one second and runs what falls due, so each back or
        // settle moves time one second further from the exit prompt.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
    }
}
