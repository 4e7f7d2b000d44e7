/*
 * Supplies the fragment for a pager position; ImagePagerAdapter calls it from getItem.
 */
package com.dralerio.androidwallpaper.ui.support;

import android.support.v4.app.Fragment;

public interface FragmentProvider {
    public Fragment getFragment(int position);
}
