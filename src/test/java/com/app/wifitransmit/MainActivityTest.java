/*
 * Checks MainActivity under Robolectric through the host. Each test starts it with a loopback or
 * unset address and a storage folder, and tearDown stops the host before the next test starts. The
 * tests cover the tab set and device list at start, waiting for a wifi address and the three
 * entries of the menu-key dialog. They also cover the exit confirmation asked from every tab and
 * the selected tab surviving a recreate.
 */
package com.app.wifitransmit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Build;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.DatagramSocket;
import java.security.Permission;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@After
	public void tearDown() throws Exception {
		AppHost.stop();
	}

	@Test
	public void startListsThisDevice() throws Exception {
		MainActivity activity = AppHost.start("127.0.0.1", new File("target/storage")).get();
		for (String tag : new String[] { "client", "path", "share", "down" }) {
			assertTrue(tag, shadowOf(activity.tabHost).getSpecByTag(tag) != null);
		}
		// Advancing 1.5 s lets the device list fill. The expected text is this device's model and
		// address, then the count line.
		AppHost.pump(1500);
		assertEquals(Build.MODEL + " 127.0.0.1\n1台", AppHost.devices(activity));
		assertEquals(1, activity.adLayout.getChildCount());
		// Start must leave the calling thread at default priority.
		assertEquals(Process.THREAD_PRIORITY_DEFAULT, Process.getThreadPriority(Process.myTid()));
	}

	@Test
	public void startWaitsUntilWifiHasAnAddress() throws Exception {
		MainActivity activity = AppHost.start("0.0.0.0", new File("target/storage")).get();
		AppHost.pump(1500);
		assertFalse(AppHost.devices(activity).contains(Build.MODEL));
		AppHost.connect("127.0.0.1");
		// Ten idle seconds let the main looper run its retries. waitFor then covers list updates
		// made from other threads.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		AppHost.waitFor(() -> AppHost.devices(activity).equals(Build.MODEL + " 127.0.0.1\n1台"));
	}

	private static void pressMenuKey(MainActivity activity) {
		View decor = activity.getWindow().getDecorView();
		decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		// Both down and up are sent, because the menu opens on a complete key press.
		decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		assertTrue(activity.menuDialog.isShowing());
	}

	@Test
	public void menuKeyOpensFeedbackAboutAndExit() throws Exception {
		MainActivity activity = AppHost.start("127.0.0.1", new File("target/storage")).get();
		pressMenuKey(activity);
		assertEquals(3, activity.gridView.getAdapter().getCount());
		activity.gridView.performItemClick(null, 0, 0);
		// Choosing an entry closes the dialog first. The feedback entry then only shows a toast.
		assertFalse(activity.menuDialog.isShowing());
		assertEquals("意见反馈服务不可用", ShadowToast.getTextOfLatestToast());
		pressMenuKey(activity);
		activity.gridView.performItemClick(null, 1, 0);
		assertEquals(AboutActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		pressMenuKey(activity);
		activity.gridView.performItemClick(null, 2, 0);
		assertEquals("确定要退出吗?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	private static AlertDialog backAsksToExit(MainActivity activity) {
		activity.onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("确定要退出吗?", shadowOf(dialog).getMessage().toString());
		return dialog;
	}

	@Test
	public void backAtTheTopAsksToExitAndYesStopsTheServices() throws Exception {
		MainActivity activity = AppHost.start("127.0.0.1", new File("target/storage")).get();
		AlertDialog stay = backAsksToExit(activity);
		stay.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// The pump lets the dismissal and any queued work run before the activity is checked to be
		// still open.
		AppHost.pump(100);
		assertFalse(stay.isShowing() || activity.isFinishing());
		activity.tabHost.setCurrentTabByTag("path");
		backAsksToExit(activity).dismiss();
		activity.tabHost.setCurrentTabByTag("share");
		backAsksToExit(activity).dismiss();
		activity.tabHost.setCurrentTabByTag("down");
		AlertDialog leave = backAsksToExit(activity);

		// the process would end here: a security manager turns System.exit into an exception
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission permission) {
			}

			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			leave.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// The exit runs from queued main-looper work, so the click alone does not reach it.
			shadowOf(Looper.getMainLooper()).idle();
			fail("no exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			// The security manager is removed even on failure, so later tests run without it.
			System.setSecurityManager(null);
		}
		assertTrue(activity.isFinishing());
		Thread.sleep(200);
		// Binding UDP 9098 succeeds only once the services have closed their socket. The 200 ms
		// sleep gives them time, and a port still held throws and fails the test.
		new DatagramSocket(9098).close();
	}

	@Test
	public void recreatedActivityShowsTheSelectedTab() throws Exception {
		ActivityController<MainActivity> controller = AppHost.start("127.0.0.1", new File("target/storage"));
		controller.get().tabHost.setCurrentTabByTag("share");
		// recreate() builds a new instance. The selected tab and its fragment, attached with a
		// view, must come back.
		MainActivity again = controller.recreate().get();
		assertEquals("share", again.tabHost.getCurrentTabTag());
		android.support.v4.app.Fragment shown = again.getSupportFragmentManager().findFragmentByTag("share");
		assertTrue(shown.isAdded() && !shown.isDetached() && shown.getView() != null);
	}
}
