package com.app.wifitransmit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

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
		AppHost.pump(1500);
		assertEquals(Build.MODEL + " 127.0.0.1\n1台", AppHost.devices(activity));
	}
}
