/*
 * A sectioned adapter that builds its sections from the items it is given. Each item joins the
 * header whose title matches its own, and a new header is created with the item's order when none
 * matches. Items inside a section are kept sorted, and headers sort through SectionHeader ordering
 * in the TreeMap.
 */
package com.dralerio.androidwallpaper.ui.support;

import android.content.Context;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public abstract class SortedSectionAdapter extends SectionAdapter {

	/**
	 * Guards only the changes made in addItems; the read methods in SectionAdapter do not take it.
	 */
	private final Object lock = new Object();

	public SortedSectionAdapter(Context context) {
		super(context, null);
	}

	public void addItems(Collection items) {
		synchronized (lock) {
			Iterator i = items.iterator();
			while (i.hasNext()) {
				SectionedItem item = (SectionedItem) i.next();

				// findSection scans headers linearly by title, so an item with a null title
				// matches a header whose title is also null.
				SectionHeader section = (SectionHeader) findSection(item
						.getTitle());
				if (section == null) {
					section = new SectionHeader(item.getTitle(),
							item.getOrder());
					sections.put(section, new ArrayList());
				}

				List list = (List) sections.get(section);

				if (list != null) {
					list.add(item);

					// The list is re-sorted after every single add, costing one sort per item.
					Collections.sort(list);
				}
			}
		}
		// Rebuilds the header positions and notifies the list once per batch, outside the lock.
		notifyDataSetInvalidated();
	}

	/**
	 * A single collator for the default locale, shared by all SectionHeader comparisons.
	 */
	static Collator collator = Collator.getInstance();

}
