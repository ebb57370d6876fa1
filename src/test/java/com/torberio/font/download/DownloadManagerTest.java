package com.torberio.font.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.dortetix.freereader.ServerTest;
import com.torberio.fontsdk.FontCenter;

import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class DownloadManagerTest extends ServerTest {
	private DownloadManager dm;
	private final List<String> log = new ArrayList<String>();
	private int running, maxRunning;

	/** An app start: the queue is made anew, as MainActivity makes it. */
	@Before
	public void appStart() throws Exception {
		Field f = DownloadManager.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
		FontCenter.getInstance().init();
		dm = DownloadManager.getInstance();
	}

	/** The same font under its own URL and file per name (the stand-in ignores the query). */
	private Downloader add(String font, String name, int priority) {
		Downloader d = dm.fetchDownloader(serverUrl + "/fonts/" + font + "?" + name,
				dm.getContext().getFilesDir() + "/fonts/" + name);
		d.setPriority(priority);
		d.putListener(new DownloadListener() {
			public void prepared(DownloadInfo i) {
			}

			public void waited(DownloadInfo i) {
				log.add("start " + name(i));
				maxRunning = Math.max(maxRunning, ++running);
			}

			public void processing(DownloadInfo i) {
			}

			public void paused(Downloader d, DownloadInfo i) {
				running--;
			}

			public void canceled(Downloader d, DownloadInfo i) {
				log.add("cancel " + name(i));
			}

			public void failed(Downloader d, DownloadInfo i, int code) {
				log.add("fail " + code);
			}

			public void successed(Downloader d, DownloadInfo i) {
				log.add("succ " + name(i));
				running--;
			}
		});
		return d;
	}

	private static String name(DownloadInfo i) {
		return i.getUrlStr().substring(i.getUrlStr().indexOf('?') + 1);
	}

	private void waitLog(final String entry) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return log.contains(entry);
			}
		});
	}

	private static void waitStatus(final Downloader d, final int status) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return d.getLoadInfo().getStatus() == status;
			}
		});
	}

	/** The stand-in's bytes of a font. */
	private static byte[] font(String font, int size) {
		byte[] b = new byte[size];
		for (int k = 0; k < size; k++) {
			b[k] = (byte) (k * 31 + ("fonts/" + font).hashCode());
		}
		return b;
	}

	private static byte[] file(Downloader d) throws Exception {
		return Files.readAllBytes(new File(d.getLoadInfo().getSavePath()).toPath());
	}

	@Test
	public void runsThreeAtATimeInPriorityOrder() throws Exception {
		Downloader[] d = new Downloader[5];
		for (int i = 0; i < 5; i++) {
			dm.start(d[i] = add("kaiti.ttf", "k" + i, i));
			dm.start(d[i]); // a second tap takes no second slot
		}
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return log.size() == 10;
			}
		});
		assertEquals(3, maxRunning);
		// k0..k2 took the slots; of the waiting ones the higher priority went first
		assertEquals("[start k0, start k1, start k2]", log.subList(0, 3).toString());
		assertTrue(log.indexOf("start k4") < log.indexOf("start k3"));
		assertArrayEquals(font("kaiti.ttf", 204800), file(d[3]));
	}

	@Test
	public void pauseFreesASlotAndALaterStartResumes() throws Exception {
		Downloader[] d = new Downloader[5];
		// the stand-in answers while it holds its lock: nothing ends before the pauses
		synchronized (server) {
			for (int i = 0; i < 5; i++) {
				dm.start(d[i] = add("songti.ttf", "s" + i, 1));
			}
			for (int i = 0; i < 3; i++) {
				dm.pause(d[i]);
			}
			dm.pause(d[4]); // still waiting: it stays paused
		}
		waitLog("succ s3"); // s3 waited for a slot: only a pause could free one
		assertFalse(log.contains("start s4"));
		waitStatus(d[0], DownloadStatus.PAUSE);
		long have = d[0].getLoadInfo().getLoadSize();
		assertTrue(have > 0 && have < 307200);
		byte[] part = file(d[0]);
		assertEquals(have, part.length);
		// mark the part fetched: a resume keeps it, a new start would write it again
		RandomAccessFile f = new RandomAccessFile(d[0].getLoadInfo().getSavePath(), "rw");
		f.write(~part[0]);
		f.close();
		dm.start(d[0]);
		waitLog("succ s0");
		byte[] whole = file(d[0]);
		assertEquals((byte) ~part[0], whole[0]);
		whole[0] = part[0];
		assertArrayEquals(font("songti.ttf", 307200), whole);
	}

	@Test
	public void unfinishedDownloadsAreTakenUpAfterARestartAndCancelRemovesOne() throws Exception {
		Downloader a = add("kaiti.ttf", "a", 1), b = add("songti.ttf", "b", 1);
		a.getLoadInfo().setDownloadObj("楷体");
		synchronized (server) {
			dm.start(a);
			dm.start(b);
			dm.pause(a);
			dm.pause(b);
		}
		waitStatus(a, DownloadStatus.PAUSE);
		waitStatus(b, DownloadStatus.PAUSE);
		assertTrue(new File(b.getLoadInfo().getSavePath()).exists());
		dm.cancel(b);
		waitLog("cancel b");
		assertFalse(new File(b.getLoadInfo().getSavePath()).exists());
		assertNull(dm.getDownloader(b.getLoadInfo().getUrlStr()));

		appStart();
		assertEquals(1, DownloadSQLHelper.getInstance().getDownloadInfos().size());
		dm.restartDownload();
		Downloader again = dm.getDownloader(a.getLoadInfo().getUrlStr());
		assertEquals("楷体", again.getLoadInfo().getDownloadObj());
		waitStatus(again, DownloadStatus.SUCC);
		assertArrayEquals(font("kaiti.ttf", 204800), file(again));
		assertTrue(DownloadSQLHelper.getInstance().getDownloadInfos().isEmpty());
	}

	@Test
	public void aMissingFontFails() throws Exception {
		Downloader d = add("missing.ttf", "m", 1);
		dm.start(d);
		waitLog("fail 404");
		assertNull(dm.getDownloader(d.getLoadInfo().getUrlStr()));
		assertTrue(DownloadSQLHelper.getInstance().getDownloadInfos().isEmpty());
	}

	@Test
	public void aVersion1DatabaseIsUpgraded() {
		SQLiteDatabase db = dm.getContext().openOrCreateDatabase("download_db", 0, null);
		db.execSQL(SingleDownloadSQLHelper.getCreateTableSQL());
		db.setVersion(1);
		db.close();
		// reading the unfinished downloads needs the table version 2 added
		assertTrue(DownloadSQLHelper.getInstance().getDownloadInfos().isEmpty());
	}
}
