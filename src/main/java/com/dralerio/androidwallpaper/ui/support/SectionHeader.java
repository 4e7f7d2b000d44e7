/*
 * Key for one section in SortedSectionAdapter's TreeMap. Headers sort by order, then by title
 * through the shared collator, and are equal when their titles match.
 */
package com.dralerio.androidwallpaper.ui.support;

import android.text.TextUtils;

class SectionHeader implements SectionedItem {

	String title = "";
	int order = 1;

	SectionHeader(String title, int order) {
		this.title = title;
		this.order = order;
	}

	public int compareWith(SectionHeader other) {
		// Orders -2 and -1 put the -2 header first. With equal orders, the titles decide, using
		// locale-aware collation.
		return order == other.order ? SortedSectionAdapter.collator.compare(
				getTitle(), other.getTitle()) : Integer.valueOf(order)
				.compareTo(Integer.valueOf(other.order));
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public int getOrder() {
		// Always 0; the order field is read only by compareWith.
		return 0;
	}

	@Override
	public int compareTo(Object another) {
		return compareWith((SectionHeader) another);
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof SectionHeader) {
			SectionHeader other = (SectionHeader) o;
			// Compares titles only; the TreeMap itself places keys by compareTo, not by equals.
			return TextUtils.equals(getTitle(), other.getTitle());
		}

		return false;
	}
}
