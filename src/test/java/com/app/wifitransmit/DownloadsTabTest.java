/*
 * Exercises the downloads tab on one app copy that serves its own shared folder, so every download
 * comes back over loopback. setUp starts the host with a temp storage root, registers root/music
 * as shared and points browsing at 127.0.0.1. A file then fetched from the share lands in the
 * root. download() adds a task the way the folder picker's result does. row() advances the main
 * looper past the tab's refresh before building a row view, and press() clicks a row's button and
 * confirms the dialog it opens.
 */
package com.app.wifitransmit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.app.transfer.CacheUtil;
import com.app.transfer.DownloadTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTabTest {
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private File root;
	private File share;
	private MainActivity activity;

	@Before
	public void setUp() throws Exception {
		root = temp.newFolder("sdcard");
		share = new File(root, "music");
		share.mkdirs();
		activity = AppHost.start("127.0.0.1", root).get();
		// These are static CacheUtil collections that the serving side reads, so the share is
		// registered before any download is requested.
		CacheUtil.sharedPaths.add(share.getPath());
		CacheUtil.browsedHost = "127.0.0.1";
	}

	@After
	public void tearDown() throws Exception {
		AppHost.stop();
	}

	private byte[] shareFile(String name, int size) throws Exception {
		byte[] content = new byte[size];
		for (int i = 0; i < size; i++) {
			// Values cycle through 0..250, so the data has no long zero runs: content[1] is 1,
			// which lets the zero check below tell re-fetched bytes from kept ones.
			content[i] = (byte) (i % 251);
		}
		Files.write(new File(share, name).toPath(), content);
		return content;
	}

	/** Starts a download of a listed file into the storage root, as the folder picker's answer does. */
	private DownloadTask download(String name, int size) {
		String path = new File(share, name).getPath();
		// The size goes into the cache before the result handler runs, standing where a listing
		// would have put it.
		CacheUtil.fileSizes.put(path, (long) size);
		activity.onActivityResult(0, 0,
				new Intent().putExtra("title", name).putExtra("path", path).putExtra("down", root.getPath()));
		// Index 0 is the task just added: the restart test shows the newest record first (b.bin at
		// 0 after a then b).
		return CacheUtil.downloads.get(0);
	}

	private DownloadFragment downloadsTab() {
		activity.tabHost.setCurrentTabByTag("down");
		return (DownloadFragment) activity.getSupportFragmentManager().findFragmentByTag("down");
	}

	/** Row i after the tab's next refresh (every 2 s). */
	private static View row(DownloadFragment down, int i) {
		// 2100 ms is just past one 2 s refresh, so the adapter reflects the task's current state.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		return down.adapter.getView(i, null, down.listView);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static void press(View row) throws Exception {
		AppHost.answer(row.findViewById(R.id.downid)::performClick, AlertDialog.BUTTON_POSITIVE, null);
	}

	@Test
	public void stopThenDownloadAgainGoesOnAndAFinishedOneStartsOver() throws Exception {
		// 32 * 1024 * 1024 = 33,554,432 bytes, large enough for the stop press to land before the
		// transfer ends.
		byte[] content = shareFile("big.bin", 32 * 1024 * 1024);
		DownloadTask task = download("big.bin", content.length);
		DownloadFragment down = downloadsTab();
		View running = row(down, 0);
		assertEquals(activity.getString(R.string.down_stop), ((Button) running.findViewById(R.id.downid)).getText());
		press(running);
		// The test waits for the handler thread to end, so that bytesDone, the partial file and
		// the database row are settled before they are checked.
		AppHost.waitFor(() -> !task.handler.isAlive());
		assertEquals(162, task.status.get());
		File file = new File(root, "big.bin");
		// Until the transfer completes, data goes to the name with a trailing "!". The final name
		// appears only when the transfer is done.
		File partial = new File(root, "big.bin!");
		assertTrue(partial.exists() && !file.exists() && task.bytesDone < content.length);
		View stopped = row(down, 0);
		assertEquals(activity.getString(R.string.file_stop), text(stopped, R.id.downpos));
		// The stored pos equals bytesDone, and that is the position a later press resumes from.
		assertEquals(1, AppHost.count("select count(*) from downlist where state = 162 and pos = ?",
				String.valueOf(task.bytesDone)));

		// what already arrived is not fetched again
		try (RandomAccessFile output = new RandomAccessFile(partial, "rw")) {
			// This zeroes the first 100 bytes of the partial file. A resume from 0 would rewrite
			// them with content (0, 1, 2, ...), so the zero check below proves the transfer went
			// on from the saved position.
			output.write(new byte[100]);
		}
		press(stopped);
		AppHost.waitFor(() -> task.status.get() == 163);
		byte[] got = Files.readAllBytes(file.toPath());
		assertArrayEquals(new byte[100], Arrays.copyOf(got, 100));
		assertArrayEquals(Arrays.copyOfRange(content, 100, content.length), Arrays.copyOfRange(got, 100, got.length));

		View finished = row(down, 0);
		assertEquals(activity.getString(R.string.file_finish), text(finished, R.id.downpos));
		// Pressing a finished row fetches from the start again, so the file then equals content in
		// full, zeros replaced.
		press(finished);
		AppHost.waitFor(() -> task.status.get() == 163);
		// The source in the share is untouched by either run.
		assertTrue(new File(share, "big.bin").exists());
		assertArrayEquals(content, Files.readAllBytes(file.toPath()));
	}

	private static void longPressAndChoose(DownloadFragment down, int item, int what) throws Exception {
		// The row is chosen by position 0 in the long click, and the menu entry by the
		// RoboMenuItem id.
		down.listView.getOnItemLongClickListener().onItemLongClick(down.listView, null, 0, 0);
		down.onContextItemSelected(new RoboMenuItem(item));
		// the handler's confirm dialog blocks, so its message is handled on a thread of its own
		assertTrue(down.messageHandler.hasMessages(what));
		// Removing the queued copy keeps the main looper from handling the same message a second
		// time after this thread does.
		down.messageHandler.removeMessages(what);
		AppHost.answer(() -> down.messageHandler.handleMessage(Message.obtain(down.messageHandler, what)),
				AlertDialog.BUTTON_POSITIVE, null);
	}

	@Test
	public void recordsSurviveARestartAndLongPressDeletesThemOrThemAndTheirFiles() throws Exception {
		shareFile("a.bin", 1000);
		shareFile("b.bin", 2000);
		DownloadTask a = download("a.bin", 1000);
		AppHost.waitFor(() -> a.status.get() == 163);
		DownloadTask b = download("b.bin", 2000);
		AppHost.waitFor(() -> b.status.get() == 163);
		DownloadFragment down = downloadsTab();
		row(down, 0);
		row(down, 1);

		// After a restart the list is rebuilt from the downlist table: both tasks are back, newest
		// first, with the finished status kept.
		AppHost.stop();
		activity = AppHost.start("127.0.0.1", root).get();
		assertEquals(2, CacheUtil.downloads.size());
		assertEquals("b.bin", CacheUtil.downloads.get(0).title);
		assertEquals(163, CacheUtil.downloads.get(1).status.get());
		DownloadFragment restarted = downloadsTab();
		assertEquals(activity.getString(R.string.file_finish), text(row(restarted, 1), R.id.downpos));

		// A stray partial file is written to show that this deletion also removes the "!" file.
		Files.write(new File(root, "b.bin!").toPath(), new byte[1]);
		// Entry 1 / message 183 removes the record, its row and both local files while keeping the
		// shared source. Entry 0 / message 182 below removes only the record and row (a.bin
		// stays).
		longPressAndChoose(restarted, 1, 183);
		assertFalse(new File(root, "b.bin").exists() || new File(root, "b.bin!").exists());
		assertTrue(new File(share, "b.bin").exists());
		assertEquals(1, CacheUtil.downloads.size());
		assertEquals(1, restarted.items.size());
		assertEquals(0, AppHost.count("select count(*) from downlist where name = 'b.bin'"));

		longPressAndChoose(restarted, 0, 182);
		assertTrue(new File(root, "a.bin").exists());
		assertTrue(CacheUtil.downloads.isEmpty() && restarted.items.isEmpty());
		assertEquals(0, AppHost.count("select count(*) from downlist"));
	}
}
