/*
 * Feeds the guide pager a new GuidePageFragment for each position. The page count is the length of
 * UserGuideActivity.guideIcons, and each page title is its index as text, e.g. "3".
 */
package com.dralerio.androidwallpaper;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

class GuidePagerAdapter extends FragmentStatePagerAdapter {
	public GuidePagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		GuidePageFragment fragment = new GuidePageFragment(
				position);
		return fragment;
	}

	@Override
	public int getCount() {
		return UserGuideActivity.guideIcons.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return String.valueOf(position);
	}

}
