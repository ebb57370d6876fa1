/*
 * Checks DataCleanManager's file helpers on a TemporaryFolder tree and CommonUtil's MD5 helpers
 * against known digests. The tree is one 100-byte file at the top and a 2000-byte file two folders
 * down. That gives exact totals for sizing and a nested case for deleting. Each test builds its
 * own tree, since the rule gives every test a fresh folder.
 */
package com.dortetix.freereader.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import android.app.Application;

// A plain Application: these helpers need no AppData.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DataCleanManagerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File tree() throws IOException {
		File root = tmp.newFolder("cache");
		File sub = new File(root, "a/b");
		sub.mkdirs();
		write(new File(root, "one"), 100);
		write(new File(sub, "two"), 2000);
		return root;
	}

	private static void write(File f, int bytes) throws IOException {
		FileOutputStream out = new FileOutputStream(f);
		out.write(new byte[bytes]);
		out.close();
	}

	@Test
	public void folderSizeCountsTheWholeTree() throws IOException {
		// 100 + 2000 = 2100: the size includes files in nested folders. A path that does not exist
		// counts 0 and does not throw.
		assertEquals(2100, DataCleanManager.getFolderSize(tree()));
		assertEquals(0, DataCleanManager.getFolderSize(new File(tmp.getRoot(), "none")));
	}

	@Test
	public void formatSizeUnits() {
		assertEquals("0.0Byte", DataCleanManager.getFormatSize(0));
		assertEquals("500.0Byte", DataCleanManager.getFormatSize(500));
		// 2048 / 1024 = 2, shown with two decimals as 2.00KB, while byte counts keep one decimal
		// ("500.0Byte").
		assertEquals("2.00KB", DataCleanManager.getFormatSize(2048));
		// 1.5 * 1024 * 1024 = 1572864 bytes divides to 1.5 MB, shown as 1.50MB.
		assertEquals("1.50MB", DataCleanManager.getFormatSize(1.5 * 1024 * 1024));
	}

	@Test
	public void deleteKeepsOrRemovesTheFolder() throws IOException {
		File root = tree();
		// With false the contents, nested folders included, are removed but the root directory
		// stays.
		DataCleanManager.deleteFolderFile(root.getPath(), false);
		assertTrue(root.isDirectory());
		assertEquals(0, root.list().length);
		root = tmp.newFolder("again");
		write(new File(root, "x"), 10);
		// With true the root directory itself is removed too.
		DataCleanManager.deleteFolderFile(root.getPath(), true);
		assertFalse(root.exists());
	}

	@Test
	public void md5MatchesKnownVectors() {
		// These are the standard MD5 digests of "" and "abc", as lowercase hex.
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", CommonUtil.md5Interface(""));
		assertEquals("900150983cd24fb0d6963f7d28e17f72", CommonUtil.md5Interface("abc"));
		// The Chinese text checks that non-ASCII input is hashed from a fixed byte encoding.
		assertEquals("a7bac2239fcdcb3a067903d8077c4a07", CommonUtil.md5Interface("\u4e2d\u6587"));
		// cryptToken gives the same digest as md5Interface for the same text.
		assertEquals(CommonUtil.md5Interface("tok"), CommonUtil.cryptToken("tok"));
	}
}
