/*
 * Parcelable.Creator behind ImageInfo.CREATOR. It rebuilds instances through ImageInfo's
 * package-private Parcel constructor, with typed helpers wrapped by the raw interface methods.
 */
package com.dralerio.androidwallpaper.ui.support;

import android.os.Parcel;
import android.os.Parcelable;

final class ImageInfoCreator implements Parcelable.Creator {
	public ImageInfo createImageInfo(Parcel src) {
		return new ImageInfo(src);
	}

	public ImageInfo[] newImageInfoArray(int size) {
		return new ImageInfo[size];
	}

	@Override
	public Object createFromParcel(Parcel src) {
		return createImageInfo(src);
	}

	@Override
	public Object[] newArray(int size) {
		return newImageInfoArray(size);
	}
}
