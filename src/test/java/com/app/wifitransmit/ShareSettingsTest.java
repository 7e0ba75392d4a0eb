/*
 * Drives the share settings tab (PathFragment) and the share list tab on a temp storage root
 * holding docs/ (with inner/ and d.txt), pics/ and z.txt. rows() reads titles straight from the
 * fragment's entries, and shares() counts sharelist records for a path. longPressAndChoose and
 * answerQueued replay the long-press menu: the choice queues a handler message, which the test
 * removes and handles itself off the main thread because its dialog blocks. Sharing state lives in
 * static CacheUtil collections and in the sharelist table, and both are checked after each change.
 */
package com.app.wifitransmit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.app.transfer.CacheUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The share settings tab (PathFragment) and the share list tab (ShareFragment). */
@RunWith(RobolectricTestRunner.class)
public class ShareSettingsTest {
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private File root;
	private MainActivity activity;
	private PathFragment path;

	@Before
	public void setUp() throws Exception {
		root = temp.newFolder("sdcard");
		new File(root, "docs/inner").mkdirs();
		new File(root, "pics").mkdirs();
		Files.write(new File(root, "docs/d.txt").toPath(), new byte[10]);
		Files.write(new File(root, "z.txt").toPath(), new byte[10]);
		activity = AppHost.start("127.0.0.1", root).get();
		activity.tabHost.setCurrentTabByTag("path");
		path = (PathFragment) activity.getSupportFragmentManager().findFragmentByTag("path");
	}

	@After
	public void tearDown() throws Exception {
		AppHost.stop();
	}

	private List<String> rows() {
		List<String> rows = new ArrayList<String>();
		for (Object item : path.entries) {
			// Each entry is a map. Its DirItemTitle is the name shown on the row.
			rows.add((String) ((Map<?, ?>) item).get("DirItemTitle"));
		}
		return rows;
	}

	private int shares(String sharename) {
		return AppHost.count("select count(*) from sharelist where sharename = ?", sharename);
	}

	@Test
	public void browseIntoFoldersBackHomeAndBackKey() throws Exception {
		List<String> top = Arrays.asList("docs", "pics", "z.txt");
		// Folders come before files: inside docs the order is inner then d.txt, though "d" sorts
		// before "i".
		assertEquals(top, rows());
		assertEquals(root.getPath(), path.pathText.getText().toString());
		// Clicking a file (index 2, z.txt) leaves the listing as it is. Only folders are entered.
		AppHost.click(path.listView, 2);
		assertEquals(top, rows());
		AppHost.click(path.listView, 0);
		assertEquals(Arrays.asList("inner", "d.txt"), rows());
		// localAtTop is false once inside a folder, and back, home or the back key set it true
		// again on reaching the root.
		assertFalse(CacheUtil.localAtTop.get());
		path.backButton.performClick();
		assertEquals(top, rows());
		AppHost.click(path.listView, 0);
		// The test goes two levels down, to docs/inner, so home has to jump more than one level.
		AppHost.click(path.listView, 0);
		path.homeButton.performClick();
		assertEquals(top, rows());
		assertTrue(CacheUtil.localAtTop.get());
		AppHost.click(path.listView, 0);
		// Inside a folder the back key goes up instead of asking to exit. The pump lets that
		// queued work run.
		activity.onBackPressed();
		AppHost.pump(100);
		assertEquals(top, rows());
		assertEquals(root.getPath(), path.pathText.getText().toString());
		assertTrue(CacheUtil.localAtTop.get());
	}

	@Test
	public void folderButtonSharesAndUnshares() throws Exception {
		String pics = new File(root, "pics").getPath();
		// Row 1 is pics. The first click shares it at once, with no dialog.
		Button button = (Button) path.adapter.getView(1, null, path.listView).findViewById(R.id.downid);
		assertEquals(activity.getString(R.string.share_open), button.getText().toString());
		button.performClick();
		assertTrue(CacheUtil.sharedPaths.contains(pics));
		assertEquals(1, shares(pics));
		assertEquals(activity.getString(R.string.share_close), button.getText().toString());
		// Row 2 is a file, and its button is hidden because only folders get one.
		assertEquals(View.INVISIBLE,
				path.adapter.getView(2, null, path.listView).findViewById(R.id.downid).getVisibility());

		// Unsharing asks for confirmation, hence the answered dialog.
		AppHost.answer(button::performClick, AlertDialog.BUTTON_POSITIVE, null);
		assertFalse(CacheUtil.sharedPaths.contains(pics));
		assertEquals(0, shares(pics));
		assertEquals(activity.getString(R.string.share_open), button.getText().toString());
	}

	private void longPressAndChoose(int position, int item) {
		path.listView.getOnItemLongClickListener().onItemLongClick(path.listView, null, position, 0);
		path.onContextItemSelected(new RoboMenuItem(item));
	}

	/** Handles the message the menu choice queued, on a thread of its own: its dialog blocks. */
	private void answerQueued(int what, String text) throws Exception {
		assertTrue(path.handler.hasMessages(what));
		path.handler.removeMessages(what);
		AppHost.answer(() -> path.handler.handleMessage(Message.obtain(path.handler, what)),
				AlertDialog.BUTTON_POSITIVE, text);
	}

	@Test
	public void longPressMenuSharesWithOrWithoutPasswordAndDeletes() throws Exception {
		String docs = new File(root, "docs").getPath();
		String pics = new File(root, "pics").getPath();
		// Menu entry 0 shares without a password and without a queued message.
		longPressAndChoose(0, 0);
		assertTrue(CacheUtil.sharedPaths.contains(docs));

		longPressAndChoose(1, 1);
		// An empty password is refused with a toast, and nothing is shared.
		answerQueued(180, "");
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(CacheUtil.sharedPaths.contains(pics));
		longPressAndChoose(1, 1);
		answerQueued(180, "pw");
		assertTrue(CacheUtil.sharedPaths.contains(pics));
		// Only the md5 of the password is kept, both in sharePasswords and in the sharelist row.
		assertEquals(CacheUtil.md5("pw"), CacheUtil.sharePasswords.get(pics).passwordMd5);
		assertEquals(1, AppHost.count("select count(*) from sharelist where sharename = ? and password = ?",
				pics, CacheUtil.md5("pw")));

		// unsharing drops the password record too
		Button button = (Button) path.adapter.getView(1, null, path.listView).findViewById(R.id.downid);
		AppHost.answer(button::performClick, AlertDialog.BUTTON_POSITIVE, null);
		assertFalse(CacheUtil.sharePasswords.containsKey(pics));
		assertEquals(0, shares(pics));

		// Entry 2 deletes. After z.txt goes, docs is still at index 0, and it is removed with its
		// contents, leaving only pics.
		longPressAndChoose(2, 2);
		answerQueued(181, null);
		assertFalse(new File(root, "z.txt").exists());
		longPressAndChoose(0, 2);
		answerQueued(181, null);
		assertFalse(new File(docs).exists());
		assertEquals(Arrays.asList("pics"), rows());
	}

	@Test
	public void shareListButtonCancelsAShare() throws Exception {
		String docs = new File(root, "docs").getPath();
		String pics = new File(root, "pics").getPath();
		path.adapter.getView(0, null, path.listView).findViewById(R.id.downid).performClick();
		// docs is shared before pics, and the share list keeps that order, so docs is item 0.
		path.adapter.getView(1, null, path.listView).findViewById(R.id.downid).performClick();
		activity.tabHost.setCurrentTabByTag("share");
		ShareFragment list = (ShareFragment) activity.getSupportFragmentManager().findFragmentByTag("share");
		assertEquals(2, list.items.size());
		assertEquals(docs, ((Map<?, ?>) list.items.get(0)).get("ItemTitle"));

		View first = list.adapter.getView(0, null, list.listView);
		// The negative answer keeps the share. The positive one removes it from the list,
		// sharedPaths and the table.
		AppHost.answer(first.findViewById(R.id.downid)::performClick, AlertDialog.BUTTON_NEGATIVE, null);
		assertEquals(2, list.items.size());
		AppHost.answer(first.findViewById(R.id.downid)::performClick, AlertDialog.BUTTON_POSITIVE, null);
		assertEquals(1, list.items.size());
		assertEquals(Arrays.asList(pics), CacheUtil.sharedPaths);
		assertEquals(0, shares(docs));
	}
}
