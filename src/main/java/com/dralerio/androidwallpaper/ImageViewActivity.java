/*
 * Hosts the main screen. onCreate asks ImageService to refresh everything, then either sends a
 * first-time user to UserGuideActivity and finishes, or sets up the main screen. Setup inflates
 * the fragment layout, adds a hidden splash fragment and looks up the pager, settings, catalog and
 * slideview fragments. The last two report scroll progress back here, which drives the pager
 * layout's animation. Back presses close open panels before a two-press exit, and onStop flushes
 * the HTTP response cache installed at creation and removes the splash.
 */
package com.dralerio.androidwallpaper;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.widget.Toast;

import com.dralerio.util.AppPrefs;
import com.dralerio.util.FileCopier;
import com.dralerio.util.Logger;
import com.dralerio.androidwallpaper.core.ImageService;
import com.dralerio.androidwallpaper.ui.CatalogFragment;
import com.dralerio.androidwallpaper.ui.ImagePagerFragment;
import com.dralerio.androidwallpaper.ui.ImageSlideviewFragment;
import com.dralerio.androidwallpaper.ui.SettingsFragment;
import com.dralerio.androidwallpaper.ui.SplashFragment;
import com.dralerio.androidwallpaper.ui.widget.PagerRelativeLayout;
import com.dralerio.androidwallpaper.ui.widget.OnScrollProgressListener;
import com.umeng.fb.NotificationType;
import com.umeng.fb.UMFeedbackService;

import java.io.File;
import java.lang.reflect.Method;

public class ImageViewActivity extends BaseActivity implements OnScrollProgressListener {
	private PagerRelativeLayout pagerLayout;
	private ImagePagerFragment imagePagerFragment;
	private SettingsFragment settingsFragment;
	private CatalogFragment catalogFragment;
	private ImageSlideviewFragment slideviewFragment;
	private static final Logger log = new Logger(ImageViewActivity.class);
	private long lastBackPressTime = 0;




	/**
	 * Adds two home-screen shortcuts built on custom actions, one to change the wallpaper and one
	 * to open the viewer. A toast confirms each shortcut only when FileCopier.createShortcut
	 * returns true.
	 */
	@SuppressWarnings("deprecation")
	private void createShortcuts() {
		// 换壁纸快捷方式
		Intent changeIntent = new Intent("com.dralerio.androidwallpaper.action.CHANGE_WALLPAPER");
		changeIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// CLEAR_TASK only takes effect together with NEW_TASK, so a launch from the shortcut
		// empties any existing task and starts the target as its root.
		changeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		changeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		changeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (FileCopier.createShortcut(this,
				getString(R.string.app_shortcut_chwall_name),
				R.drawable.shortcut_icon, changeIntent)) {
			Toast.makeText(
					this,
					R.string.app_shortcut_chwall_create_sucess,
					Toast.LENGTH_SHORT).show();
		}// if
		// 打开应用快捷方式
		Intent viewIntent = new Intent("com.dralerio.androidwallpaper.action.IMAGE_VIEW");
		viewIntent.addCategory(Intent.CATEGORY_DEFAULT);
		viewIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		viewIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (FileCopier.createShortcut(this,
				getString(R.string.app_shortcut_main_name),
				R.drawable.shortcut_icon, viewIntent)) {
			Toast.makeText(
					this,
					R.string.app_shortcut_main_create_sucess,
					Toast.LENGTH_SHORT).show();
		}// if
	}

	/**
	 * 启用HttpCache
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private void enableHttpCache() {
		// Reflection keeps the class out of compiled references; ClassNotFoundException or any
		// other Throwable lands in the empty catch below.
		try {
			File httpCacheDir = getExternalCacheDir();
			// getExternalCacheDir returns null when external storage is unavailable, so the
			// internal cache directory is used instead.
			if (httpCacheDir == null) {
				httpCacheDir = getCacheDir();
			}

			httpCacheDir = new File(httpCacheDir, "http");
			if (!httpCacheDir.exists()) {
				httpCacheDir.mkdirs();
			}
			Class<?> httpResponseCacheClass = Class
					.forName("android.net.http.HttpResponseCache");
			Method install = httpResponseCacheClass.getMethod("install",
					File.class, long.class);
			// The static install call takes the folder and a byte limit: 30 * 1024 * 1024L is
			// 31,457,280 bytes. The L makes the product a long to match the long.class parameter.
			install.invoke(null, httpCacheDir, 30 * 1024 * 1024L);
		} catch (Throwable things) {
			// Do nothing,httpcache just not enable the old version of android.
		}

	}

	@Override
	public void onScrollProgress(int offset, int totle) {
		// Passes the absolute scroll fraction, e.g. offset -150 of totle 600 gives 0.25. A totle
		// of 0 yields Infinity, or NaN when offset is also 0.
		pagerLayout.setAnimationValue(Math.abs(((float) (offset)) / totle));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		com.umeng.a.a.c(this);
		com.umeng.a.a.f(this);
		com.umeng.a.a.a(false);
		com.umeng.b.b.a(this);
		
		UMFeedbackService.enableNewReplyNotification(this,NotificationType.NotificationBar);
		
		ImageService.requestRefreshAll(this);
		// On first run this screen finishes at once, so none of the fragment fields below are
		// assigned. Clearing the preference makes the guide show only once.
		if (AppPrefs.isFirstRun(this)) {
			startActivity(new Intent(this, UserGuideActivity.class));
			AppPrefs.setFirstRun(this, false);
			finish();
		} else {
			setContentView(R.layout.activity_fragments);
			final FragmentManager fm = getSupportFragmentManager();
			SplashFragment fragment = SplashFragment.newInstance();
			
			// 添加Splash并隐藏
			fm.beginTransaction().add(R.id.splash, fragment, "SplashFragment").hide(fragment).commit();
			
			pagerLayout = (PagerRelativeLayout) findViewById(R.id.viewPager);
			// 初始化所有fragment
			imagePagerFragment = (ImagePagerFragment) fm
					.findFragmentById(R.id.imagePagerFragment);
			settingsFragment = (SettingsFragment) fm.findFragmentById(R.id.settingsFragment);
			catalogFragment = (CatalogFragment) fm.findFragmentById(R.id.CatalogFragment);
			slideviewFragment = (ImageSlideviewFragment) fm
					.findFragmentById(R.id.imageSlideviewFragment);
			// Both fragments report their scrolling to onScrollProgress, which animates
			// pagerLayout.
			slideviewFragment.setOnScrollProgressListener(this);
			settingsFragment.setOnScrollProgressListener(this);
			// 启用HttpCache
			enableHttpCache();
		}
		// end if
		//如果必要,重新生成快捷方式
		if (AppPrefs.shouldCreateShortcuts()) {		
			createShortcuts();
			AppPrefs.setShouldCreateShortcuts(false);
		}

	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean handled = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// handleBackPress returns false only after finishing the activity, and the key then
			// goes on to the default handling.
			handled = handleBackPress();
			break;
		}
		if (handled) {
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		com.umeng.analytics.MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		com.umeng.analytics.MobclickAgent.onResume(this);
	}

	/**
	 * 当back点击时，依次退出设置，退出相册列表，退出slideview
	 * 如果都不在，第一次退出时alert，第二次时结束应用
	 * @return 已处理返回true，结束应用时返回false
	 */
private boolean handleBackPress() {
	// The labeled block lets each case leave early; result stays true unless the activity is
	// finished.
	boolean result = true;
	outter:
		{
			if (settingsFragment.isSettingsVisible()) {
				settingsFragment.hideSettings();
				break outter;
			}

			if (catalogFragment.isDrawerOpen()) {
				catalogFragment.closeDrawer();
				break outter;
			}

			if(slideviewFragment.isSlideviewVisible()){
				slideviewFragment.hideSlideview();
				break outter;
			}

			// lastBackPressTime starts at 0, so the first press always shows the reminder. A
			// second press within 5000 ms, e.g. 3 s later, finishes the activity, while one 6 s
			// later shows the reminder again and restarts the window.
			if(System.currentTimeMillis()-lastBackPressTime>5*1000){
				Toast.makeText(this, R.string.alert_press_again, Toast.LENGTH_SHORT).show();
				lastBackPressTime = System.currentTimeMillis();
				
			}else{
				finish();
				result = false;
				break outter;
			}
		}
		return result;
	}

	@Override
	protected void onStop() {
		 // getInstalled gives null when no cache was installed, for instance when enableHttpCache
		 // failed. Flushing forces buffered cache data out to the cache folder.
		 try {
			  Class<?> httpResponseCacheClass =	Class.forName("android.net.http.HttpResponseCache");
	            Method getHttpResponseCache = httpResponseCacheClass.getMethod("getInstalled");

	            Object httpResponseCache = getHttpResponseCache.invoke(null);

	            if (httpResponseCache != null) {
	                Method flush = httpResponseCacheClass.getMethod("flush");
	                flush.invoke(httpResponseCache);
	            }
	        } catch (Throwable e) {
	            // Do nothing.
	        }
		try{
		// Errors here are swallowed so that super.onStop below always runs, as the platform
		// requires.
		SplashFragment.removeSplash(getSupportFragmentManager());
		}catch(Exception e){
		}
		
		super.onStop();
	};
}
