package com.dralerio.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;

import java.io.Closeable;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.Locale;

/**
 * File helpers: the image folders and the thumbnail cache, checksums, copying, sizes and the
 * launcher shortcut.
 */
public class FileCopier {

	/**
	 * The folders whose images are scanned into the database and picked as local wallpapers: the
	 * storage folder only, since clear cache deletes the files of the rows it clears and the save
	 * folder keeps the user's copies. Filled by init.
	 */
	public static File[] SCAN_DIRS = new File[0];

	/**
	 * Passes folders and .jpg, .jpeg and .png files, in any case.
	 */
	public static final FileFilter IMAGE_FILTER = new FileFilter() {
		@Override
		public boolean accept(File file) {
			// Folders pass, so a caller walking with this filter can descend into them.
			if (file.isDirectory()) {
				return true;
			}
			// Locale.US, so the case folding does not depend on the device's language.
			String name = file.getName().toLowerCase(Locale.US);
			return name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png");
		}
	};

	private static Context appContext;

	/**
	 * Needs AppPrefs.init first; creates the storage and save folders when missing.
	 */
	public static void init(Context context) {
		// The application context, so the static field holds no activity. getCacheDirectory needs
		// this set.
		appContext = context.getApplicationContext();
		File[] dirs = new File[] { AppPrefs.getStorageDirectory(), AppPrefs.getSaveDir() };
		for (File dir : dirs) {
			if (!dir.exists()) {
				dir.mkdirs();
			}
		}
		SCAN_DIRS = new File[] { AppPrefs.getStorageDirectory() };
	}

	/**
	 * Lowercase hex MD5 of the file's bytes, or null when it cannot be read.
	 */
	public static String getChecksum(File file) {
		InputStream in = null;
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				digest.update(buffer, 0, n);
			}
			StringBuilder hex = new StringBuilder();
			for (byte b : digest.digest()) {
				// & 0xff turns the signed byte into 0..255, so a byte of -1 prints as "ff".
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			// A missing file, a read error or a missing MD5 provider all end here.
			return null;
		} finally {
			closeQuietly(in);
		}
	}

	/**
	 * The thumbnail cache folder (external cache, else internal cache, + "thumbs"), created when
	 * missing.
	 */
	public static File getCacheDirectory() {
		// getExternalCacheDir returns null when external storage is unavailable; the internal
		// cache is then used.
		File base = appContext.getExternalCacheDir();
		if (base == null) {
			base = appContext.getCacheDir();
		}
		File dir = new File(base, "thumbs");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/**
	 * The cached thumbnail of the image, or null when there is none.
	 */
	public static File getCachedFile(String checksum) {
		// Thumbnails are named by checksum alone, with no extension, unlike the .jpg full images.
		File file = new File(getCacheDirectory(), checksum);
		return file.exists() ? file : null;
	}

	/**
	 * The downloaded full image (storage folder, <checksum>.jpg), or null when there is none.
	 */
	public static File getImageFile(String checksum) {
		File file = new File(AppPrefs.getStorageDirectory(), checksum + ".jpg");
		return file.exists() ? file : null;
	}

	/**
	 * True when the file's bounds decode to a positive width and height.
	 */
	public static boolean isValidImage(Context context, File file) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// Reads only the bounds. A file that does not decode leaves the width or height not
		// positive.
		BitmapFactory.decodeFile(file.getPath(), options);
		return options.outWidth > 0 && options.outHeight > 0;
	}

	/**
	 * Copies src to dest, replacing it; false on failure, when a partial dest is removed.
	 */
	public static boolean copy(File src, File dest) {
		InputStream in = null;
		OutputStream out = null;
		// Set only after the whole stream is written, so any earlier exit counts as a failure.
		boolean copied = false;
		try {
			in = new FileInputStream(src);
			out = new FileOutputStream(dest);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			copied = true;
		} catch (IOException e) {
		} finally {
			closeQuietly(in);
			closeQuietly(out);
		}
		// out != null means dest was opened, so a partial file is removed. If only src failed to
		// open, dest is left as it was.
		if (!copied && out != null) {
			dest.delete();
		}
		return copied;
	}

	/**
	 * "512 B", "1.5 KB", "1.5 MB", "2.0 GB".
	 */
	public static String formatSize(long size) {
		// E.g. 1023 gives "1023 B" and 1536 gives "1.5 KB".
		if (size < 1024L) {
			return size + " B";
		}
		if (size < 1024L * 1024L) {
			// Locale.US keeps the decimal point a dot whatever the device locale.
			return String.format(Locale.US, "%.1f KB", size / 1024.0);
		}
		if (size < 1024L * 1024L * 1024L) {
			return String.format(Locale.US, "%.1f MB", size / (1024.0 * 1024.0));
		}
		return String.format(Locale.US, "%.1f GB", size / (1024.0 * 1024.0 * 1024.0));
	}

	/**
	 * Asks the launcher to add a shortcut that starts intent; true when the broadcast was sent.
	 */
	public static boolean createShortcut(Context context, String name, int iconRes, Intent intent) {
		try {
			Intent install = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
			install.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
			install.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
			install.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(context, iconRes));
			// Asks the launcher not to add a second shortcut with the same name.
			install.putExtra("duplicate", false);
			context.sendBroadcast(install);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}
}
