/*
 * Plays the Android host's part so the whole app can run under Robolectric. It fakes the Wi-Fi
 * address and external storage, walks from SplashActivity to MainActivity, and advances the main
 * looper in step with the wall clock so the app's real threads and its delayed messages keep pace.
 * It also answers blocking dialogs, queries the app's database and reads what the device list
 * shows. stop resets every CacheUtil static so that several tests can start the app in one JVM.
 */
package com.app.wifitransmit;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.ListView;

import com.app.transfer.CacheUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.net.InetAddress;
import java.time.Duration;
import java.time.Instant;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Does the host's part under Robolectric: gives the Wi-Fi address and the external storage folder,
 * opens the app from its launcher activity and runs the main looper in real time.
 */
public class AppHost {

	public static ActivityController<MainActivity> start(String address, File storage) throws Exception {
		// Created first, because the shadow environment is pointed at this folder as external
		// storage.
		storage.mkdirs();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
		connect(address);

		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Three seconds of looper time lets any delayed work the splash screen posted run, without
		// waiting that long in real time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// The intent the splash screen started is reused to build MainActivity, so its extras are
		// kept.
		Intent next = shadowOf(splash).getNextStartedActivity();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).create();
		// A real TabHost selects its first tab as it is added; Robolectric's shadow leaves that out.
		if (main.get().tabManager.current == null) {
			main.get().tabHost.setCurrentTab(0);
		}
		// Left resumed but not yet visible: the tests answer blocking dialogs on threads of their own,
		// and a window's views may only be touched from the main thread once they are attached.
		main.start().postCreate(null).resume();
		// Runs 200 ms of real time so work the activity started can make progress before the
		// caller looks.
		pump(200);
		return main;
	}

	/** Gives the device the Wi-Fi address; 0.0.0.0 is Wi-Fi on but not yet connected. */
	public static void connect(String address) throws Exception {
		WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
		shadowOf(wifiInfo).setInetAddress(InetAddress.getByName(address));
		Context context = RuntimeEnvironment.getApplication();
		shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);
	}

	/** Runs the main looper for millis of real time, moving its clock along with it. */
	public static void pump(long millis) throws InterruptedException {
		long end = realMillis() + millis;
		long last = realMillis();
		// Sleeps in 20 ms steps and advances the looper by the time that really passed. A step
		// that took 23 ms moves the looper's clock 23 ms, so delayed messages fire when they would
		// on a device.
		while (last < end) {
			Thread.sleep(20);
			long now = realMillis();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
			last = now;
		}
	}

	/** Wall-clock time; System.currentTimeMillis follows the looper's clock under Robolectric. */
	public static long realMillis() {
		return Instant.now().toEpochMilli();
	}

	/** Taps the row at position, as a user does. */
	public static void click(ListView list, int position) {
		// getView builds the row as the adapter would show it, and that view is passed to the
		// click, as a real tap would pass it.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
	}

	/** What the Devices tab shows: each row as "name ip", then the bottom text. */
	public static String devices(MainActivity activity) {
		ClientFragment fragment = (ClientFragment) activity.getSupportFragmentManager().findFragmentByTag("client");
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < fragment.clientList.getAdapter().getCount(); i++) {
			Map<?, ?> row = (Map<?, ?>) fragment.clientList.getAdapter().getItem(i);
			text.append(row.get("ItemTitle")).append(' ').append(row.get("ItemText")).append('\n');
		}
		return text.append(activity.bottomText.getText()).toString();
	}

	/** Runs the main looper until condition holds, for at most thirty seconds. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = realMillis() + 30000L;
		// Each check pumps 50 ms, so work posted to the main thread can progress between checks.
		while (!condition.getAsBoolean() && realMillis() < end) {
			pump(50);
		}
		// Checked once more at the end, so a condition that turned true on the last pump still
		// passes.
		assertTrue("timed out", condition.getAsBoolean());
	}

	/**
	 * Runs opener on a thread of its own with a Looper, where BlockingDialog.showAndWait can block, and
	 * answers the dialog it opens: types text (unless null) and presses button.
	 */
	public static void answer(final Runnable opener, final int button, final String text) throws Exception {
		// Carries an error out of the dialog thread, where it would otherwise be lost.
		final Throwable[] failure = new Throwable[1];
		Thread thread = new Thread(new Runnable() {
			public void run() {
				try {
					Looper.prepare();
					// Posted before opener runs, the answer waits in this thread's queue. It can
					// only run once the dialog's blocking wait drives the looper, so the dialog it
					// finds is the one opener opened.
					new Handler(Looper.myLooper()).post(new Runnable() {
						public void run() {
							if (text != null) {
								DialogHelper.input.setText(text);
							}
							((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
						}
					});
					opener.run();
				} catch (Throwable e) {
					failure[0] = e;
				}
			}
		});
		thread.start();
		thread.join(10000L);
		if (failure[0] != null) {
			throw new AssertionError(failure[0]);
		}
		// A thread still alive after ten seconds means the dialog never closed.
		assertTrue("dialog still open", !thread.isAlive());
	}

	/** The first column of the first row that sql gives from the app's database. */
	public static int count(String sql, String... args) {
		// Opens the app's database file read-only, separately from any connection the app holds.
		SQLiteDatabase database = SQLiteDatabase.openDatabase(
				RuntimeEnvironment.getApplication().getFilesDir() + "/cpwifi.db", null, SQLiteDatabase.OPEN_READONLY);
		Cursor cursor = database.rawQuery(sql, args);
		cursor.moveToFirst();
		int result = cursor.getInt(0);
		cursor.close();
		database.close();
		return result;
	}

	/** Stops the services and clears the state a process keeps, for the next start in this JVM. */
	public static void stop() throws InterruptedException {
		if (CacheUtil.manager != null) {
			CacheUtil.manager.stop();
		}
		// Gives the service threads time to see their stop flags and release ports 9098 and 9099
		// before another start binds them.
		Thread.sleep(100);
		CacheUtil.manager = null;
		// started is cleared as well, so a later start in this JVM is not taken as already done.
		CacheUtil.started = false;
		CacheUtil.downloads.clear();
		CacheUtil.fileSizes.clear();
		CacheUtil.sessions.clear();
		CacheUtil.inFlight.clear();
		CacheUtil.outbox.clear();
		CacheUtil.sharedPaths.clear();
		CacheUtil.sharePasswords.clear();
		CacheUtil.remoteAtTop.set(true);
		CacheUtil.localAtTop.set(true);
		CacheUtil.browsedHost = "";
	}
}
