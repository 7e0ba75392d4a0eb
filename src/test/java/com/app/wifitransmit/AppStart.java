/*
 * Runs the app against the chosen wifi address and storage folder for the set number of seconds.
 * It pumps the host in slices of at most 5 s and prints the device list after each slice, then
 * stops the host.
 */
package com.app.wifitransmit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * The app's start under Robolectric, its host here (left out of the plain test run). Settings:
 * -Dwifi.address (default 127.0.0.1), -Dstorage.dir (the external storage folder) and
 * -Drun.seconds (how long it runs). Every 5 s it prints what the Devices tab shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void run() throws Exception {
		String address = System.getProperty("wifi.address", "127.0.0.1");
		File storage = new File(System.getProperty("storage.dir", "target/storage"));
		long seconds = Long.parseLong(System.getProperty("run.seconds", "60"));
		MainActivity activity = AppHost.start(address, storage).visible().get();
		long end = AppHost.realMillis() + seconds * 1000L;
		while (AppHost.realMillis() < end) {
			// The last slice is cut to the time left, so the loop ends close to the deadline.
			AppHost.pump(Math.min(5000L, end - AppHost.realMillis()));
			System.out.println("[Devices]\n" + AppHost.devices(activity));
		}
		AppHost.stop();
	}
}
