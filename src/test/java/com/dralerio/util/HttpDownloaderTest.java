/*
 * Runs HttpDownloader against a local com.sun HttpServer that is started on a free port before
 * each test and stopped after it. /echo reflects the method, query and body so a test can see how
 * parameters were sent, /img serves fixed pseudo-random bytes, and any other path gives 404. The
 * tests cover text GET and POST requests, downloads to files with progress reports, and the
 * exceptions and clean-up on a 404 or a cancelled download.
 */
package com.dralerio.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.dralerio.androidwallpaper.core.NonRetryableException;
import com.dralerio.androidwallpaper.core.WallpaperException;
import com.dralerio.androidwallpaper.ui.support.ImageInfo;
import com.dralerio.androidwallpaper.ui.support.ItemMatcher;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpDownloaderTest {
	/**
	 * Refilled with seed 7 in each setup, so every test sees the same 20000 bytes.
	 */
	private static final byte[] IMAGE = new byte[20000];
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private HttpServer server;
	private String base;
	private final Context context = RuntimeEnvironment.getApplication();

	// /echo answers "METHOD|decoded query|body", /img the IMAGE bytes, anything else 404.
	@Before
	public void startServer() throws IOException {
		new Random(7).nextBytes(IMAGE);
		// Port 0 lets the system choose a free port; base records the one actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String path = exchange.getRequestURI().getPath();
				int code = 200;
				byte[] body;
				if (path.equals("/echo")) {
					body = (exchange.getRequestMethod() + "|" + exchange.getRequestURI().getQuery() + "|"
							+ new String(read(exchange.getRequestBody()), "UTF-8")).getBytes("UTF-8");
				} else if (path.equals("/img")) {
					body = IMAGE;
				} else {
					code = 404;
					body = "missing".getBytes("UTF-8");
				}
				// The length is sent before the body is written.
				exchange.sendResponseHeaders(code, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	@Test
	public void textRequestsCarryParams() throws Exception {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("k", "é é");
		// Parameters are appended to an existing query with "&" and form-encoded, so the space
		// arrives as "+"; getQuery decodes percent escapes but leaves "+" as it is, which is why
		// "é" appears plainly.
		assertEquals("GET|x=1&k=é+é|", HttpDownloader.download(context, base + "/echo?x=1", params));
		assertEquals("GET|k=é+é|", HttpDownloader.download(context, base + "/echo", params));
		// With null parameters no query is added, and getQuery gives null.
		assertEquals("GET|null|", HttpDownloader.download(context, base + "/echo", null));
		params.put("k", "like");
		// post sends the parameters in the body, not in the URL.
		assertEquals("POST|null|k=like", HttpDownloader.post(context, base + "/echo", params));
	}

	@Test
	public void downloadsToFiles() throws Exception {
		File dest = tmp.newFile("random.jpeg");
		HttpDownloader.download(context, base + "/img", null, dest);
		assertArrayEquals(IMAGE, Files.readAllBytes(dest.toPath()));

		final List<long[]> progress = new ArrayList<long[]>();
		// The instance download saves under the storage directory as the checksum plus ".jpg" and
		// returns that path; a progress callback that returns true lets it continue.
		String path = new HttpDownloader().download(context, image("/img?id=1", "0123abcd"), false, null, new ItemMatcher() {
			@Override
			public boolean onProgress(long done, long total) {
				progress.add(new long[] { done, total });
				return true;
			}
		});
		File expected = new File(AppPrefs.getStorageDirectory(), "0123abcd.jpg");
		assertEquals(expected.getPath(), path);
		assertArrayEquals(IMAGE, Files.readAllBytes(expected.toPath()));
		assertTrue(progress.size() > 1);
		// The final report has done equal to total, both the 20000-byte length.
		assertArrayEquals(new long[] { IMAGE.length, IMAGE.length }, progress.get(progress.size() - 1));
	}

	@Test
	public void failuresAndCancelLeaveNoFile() throws Exception {
		try {
			new HttpDownloader().download(context, image("/missing?id=1", "gone"), false, null, null);
			// A 404 must come out as NonRetryableException.
			fail("404 must not be retried");
		} catch (NonRetryableException expected) {
		}
		try {
			// The static text download throws a WallpaperException on a 404.
			HttpDownloader.download(context, base + "/missing", null);
			fail();
		} catch (WallpaperException expected) {
		}

		// A callback that returns false cancels the download, which then returns null.
		assertNull(new HttpDownloader().download(context, image("/img?id=2", "cancelled"), false, null, new ItemMatcher() {
			@Override
			public boolean onProgress(long done, long total) {
				return false;
			}
		}));
		File dir = AppPrefs.getStorageDirectory();
		assertFalse(new File(dir, "cancelled.jpg").exists());
		assertFalse(new File(dir, "gone.jpg").exists());
		// No partly written ".tmp" file may be left behind either.
		for (String name : dir.list()) {
			assertFalse(name, name.endsWith(".tmp"));
		}
	}

	/**
	 * Points the ImageInfo at the local server; the checksum names the saved file.
	 */
	private ImageInfo image(String path, String checksum) {
		ImageInfo info = new ImageInfo();
		info.imageUrl = base + path;
		info.imageChecksum = checksum;
		return info;
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		// read returns -1 once the request body is used up.
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
