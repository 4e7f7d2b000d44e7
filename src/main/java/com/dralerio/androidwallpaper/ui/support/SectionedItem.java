/*
 * Items that can be grouped: getTitle names their section, getOrder ranks that section, and
 * Comparable sorts items within it.
 */
package com.dralerio.androidwallpaper.ui.support;

public interface SectionedItem extends Comparable {

	public String getTitle();

	public int getOrder();

}
