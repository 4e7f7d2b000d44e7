package com.dralerio.androidwallpaper;

import android.support.v4.app.FragmentActivity;
import android.view.WindowManager;

/**
 * The activity under the main screen; the slide view hides the status bar through it.
 */
public class BaseActivity extends FragmentActivity {

	/**
	 * The status bar stays hidden only while FLAG_FULLSCREEN is set on this activity's window.
	 */
	public void setFullscreen(boolean fullscreen) {
		if (fullscreen) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}
}
