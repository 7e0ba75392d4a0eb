/*
 * Runs one app copy that discovers and serves itself over loopback, so every client request here
 * reaches its own server. setUp creates root/music with sub/deep and a 3000-byte a.txt and shares
 * nothing yet. It waits until the device list holds this single device. The tests cover device
 * expiry, browsing, and password prompts carried as broadcasts with ACTION. They also cover
 * downloads through the folder picker with their duplicate, escape and overwrite checks, and the
 * server's offset and share-boundary rules. rows() renders the client listing as title plus size
 * text.
 */
package com.app.wifitransmit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Process;

import com.app.transfer.CacheUtil;
import com.app.transfer.DownloadClient;
import com.app.transfer.DownloadTask;
import com.app.transfer.Packet;
import com.app.transfer.TimedName;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;

/** Devices, browsing, password shares, downloads and serving, on one copy that hears itself. */
@RunWith(RobolectricTestRunner.class)
public class TransferJobsTest {
	/**
	 * lastBroadcast filters on this action together with the Cmd extra.
	 */
	private static final String ACTION = "com.app.wifitransmit.ClientActivity";

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private File root;
	private File share;
	private MainActivity activity;
	private ClientFragment client;

	@Before
	public void setUp() throws Exception {
		root = temp.newFolder("sdcard");
		share = new File(root, "music");
		new File(share, "sub/deep").mkdirs();
		Files.write(new File(share, "a.txt").toPath(), new byte[3000]);
		activity = AppHost.start("127.0.0.1", root).get();
		client = (ClientFragment) activity.getSupportFragmentManager().findFragmentByTag("client");
		// The list fills from another thread, so waitFor polls until this device is its only
		// entry.
		AppHost.waitFor(() -> client.clientItems.size() == 1);
	}

	@After
	public void tearDown() throws Exception {
		AppHost.stop();
	}

	private List<String> rows() {
		List<String> rows = new ArrayList<String>();
		for (Object item : client.dirItems) {
			rows.add(((Map<?, ?>) item).get("ItemTitle") + " " + ((Map<?, ?>) item).get("ItemText"));
		}
		return rows;
	}

	private void openShare() throws Exception {
		// Sharing straight through CacheUtil skips the settings tab. Clicking the device then
		// lists its shares.
		CacheUtil.sharedPaths.add(share.getPath());
		AppHost.click(client.clientList, 0);
		AppHost.waitFor(() -> rows().equals(Arrays.asList("music 文件夹")));
	}

	@Test
	public void deviceNotHeardForTenSecondsLeavesTheList() throws Exception {
		TimedName other = new TimedName();
		other.name = "other";
		// A session is planted for a fake address, so the list shows two devices.
		CacheUtil.sessions.put("10.1.2.3", other);
		String self = android.os.Build.MODEL + " 127.0.0.1\n";
		AppHost.waitFor(() -> AppHost.devices(activity).equals(self + "other 10.1.2.3\n2台"));
		// Moving createdTime back 11 s puts it past the 10 s limit, so the next sweep drops that
		// device.
		other.createdTime -= 11000L;
		AppHost.waitFor(() -> AppHost.devices(activity).equals(self + "1台"));
	}

	@Test
	public void browseSharesFoldersHomeBackAndBackKey() throws Exception {
		openShare();
		// 3000 bytes shows as 2.93KB: 3000 / 1024 = 2.9297, rounded to two places.
		List<String> music = Arrays.asList("sub 文件夹", "a.txt 2.93KB");
		AppHost.click(client.dirList, 0);
		AppHost.waitFor(() -> rows().equals(music));
		assertEquals("/music", client.pathText.getText().toString());
		AppHost.click(client.dirList, 0);
		AppHost.waitFor(() -> rows().equals(Arrays.asList("deep 文件夹")));
		client.backButton.performClick();
		AppHost.waitFor(() -> rows().equals(music));
		AppHost.click(client.dirList, 0);
		AppHost.waitFor(() -> rows().equals(Arrays.asList("deep 文件夹")));
		activity.onBackPressed();
		AppHost.waitFor(() -> rows().equals(music));
		client.homeButton.performClick();
		AppHost.waitFor(() -> rows().equals(Arrays.asList("music 文件夹")));
		// a path outside every share lists nothing
		CacheUtil.requestListing((short) 103, "127.0.0.1", root.getPath(), "");
		AppHost.waitFor(() -> rows().isEmpty());
	}

	private Intent lastBroadcast(int from, short command) {
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// The scan goes backward from the newest broadcast down to index from, so only broadcasts
		// sent after the caller's snapshot count.
		for (int i = sent.size() - 1; i >= from; i--) {
			if (ACTION.equals(sent.get(i).getAction()) && sent.get(i).getShortExtra("Cmd", (short) 0) == command) {
				return sent.get(i);
			}
		}
		return null;
	}

	@Test
	public void passwordShareAsksUntilTheRightPassword() throws Exception {
		activity.tabHost.setCurrentTabByTag("path");
		PathFragment path = (PathFragment) activity.getSupportFragmentManager().findFragmentByTag("path");
		// The password is set through the share dialog, answered with "secret".
		AppHost.answer(() -> path.shareDirectory(share.getPath(), true), AlertDialog.BUTTON_POSITIVE, "secret");
		assertEquals(CacheUtil.md5("secret"), CacheUtil.sharePasswords.get(share.getPath()).passwordMd5);
		activity.tabHost.setCurrentTabByTag("client");
		AppHost.click(client.clientList, 0);
		AppHost.waitFor(() -> rows().equals(Arrays.asList("music 文件夹")));

		// the dialogs block, so this test hands the receiver its broadcasts on a thread of their own
		BroadcastReceiver receiver = null;
		for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			if (wrapper.intentFilter.hasAction(ACTION)) {
				receiver = wrapper.broadcastReceiver;
			}
		}
		BroadcastReceiver commands = receiver;
		// With the real receiver unregistered, broadcasts only pile up in the shadow's list. The
		// test then calls onReceive itself inside answer, since the password dialog blocks.
		activity.unregisterReceiver(commands);
		int sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size();
		AppHost.click(client.dirList, 0);
		// Opening the password share brings a 149 broadcast carrying the share's path.
		AppHost.waitFor(() -> lastBroadcast(sent, (short) 149) != null);
		Intent ask = lastBroadcast(sent, (short) 149);
		assertEquals(share.getPath(), ask.getStringExtra("path"));

		AppHost.answer(() -> commands.onReceive(activity, ask), AlertDialog.BUTTON_POSITIVE, "");
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		AppHost.pump(500);
		// An empty password sends nothing: after 500 ms outbox and inFlight are both still empty.
		assertTrue(CacheUtil.outbox.isEmpty() && CacheUtil.inFlight.isEmpty());

		int wrong = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size();
		AppHost.answer(() -> commands.onReceive(activity, ask), AlertDialog.BUTTON_POSITIVE, "wrong");
		// A wrong password is met with another 149, so the prompt comes again.
		AppHost.waitFor(() -> lastBroadcast(wrong, (short) 149) != null);

		int right = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size();
		AppHost.answer(() -> commands.onReceive(activity, ask), AlertDialog.BUTTON_POSITIVE, "secret");
		AppHost.waitFor(() -> lastBroadcast(right, (short) 103) != null);
		// The right password brings a 103 with the listing and no further 149. The test delivers
		// that broadcast itself because the receiver is unregistered.
		assertNull(lastBroadcast(right, (short) 149));
		commands.onReceive(activity, lastBroadcast(right, (short) 103));
		assertEquals(Arrays.asList("sub 文件夹", "a.txt 2.93KB"), rows());
	}

	private byte[] shareFile(String name, int size) throws Exception {
		byte[] content = new byte[size];
		// Seeding with the size gives the same contents on every run.
		new Random(size).nextBytes(content);
		Files.write(new File(share, name).toPath(), content);
		return content;
	}

	/** Opens the share, presses the download button of name and gives back the picker's intent. */
	private Intent pressDownload(String name) throws Exception {
		openShare();
		AppHost.click(client.dirList, 0);
		// 20000 bytes shows as 19.53KB: 20000 / 1024 = 19.53.
		AppHost.waitFor(() -> rows().contains(name + " 19.53KB"));
		int index = rows().indexOf(name + " 19.53KB");
		client.dirAdapter.getView(index, null, client.dirList).findViewById(R.id.downid).performClick();
		// The download button starts the folder picker for a result, and that intent is what
		// SelectActivity is built with.
		return shadowOf(activity).getNextStartedActivityForResult().intent;
	}

	@Test
	public void downloadArrivesWholeInTheChosenFolder() throws Exception {
		byte[] content = shareFile("big.bin", 20000);
		File target = new File(root, "down");
		target.mkdirs();
		Intent pick = pressDownload("big.bin");
		SelectActivity select = Robolectric.buildActivity(SelectActivity.class, pick).setup().get();
		for (int i = 0; i < select.items.size(); i++) {
			if ("down".equals(((Map<?, ?>) select.items.get(i)).get("ItemTitle"))) {
				AppHost.click(select.listView, i);
				break;
			}
		}
		select.beginButton.performClick();
		assertTrue(select.isFinishing());
		// The picker's result is handed back to the activity by hand, since nothing else routes it
		// here.
		shadowOf(activity).receiveResult(pick, 0, shadowOf(select).getResultIntent());

		File file = new File(target, "big.bin");
		AppHost.waitFor(() -> CacheUtil.downloads.get(0).status.get() == 163);
		assertArrayEquals(content, Files.readAllBytes(file.toPath()));
		// The "!" partial file is gone once the transfer has completed.
		assertFalse(new File(target, "big.bin!").exists());
		activity.tabHost.setCurrentTabByTag("down");
		DownloadFragment down = (DownloadFragment) activity.getSupportFragmentManager().findFragmentByTag("down");
		AppHost.pump(100);
		android.widget.TextView state = (android.widget.TextView) down.adapter.getView(0, null, down.listView)
				.findViewById(R.id.downpos);
		assertEquals(activity.getString(R.string.file_finish), state.getText().toString());
		assertEquals(Process.THREAD_PRIORITY_DEFAULT, Process.getThreadPriority(Process.myTid()));
	}

	@Test
	public void downloadRefusesDuplicatesEscapesAndAsksBeforeOverwriting() throws Exception {
		byte[] content = shareFile("big.bin", 20000);
		Intent pick = pressDownload("big.bin");
		Intent result = new Intent(pick).putExtra("down", root.getPath());
		File file = new File(root, "big.bin");
		// A 1-byte file already sits at the target, so each result below asks before overwriting.
		Files.write(file.toPath(), new byte[] { 1 });

		// A negative answer shows the cancel toast with the title and queues no task.
		AppHost.answer(() -> activity.onActivityResult(0, 0, result), AlertDialog.BUTTON_NEGATIVE, null);
		assertEquals("big.bin取消下载", ShadowToast.getTextOfLatestToast());
		assertTrue(CacheUtil.downloads.isEmpty());

		AppHost.answer(() -> activity.onActivityResult(0, 0, result), AlertDialog.BUTTON_POSITIVE, null);
		AppHost.waitFor(() -> CacheUtil.downloads.get(0).status.get() == 163);
		assertArrayEquals(content, Files.readAllBytes(file.toPath()));

		// Draining the earlier started intents lets the null check below see only what the next
		// press starts.
		while (shadowOf(activity).getNextStartedActivityForResult() != null) {
			// what started before this press
		}
		int index = rows().indexOf("big.bin 19.53KB");
		client.dirAdapter.getView(index, null, client.dirList).findViewById(R.id.downid).performClick();
		// A file already in the download list gets a toast, and the picker does not open.
		assertEquals("该文件已经在下载列表中", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivityForResult());

		// A title with "../" is refused without a dialog, so the list stays at one task.
		activity.onActivityResult(0, 0, new Intent(result).putExtra("title", "../escape.bin"));
		assertEquals("../escape.bin取消下载", ShadowToast.getTextOfLatestToast());
		assertEquals(1, CacheUtil.downloads.size());
	}

	@Test
	public void serverSendsOnlySharedFilesFromTheOffsetAskedFor() throws Exception {
		byte[] content = shareFile("big.bin", 20000);
		CacheUtil.sharedPaths.add(share.getPath());
		File local = new File(root, "resumed.bin");
		// The partial holds 10000 zero bytes and bytesDone is 10000, so the request starts at
		// offset 10000. The first half stays zeros and the second half must equal
		// content[10000..20000).
		Files.write(new File(root, "resumed.bin!").toPath(), new byte[10000]);
		DownloadTask task = new DownloadTask();
		task.ownerIp = "127.0.0.1";
		task.filePath = new File(share, "big.bin").getPath();
		task.localPath = local.getPath();
		task.bytesDone = 10000;
		task.totalBytes = 20000;
		task.status.set(160);
		// run() is called on the test thread, so the transfer has ended when it returns.
		new DownloadClient(task, CacheUtil.manager).run();
		assertEquals(163, task.status.get());
		byte[] got = Files.readAllBytes(local.toPath());
		assertArrayEquals(new byte[10000], Arrays.copyOf(got, 10000));
		assertArrayEquals(Arrays.copyOfRange(content, 10000, 20000), Arrays.copyOfRange(got, 10000, 20000));

		Files.write(new File(root, "private.bin").toPath(), content);
		// The path climbs out of the share through "..", so the server refuses it: the status ends
		// at 165 and no local file is created.
		task.filePath = new File(share, "../private.bin").getPath();
		task.localPath = new File(root, "stolen.bin").getPath();
		task.bytesDone = 0;
		task.status.set(160);
		new DownloadClient(task, CacheUtil.manager).run();
		assertEquals(165, task.status.get());
		assertFalse(new File(root, "stolen.bin").exists());

		// a request too long for the buffer, one cut short and one with no path are closed at once
		byte[][] unreadable = { { 0, 0, 0x50, 0 }, Arrays.copyOf(new byte[] { 0, 0, 0, 100 }, 14),
				CacheUtil.serialize(new Packet()) };
		for (byte[] request : unreadable) {
			// Each bad request gets its own connection to the server on 9099.
			try (Socket socket = new Socket("127.0.0.1", 9099)) {
				socket.setSoTimeout(5000);
				socket.getOutputStream().write(request);
				// Shutting the output marks the end of the request, so the server cannot wait for
				// more bytes.
				socket.shutdownOutput();
				// A read of -1 means the server closed without replying. The 5 s timeout turns a
				// server that hangs into a failure instead of a stuck test.
				assertEquals(-1, socket.getInputStream().read());
			}
		}
	}
}
