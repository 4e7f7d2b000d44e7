/*
 * Full-screen splash fragment that decodes its background to the display size and frees that
 * bitmap when destroyed. removeSplash looks the fragment up by the tag "SplashFragment" and
 * removes it in a new transaction, doing nothing when the manager or the fragment is missing, so
 * it must be added under that same tag.
 */
package com.dralerio.androidwallpaper.ui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dralerio.androidwallpaper.R;
import com.dralerio.util.BitmapLoader;

/**
 *Splash闪屏
 */
public class SplashFragment extends BaseFragment {
	
	/**
	 *获得实例
	 */
	public static SplashFragment newInstance() {
		return new SplashFragment();
	}
	
	/**
	 *移除闪屏
	 *@param fragmentManager
	 */
	public static void removeSplash(FragmentManager fragmentManager) {
		if(fragmentManager != null) {
			Fragment fragment = fragmentManager.findFragmentByTag("SplashFragment");
			if(fragment != null) {
				fragmentManager.beginTransaction().remove(fragment).commit();
			}
		}
	}
	
	/**
	 *背景图片
	 */
	private ImageView imageView;
	
	private Bitmap bitmap;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_splash, container, false);
		imageView = (ImageView)view.findViewById(android.R.id.background);
		try {
			Resources resources = getResources();
			// The display's width and height are passed as the target size, so the decoded bitmap
			// is scaled for the screen.
			bitmap = BitmapLoader.decodeResource(resources, R.drawable.splash_bg, resources.getDisplayMetrics().widthPixels, resources.getDisplayMetrics().heightPixels);
			if(bitmap != null) {
				imageView.setImageBitmap(bitmap);
			}
		}catch(Throwable throwable) {
		}
		return view;
	}
	
	@Override
	public void onDestroy() {
		if(bitmap != null) {
			// The fragment decoded this bitmap itself, so it recycles it here and drops the
			// reference.
			bitmap.recycle();
			bitmap = null;
		}
		super.onDestroy();
	}
}
