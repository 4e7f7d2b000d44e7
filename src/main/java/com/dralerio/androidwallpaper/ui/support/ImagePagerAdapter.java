package com.dralerio.androidwallpaper.ui.support;

import android.support.v4.app.Fragment;
import android.support.v4.app.n;
import android.support.v4.app.u;
import android.view.ViewGroup;

import java.util.HashMap;

import com.dralerio.util.Logger;

/**
 * This adapter keeps the instantiated page objects by position so callers can reach the live page.
 */
public class ImagePagerAdapter extends u {
	private static final Logger LOG = new Logger(ImagePagerAdapter.class);

	private int count = 0;

	private final FragmentProvider fragmentProvider;
	private final HashMap instantiatedItems = new HashMap(5);

	public ImagePagerAdapter(n fm, FragmentProvider provider) {
		super(fm);
		this.fragmentProvider = provider;
	}

	@Override
	public Fragment a(int position) {
		return fragmentProvider.getFragment(position);
	}

	@Override
	public int b() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public Object getInstantiatedItem(int position) {
		return instantiatedItems.get(position);
	}

	@Override
	public Object a(ViewGroup container, int position) {
		Object ret = super.a(container, position);
		instantiatedItems.put(position, ret);
		return ret;
	}

	@Override
	public void a(ViewGroup container, int position, Object object) {
		instantiatedItems.remove(position);
		super.a(container, position, object);
	}

	@Override
	public int a(Object object) {
		// 始终重新创建页面
		return -2;
	}
}
