package com.dralerio.androidwallpaper;

import android.support.v4.app.Fragment;
import android.support.v4.app.n;
import android.support.v4.app.u;

class GuidePagerAdapter extends u {
	public GuidePagerAdapter(n fm) {
		super(fm);
	}

	@Override
	public Fragment a(int position) {
		GuidePageFragment fragment = new GuidePageFragment(
				position);
		return fragment;
	}

	@Override
	public int b() {
		// One page per guide icon, eight in all.
		return UserGuideActivity.guideIcons.length;
	}

	@Override
	public CharSequence b(int position) {
		// Page titles are just the index as text.
		return String.valueOf(position);
	}

}
