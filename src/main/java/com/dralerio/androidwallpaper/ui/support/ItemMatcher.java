package com.dralerio.androidwallpaper.ui.support;

/**
 * Decides whether two ids refer to the same item.
 */
public interface ItemMatcher {

	public boolean areItemsSame(long leftId, long rightId);

}
