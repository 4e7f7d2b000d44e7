/*
 * Shows catalogs two per row in a sectioned list. Item rows are CatalogPair objects, and header
 * rows show the section title. Each label carries its Catalog as its view tag and has the fragment
 * as its click listener, so a click can be resolved from the tag.
 */
package com.dralerio.androidwallpaper.ui.support;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dralerio.androidwallpaper.R;
import com.dralerio.androidwallpaper.ui.CatalogFragment;

public class CatalogAdapter extends SortedSectionAdapter {

	private final LayoutInflater inflater;
	private final CatalogFragment clickListener;

	public CatalogAdapter(Context context, CatalogFragment clickListener) {
		super(context);

		inflater = LayoutInflater.from(context);

        this.clickListener = clickListener;
	}

	@Override
	protected View getItemView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.catalog_item, parent,
					false);
		}

		// Header positions never reach this method, so getItemAt returns one of the pairs added
		// through addItems.
		CatalogPair pair = (CatalogPair) getItemAt(position);
		TextView label1 = (TextView) convertView
				.findViewById(R.id.catalog_name1);
		TextView label2 = (TextView) convertView
				.findViewById(R.id.catalog_name2);
		if (pair.first != null) {
			label1.setVisibility(View.VISIBLE);
			label1.setText(((Catalog) pair.first).name);
			// The tag is how the shared click listener knows which catalog was tapped.
			label1.setTag(pair.first);
		} else {
			// INVISIBLE rather than GONE keeps the label's space in the row layout.
			label1.setVisibility(View.INVISIBLE);
		}
		label1.setOnClickListener(clickListener);
		
		if (pair.second != null) {
			label2.setVisibility(View.VISIBLE);
			label2.setText(((Catalog) pair.second).name);
			label2.setTag(pair.second);
		} else {
			label2.setVisibility(View.INVISIBLE);
		}
		label2.setOnClickListener(clickListener);

		return convertView;

	}

	@Override
	protected View getHeaderView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.catalog_header_item, parent, false);
		}
		String title = getTitleAt(position);

		// The header layout's root view is itself a TextView, so it is cast directly.
		TextView label = (TextView) convertView;
		label.setText(title);

		return label;
	}

}
