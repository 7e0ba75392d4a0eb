/*
 * Robolectric tests of the screens that need no network answer. They cover the folder picker's
 * navigation and its result, About, and whether each single-fragment activity shows its fragment.
 * They point CacheUtil.rootPath at a temporary folder and rely on AppHost.stop to reset shared
 * state after each test.
 */
package com.app.wifitransmit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Window;
import android.widget.TextView;

import com.app.transfer.CacheUtil;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** The folder picker, About and the activities that show one fragment. */
@RunWith(RobolectricTestRunner.class)
public class ActivitiesTest {
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@After
	public void tearDown() throws Exception {
		AppHost.stop();
		// rootPath is static and would otherwise leak into the next test.
		CacheUtil.rootPath = null;
	}

	/**
	 * Titles are collected as a set, so the checks do not depend on row order.
	 */
	private static Set<String> titles(SelectActivity select) {
		Set<String> titles = new HashSet<String>();
		for (Object item : select.items) {
			titles.add((String) ((Map<?, ?>) item).get("ItemTitle"));
		}
		return titles;
	}

	private static void open(SelectActivity select, String title) {
		for (int i = 0; i < select.items.size(); i++) {
			if (title.equals(((Map<?, ?>) select.items.get(i)).get("ItemTitle"))) {
				select.listView.performItemClick(null, i, 0);
				return;
			}
		}
		// Fails with the missing title as its message, so a wrong listing is easy to read from the
		// report.
		throw new AssertionError(title);
	}

	@Test
	public void folderPickerListsSubfoldersAndReturnsTheShownOne() throws Exception {
		File root = temp.newFolder("sdcard");
		// Two folders and one file are created; the picker lists only folders, so f.txt must not
		// show.
		new File(root, "a/deep").mkdirs();
		new File(root, "b").mkdirs();
		Files.write(new File(root, "f.txt").toPath(), new byte[1]);
		CacheUtil.rootPath = root.getPath();
		Intent pick = new Intent().putExtra("title", "x.bin").putExtra("path", "/owner/x.bin");
		SelectActivity select = Robolectric.buildActivity(SelectActivity.class, pick).setup().get();
		assertEquals(Set.of("a", "b"), titles(select));
		open(select, "a");
		// Below the top, the picker adds its two navigation rows, home and up, next to the
		// subfolders.
		assertEquals(Set.of("返回首页", "返回上一层", "deep"), titles(select));
		open(select, "deep");
		open(select, "返回上一层");
		// Going up from deep lands in a, and the path text shows a's full path.
		assertEquals(new File(root, "a").getPath(), select.pathText.getText().toString());
		open(select, "返回首页");
		assertEquals(Set.of("a", "b"), titles(select));
		open(select, "b");
		select.beginButton.performClick();
		assertTrue(select.isFinishing());
		Intent result = shadowOf(select).getResultIntent();
		// The result carries the folder that was shown when begin was pressed, and the title from
		// the starting intent.
		assertEquals(new File(root, "b").getPath(), result.getStringExtra("down"));
		assertEquals("x.bin", result.getStringExtra("title"));

		SelectActivity back = Robolectric.buildActivity(SelectActivity.class, pick).setup().get();
		back.backButton.performClick();
		assertTrue(back.isFinishing());
		// Leaving with back finishes the activity without a result intent.
		assertNull(shadowOf(back).getResultIntent());
		MainActivity activity = AppHost.start("127.0.0.1", root).get();
		// A cancelled pick with no data must not add a download.
		activity.onActivityResult(0, Activity.RESULT_CANCELED, null);
		assertTrue(CacheUtil.downloads.isEmpty());
	}

	@Test
	public void aboutShowsTheVersionAndHomeOrBackCloses() {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		// Both the home item and the back key must close About.
		assertEquals("版本号:V1.0", ((TextView) about.findViewById(R.id.ver)).getText().toString());
		about.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home));
		assertTrue(about.isFinishing());
		AboutActivity other = Robolectric.buildActivity(AboutActivity.class).setup().get();
		other.onBackPressed();
		assertTrue(other.isFinishing());
	}

	private static void assertShows(Class<? extends android.support.v4.app.FragmentActivity> activity,
			Class<?> fragment) {
		android.support.v4.app.FragmentActivity shown = Robolectric.buildActivity(activity).setup().get();
		android.support.v4.app.Fragment found = shown.getSupportFragmentManager().findFragmentById(android.R.id.content);
		// The fragment must sit in the content container, be added, and have built its view.
		assertTrue(fragment.isInstance(found) && found.isAdded() && found.getView() != null);
	}

	@Test
	public void oneFragmentActivitiesShowTheirFragment() throws Exception {
		CacheUtil.rootPath = temp.newFolder("sdcard").getPath();
		assertShows(ClientActivity.class, ClientFragment.class);
		assertShows(PathActivity.class, PathFragment.class);
		assertShows(ShareActivity.class, ShareFragment.class);
		assertShows(DownActivity.class, DownloadFragment.class);
	}
}
