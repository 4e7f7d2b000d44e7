/*
 * Puts up to two catalogs into one list row. The title and order come from the first non-null
 * catalog, so both catalogs should share a group. Every pair compares equal, so the stable
 * Collections.sort keeps pairs in the order they were added.
 */
package com.dralerio.androidwallpaper.ui.support;

import android.util.Pair;

public class CatalogPair extends Pair implements SectionedItem {

        @SuppressWarnings("unchecked")
		public CatalogPair(Catalog cat1, Catalog cat2) {
                super(cat1, cat2);
        }

        public int compareWith(CatalogPair other) {
                return 0;
        }

        @Override
        public String getTitle() {
            // Returns null only when both slots are empty.
            return first != null ? ((Catalog)first).getTitle() : (second != null ? ((Catalog)second).getTitle() : null);
        }
        
        @Override
        public int getOrder() {
            return first != null ? ((Catalog)first).getOrder() : (second != null ? ((Catalog)second).getOrder() : 0);
        }
        
        @Override
        public int compareTo(Object o) {
            return compareWith((CatalogPair) o);
        }
}
