package com.dralerio.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * Decodes images sampled down by a power of two, to the smallest size that still covers the
 * requested width and height.
 */
public class BitmapLoader {

	/**
	 * Returns null when the file is not a decodable image.
	 */
	public static Bitmap decode(File file, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the bounds, so the size is known without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		options.inSampleSize = sampleSize(options, width, height);
		// Must be cleared, or the second decode would again return no bitmap.
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(file.getPath(), options);
	}

	public static Bitmap decodeResource(Resources resources, int id, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(resources, id, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		options.inSampleSize = sampleSize(options, width, height);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(resources, id, options);
	}

	// Doubles the sample while the halved image would still be at least width x height; a size of
	// 0 or less (an unmeasured view) decodes at full size.
	private static int sampleSize(BitmapFactory.Options bounds, int width, int height) {
		int sample = 1;
		// Example: a 4000x3000 image asked for at 1000x700. Halving gives 2000x1500, then
		// 1000x750, and both pass. The next step, 500x375, fails, so the sample is 4.
		while (width > 0 && height > 0 && bounds.outWidth / (sample * 2) >= width && bounds.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		return sample;
	}
}
