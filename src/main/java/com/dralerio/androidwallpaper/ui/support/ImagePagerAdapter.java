/*
 * Pager adapter whose page count is set by the caller and whose fragments come from a
 * FragmentProvider. It records which fragment is live at each position so callers can reach a
 * visible page through getInstantiatedItem, and an entry is dropped as soon as its page is
 * destroyed. Returning POSITION_NONE makes notifyDataSetChanged rebuild every page.
 */
package com.dralerio.androidwallpaper.ui.support;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import java.util.HashMap;

import com.dralerio.util.Logger;

public class ImagePagerAdapter extends FragmentStatePagerAdapter {
	private static final Logger LOG = new Logger(ImagePagerAdapter.class);

	/**
	 * Stays 0 until setCount; ViewPager expects notifyDataSetChanged after the count changes.
	 */
	private int count = 0;

	private final FragmentProvider fragmentProvider;
	/**
	 * Keys are autoboxed Integer positions, matching the lookups in get and remove.
	 */
	private final HashMap instantiatedItems = new HashMap(5);

	public ImagePagerAdapter(FragmentManager fm, FragmentProvider provider) {
		super(fm);
		this.fragmentProvider = provider;
	}

	@Override
	public Fragment getItem(int position) {
		return fragmentProvider.getFragment(position);
	}

	@Override
	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public Object getInstantiatedItem(int position) {
		// Null when no page at that position is currently instantiated.
		return instantiatedItems.get(position);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// super may hand back a fragment it already holds or has restored from state, not a new
		// one from getItem.
		Object ret = super.instantiateItem(container, position);
		instantiatedItems.put(position, ret);
		return ret;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		instantiatedItems.remove(position);
		super.destroyItem(container, position, object);
	}

	@Override
	public int getItemPosition(Object object) {
		// 始终重新创建页面
		return POSITION_NONE;
	}
}
