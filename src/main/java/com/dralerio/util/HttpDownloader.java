package com.dralerio.util;

import android.content.Context;

import com.dralerio.androidwallpaper.core.NonRetryableException;
import com.dralerio.androidwallpaper.core.WallpaperException;
import com.dralerio.androidwallpaper.ui.support.ImageInfo;
import com.dralerio.androidwallpaper.ui.support.ItemMatcher;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * HTTP through java.net.HttpURLConnection, so the system proxy settings apply. Params are
 * URL-encoded: into the query for GET, into the body for POST.
 */
public class HttpDownloader {
	/**
	 * GETs url with params and returns the body as UTF-8 text; any failure is thrown as a
	 * WallpaperException.
	 */
	public static String download(Context context, String url, HashMap<?, ?> params) {
		HttpURLConnection connection = null;
		try {
			connection = open(withQuery(url, params));
			return readText(connection.getInputStream());
		} catch (Exception e) {
			// Unchecked, so callers need no throws clause; initCause below keeps the original
			// failure for the stack trace.
			WallpaperException error = new WallpaperException("Can not download " + url + ": " + e);
			error.initCause(e);
			throw error;
		} finally {
			if (connection != null) {
				// Runs on success and failure alike.
				connection.disconnect();
			}
		}
	}

	/**
	 * GETs url with params and writes the body into dest.
	 */
	public static void download(Context context, String url, HashMap<?, ?> params, File dest) throws IOException {
		HttpURLConnection connection = open(withQuery(url, params));
		try {
			InputStream in = connection.getInputStream();
			OutputStream out = null;
			try {
				// If opening dest fails, out stays null and only in is closed.
				out = new FileOutputStream(dest);
				copy(in, out, null, -1);
			} finally {
				in.close();
				if (out != null) {
					out.close();
				}
			}
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * Downloads the full image (thumb false: storage folder, <checksum>.jpg) or the thumbnail (thumb
	 * true: cache folder, <checksum>) and returns the file's path. The body goes into a temporary
	 * file in the same folder that is renamed when complete. Progress goes to
	 * matcher.onProgress(bytesDone, totalBytes or -1); when that returns false the download stops,
	 * the partial file is deleted and null is returned. An HTTP 4xx answer throws
	 * NonRetryableException.
	 */
	public String download(Context context, ImageInfo info, boolean thumb, HashMap<?, ?> params, ItemMatcher matcher) throws IOException {
		String url = withQuery(thumb ? info.getThumbUrl() : info.getImageUrl(), params);
		File dest = thumb ? new File(FileCopier.getCacheDirectory(), info.imageChecksum)
				: new File(AppPrefs.getStorageDirectory(), info.imageChecksum + ".jpg");
		File dir = dest.getParentFile();
		// The cache folder may have been deleted by clear cache.
		if (!dir.exists()) {
			dir.mkdirs();
		}
		HttpURLConnection connection = open(url);
		File tmp = null;
		try {
			int code = connection.getResponseCode();
			// Checked before the 2xx test, so a 4xx gets its own exception type. E.g. 404 throws
			// here, while 503 throws a plain IOException below.
			if (code >= 400 && code < 500) {
				throw new NonRetryableException("HTTP " + code + " for " + url);
			}
			if (code < 200 || code >= 300) {
				throw new IOException("HTTP " + code + " for " + url);
			}
			// -1 when the server sends no length; it is passed on as the total.
			long total = connection.getContentLength();
			// The temp file sits in dest's folder so renameTo stays on one filesystem. A rename
			// across filesystems fails.
			tmp = File.createTempFile("download", ".tmp", dir);
			InputStream in = connection.getInputStream();
			OutputStream out = null;
			boolean complete;
			try {
				out = new FileOutputStream(tmp);
				// false when the matcher stopped the download; tmp is then deleted in finally.
				complete = copy(in, out, matcher, total);
			} finally {
				in.close();
				if (out != null) {
					out.close();
				}
			}
			if (!complete) {
				return null;
			}
			if (!tmp.renameTo(dest)) {
				throw new IOException("Can not rename " + tmp + " to " + dest);
			}
			// Cleared after the rename so finally does not delete what is now dest.
			tmp = null;
			return dest.getPath();
		} finally {
			// Set only when the download did not complete.
			if (tmp != null) {
				tmp.delete();
			}
			connection.disconnect();
		}
	}

	/**
	 * POSTs params form-encoded to url and returns the body as UTF-8 text.
	 */
	public static String post(Context context, String url, HashMap<?, ?> params) throws IOException {
		HttpURLConnection connection = open(url);
		try {
			// Encoded before the connection is set up, so the length can be fixed.
			byte[] body = encode(params).getBytes("UTF-8");
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// Sends Content-Length and streams the body without buffering it.
			connection.setFixedLengthStreamingMode(body.length);
			OutputStream out = connection.getOutputStream();
			try {
				out.write(body);
			} finally {
				out.close();
			}
			return readText(connection.getInputStream());
		} finally {
			connection.disconnect();
		}
	}

	private static HttpURLConnection open(String url) throws IOException {
		return (HttpURLConnection) new URL(url).openConnection();
	}

	// Appends the params as the query, after '&' when the url already has a query.
	private static String withQuery(String url, Map<?, ?> params) throws IOException {
		if (params == null || params.isEmpty()) {
			return url;
		}
		// E.g. "a?x=1" with y=2 gives "a?x=1&y=2".
		return url + (url.indexOf('?') >= 0 ? "&" : "?") + encode(params);
	}

	private static String encode(Map<?, ?> params) throws IOException {
		StringBuilder query = new StringBuilder();
		if (params != null) {
			// Parameters go out in the map's iteration order, which a HashMap does not fix.
			for (Map.Entry<?, ?> entry : params.entrySet()) {
				if (query.length() > 0) {
					query.append('&');
				}
				// String.valueOf turns a null key or value into the text "null".
				query.append(URLEncoder.encode(String.valueOf(entry.getKey()), "UTF-8"));
				query.append('=');
				query.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
			}
		}
		return query.toString();
	}

	// Copies in to out, reporting each chunk to the matcher; false when the matcher stops it.
	private static boolean copy(InputStream in, OutputStream out, ItemMatcher matcher, long total) throws IOException {
		byte[] buffer = new byte[8192];
		long done = 0;
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
			done += n;
			// Checked after each chunk is written, so when the matcher stops the copy, what was
			// written stays for the caller to delete.
			if (matcher != null && !matcher.onProgress(done, total)) {
				return false;
			}
		}
		return true;
	}

	private static String readText(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			// With no matcher and a total of -1, this reads to the end of the stream.
			copy(in, bytes, null, -1);
			return bytes.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
