/*
 * Robolectric tests of the catalog drawer, run against the API server, which is started once for
 * the class, with Host started before each test. They read the drawer's rows from its adapter,
 * open and close the drawer through its handle, and choose catalogs by clicking their visible name
 * views. Each test then waits until the image pager holds the chosen catalog's images, compared by
 * title. The helpers turn adapter items and image lists into strings that are compared whole.
 */
package com.dralerio.androidwallpaper.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dralerio.androidwallpaper.Host;
import com.dralerio.androidwallpaper.ImageViewActivity;
import com.dralerio.androidwallpaper.R;
import com.dralerio.androidwallpaper.core.CatalogCache;
import com.dralerio.androidwallpaper.core.ImageDao;
import com.dralerio.androidwallpaper.ui.support.Catalog;
import com.dralerio.androidwallpaper.ui.support.CatalogPair;
import com.dralerio.androidwallpaper.ui.support.ImageInfo;
import com.dralerio.androidwallpaper.ui.support.SectionedItem;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import wallpaperapi.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class CatalogFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void api() {
        // Up before the app starts, so that its prefetch reaches the API.
        ApiServer.start();
    }

    @Before
    public void host() {
        Host.start();
    }

    @Test
    public void drawerListsTheCatalogsThatThePrefetchCachedInSectionsAndATapLoadsOne() throws Exception {
        // The drawer lists what the prefetch cached, so the test waits for that file first.
        Host.waitFor(() -> CatalogCache.getCatalogFile(app).exists());
        ImageViewActivity activity = Host.mainScreen();
        CatalogFragment catalogs = (CatalogFragment) activity.getSupportFragmentManager().findFragmentById(R.id.CatalogFragment);
        // Section titles appear alone, while a CatalogPair row joins its two names, so "Cool Warm"
        // is one row holding both catalogs.
        assertEquals("[System, Hot New, Random, Partner, Featured Partner, Colours, Cool Warm, Nature, Forest Sea, Sky]",
                rows(catalogs.getListView().getAdapter()).toString());

        View handle = catalogs.getView().findViewById(R.id.drawer_handle);
        Host.tap(handle);
        assertTrue(catalogs.isDrawerOpen());
        Host.tap(handle);
        assertFalse(catalogs.isDrawerOpen());
        // A third tap opens the drawer again so that the Warm name view can be tapped.
        Host.tap(handle);
        Host.tap(text(catalogs.getListView(), "Warm"));
        ImagePagerFragment pager = (ImagePagerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.imagePagerFragment);
        // The pager must hold Warm's four images.
        Host.waitFor(() -> titles(pager.getImageInfos()).equals("[Amber, Coral, Orange, Red]"));
        // Choosing a catalog closes the drawer.
        assertFalse(catalogs.isDrawerOpen());
    }

    @Test
    public void featuredShowsTheFavouritesAndPartnerTheCachedRows() throws Exception {
        ImageViewActivity activity = Host.mainScreen();
        ImagePagerFragment pager = (ImagePagerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.imagePagerFragment);
        ImageInfo liked = (ImageInfo) pager.getImageInfos().get(0);
        // The first image shown is marked as liked and stored; Featured must list it.
        liked.favorite = true;
        ImageDao.insertImage(app.getContentResolver(), liked);
        ImageInfo saved = new ImageInfo();
        saved.title = "Saved";
        saved.imageChecksum = "saved";
        // A stored row whose local file is a stub image.
        saved.localFile = "stubs/api/images/Nature/Sky/Noon.png";
        ImageDao.insertImage(app.getContentResolver(), saved);

        CatalogFragment catalogs = (CatalogFragment) activity.getSupportFragmentManager().findFragmentById(R.id.CatalogFragment);
        text(catalogs.getListView(), app.getString(R.string.catalog_category_featured)).performClick();
        Host.waitFor(() -> titles(pager.getImageInfos()).equals("[" + liked.title + "]"));
        text(catalogs.getListView(), app.getString(R.string.catalog_category_partner)).performClick();
        // Partner lists only the stored row Saved, not the liked image.
        Host.waitFor(() -> titles(pager.getImageInfos()).equals("[Saved]"));
    }

    private static List<String> rows(ListAdapter adapter) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof CatalogPair) {
                CatalogPair pair = (CatalogPair) item;
                // A pair with no second catalog shows a single name.
                rows.add(((Catalog) pair.first).name + (pair.second != null ? " " + ((Catalog) pair.second).name : ""));
            } else {
                rows.add(((SectionedItem) item).getTitle());
            }
        }
        return rows;
    }

    private static TextView text(ListView list, String text) {
        // Only rows that the list has laid out as children are searched, so the name must be on
        // screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            for (int id : new int[] { R.id.catalog_name1, R.id.catalog_name2 }) {
                TextView view = (TextView) row.findViewById(id);
                // Hidden name views never match.
                if (view != null && view.getVisibility() == View.VISIBLE && text.equals(view.getText().toString())) {
                    return view;
                }
            }
        }
        throw new AssertionError("No catalog " + text);
    }

    private static String titles(List<?> infos) {
        List<String> titles = new ArrayList<String>();
        for (Object info : infos) {
            titles.add(((ImageInfo) info).title);
        }
        return titles.toString();
    }
}
