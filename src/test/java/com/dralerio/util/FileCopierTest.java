/*
 * Checks FileCopier's static helpers against files in a temporary folder: the checksum, the image
 * file filter, copying bytes and formatting sizes.
 */
package com.dralerio.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileCopierTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void scanFilterAndChecksum() throws Exception {
		File image = tmp.newFile("a.JPG");
		Files.write(image.toPath(), "hello".getBytes("UTF-8"));
		// The 32 hex digits of the MD5 digest of "hello".
		assertEquals("5d41402abc4b2a76b9719d911017c592", FileCopier.getChecksum(image));
		// A missing file gives null rather than an exception.
		assertNull(FileCopier.getChecksum(new File(tmp.getRoot(), "missing.jpg")));

		// The extension test ignores case, and only the last extension counts, so "e.jpeg.tmp" is
		// rejected.
		assertTrue(FileCopier.IMAGE_FILTER.accept(image));
		assertTrue(FileCopier.IMAGE_FILTER.accept(tmp.newFile("b.jpeg")));
		assertTrue(FileCopier.IMAGE_FILTER.accept(tmp.newFile("c.Png")));
		// Folders pass the filter too.
		assertTrue(FileCopier.IMAGE_FILTER.accept(tmp.newFolder("sub")));
		assertFalse(FileCopier.IMAGE_FILTER.accept(tmp.newFile("d.txt")));
		assertFalse(FileCopier.IMAGE_FILTER.accept(tmp.newFile("e.jpeg.tmp")));
	}

	@Test
	public void copy() throws Exception {
		File src = tmp.newFile("src.jpg");
		byte[] bytes = new byte[20000];
		// A fixed seed gives the same 20000 bytes on every run.
		new java.util.Random(7).nextBytes(bytes);
		Files.write(src.toPath(), bytes);
		File dest = new File(tmp.getRoot(), "dest.jpg");
		assertTrue(FileCopier.copy(src, dest));
		assertTrue(java.util.Arrays.equals(bytes, Files.readAllBytes(dest.toPath())));

		// Copy reports failure by returning false, both for a missing source and for a target in a
		// folder that does not exist.
		assertFalse(FileCopier.copy(new File(tmp.getRoot(), "missing.jpg"), dest));
		assertFalse(FileCopier.copy(src, new File(tmp.getRoot(), "no/such/dir/x.jpg")));
	}

	@Test
	public void formatSize() {
		assertEquals("0 B", FileCopier.formatSize(0));
		assertEquals("512 B", FileCopier.formatSize(512));
		// 1536 is 1.5 × 1024, so units step by 1024 and one decimal place is shown above plain
		// bytes.
		assertEquals("1.5 KB", FileCopier.formatSize(1536));
		assertEquals("1.5 MB", FileCopier.formatSize(1536L * 1024));
		assertEquals("2.0 GB", FileCopier.formatSize(2L * 1024 * 1024 * 1024));
	}
}
