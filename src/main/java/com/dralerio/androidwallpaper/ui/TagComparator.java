package com.dralerio.androidwallpaper.ui;

import com.dralerio.androidwallpaper.ui.support.Catalog;

import java.util.Comparator;

/**
 * Sorts catalogs by their section's order, then by group title, then by name, in the locale's
 * collation order.
 */
class TagComparator implements Comparator<Catalog> {
    TagComparator(CatalogFragment fragment) {
        // The fragment's collator is static, so nothing of the fragment itself is kept.
    }

    @Override
    public int compare(Catalog left, Catalog right) {
        if (left.getOrder() != right.getOrder()) {
            // The orders are compared rather than subtracted, so a large difference cannot
            // overflow.
            return left.getOrder() < right.getOrder() ? -1 : 1;
        }
        int byGroup = CatalogFragment.COLLATOR.compare(left.getTitle(), right.getTitle());
        // Catalogs equal in order, title and name compare as 0.
        return byGroup != 0 ? byGroup : CatalogFragment.COLLATOR.compare(left.name, right.name);
    }
}
