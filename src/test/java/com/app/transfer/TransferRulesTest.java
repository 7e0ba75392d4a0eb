/*
 * Unit tests of the transfer rules that need no screen: the packet format, hashing, size text,
 * listing order, a download cut short, and how the QueueWatcher handles unanswered requests. The
 * thread tests drive the real QueueWatcher and DownloadClient with a Recorder as their listener,
 * then check the shared CacheUtil queues.
 */
package com.app.transfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class TransferRulesTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@After
	public void tearDown() {
		// These collections are static and outlive each test, so they are emptied to keep one
		// test's packets out of the next.
		CacheUtil.sessions.clear();
		CacheUtil.inFlight.clear();
		CacheUtil.outbox.clear();
	}

	@Test
	public void packetWithAFullChunkSurvivesTheWire() throws Exception {
		byte[] chunk = new byte[8192];
		new Random(1).nextBytes(chunk);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream data = new DataOutputStream(bytes);
		// A path with a non-ASCII character checks that the payload survives when its byte length
		// differs from its character count.
		data.writeUTF("/sdcard/music/歌.mp3");
		data.writeInt(chunk.length);
		data.write(chunk);
		Packet pkt = new Packet();
		pkt.version = 1;
		pkt.type = 163;
		pkt.command = 102;
		pkt.broadcast = true;
		pkt.length = 81920L;
		pkt.position = 90000L;
		pkt.address = "192.168.1.20";
		pkt.data = bytes.toByteArray();
		pkt.dataLength = pkt.data.length;

		byte[] wire = CacheUtil.serialize(pkt);
		assertEquals(wire.length - 4, CacheUtil.readInt(wire, 0));
		// The receiving buffer is larger than the wire bytes, as the UDP receiver's buffer is, so
		// parsePacket must stop at the prefix length.
		byte[] buffer = new byte[16 * 1024];
		System.arraycopy(wire, 0, buffer, 0, wire.length);
		Packet read = CacheUtil.parsePacket(buffer);
		assertEquals(1, read.version);
		assertEquals(163, read.type);
		assertEquals(102, read.command);
		assertTrue(read.broadcast);
		assertEquals(81920L, read.length);
		assertEquals(90000L, read.position);
		assertEquals("192.168.1.20", read.address);
		assertEquals(pkt.dataLength, read.dataLength);
		assertArrayEquals(pkt.data, read.data);
	}

	@Test
	public void md5IsLowerCaseHex() {
		// A fixed input with a known digest; uppercase or unpadded hex would not match.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", CacheUtil.md5("abc"));
	}

	@Test
	public void formatSizePicksTheUnit() {
		assertEquals("1023B", CacheUtil.formatSize(1023L));
		// 1536 / 1024 = 1.5, which is shown with two decimals.
		assertEquals("1.50KB", CacheUtil.formatSize(1536L));
		assertEquals("2.00MB", CacheUtil.formatSize(2L * 1024 * 1024));
		assertEquals("3.00GB", CacheUtil.formatSize(3L * 1024 * 1024 * 1024));
	}

	@Test
	public void compareByTypePutsFoldersFirstThenNames() throws Exception {
		File folder = temp.newFolder("zeta");
		File file = temp.newFile("alpha.txt");
		File other = temp.newFile("Beta.txt");
		// The folder zeta sorts before the file alpha.txt despite its name. alpha.txt sorting
		// before Beta.txt shows that case is ignored, since a plain compareTo puts B before a.
		assertTrue(CacheUtil.compareByType(folder, file) < 0);
		assertTrue(CacheUtil.compareByType(file, folder) > 0);
		assertTrue(CacheUtil.compareByType(file, other) < 0);
	}

	private static class Recorder implements TransferListener {
		final List<Short> codes = new ArrayList<Short>();
		/**
		 * Volatile because the watcher thread sets it while the test thread polls it.
		 */
		volatile boolean ticked;

		public void onPacketReceived(Packet pkt) {
		}

		public void onPacketSent(Packet pkt) {
		}

		public void onStatusChange(short eventType, Object eventValue) {
		}

		public void onTick(Object value) {
			ticked = true;
		}

		public void onPacketStatus(short eventType, Packet pkt) {
			codes.add(eventType);
		}

		public void sendPacket(Packet pkt) {
		}
	}

	/** Runs one QueueWatcher tick with request first in inFlight. */
	private static Recorder tick(Packet request) throws Exception {
		// Added before the watcher starts, so its first tick already sees the request.
		CacheUtil.inFlight.add(request);
		Recorder recorder = new Recorder();
		QueueWatcher watcher = new QueueWatcher(recorder);
		watcher.start();
		while (!recorder.ticked) {
			Thread.sleep(10);
		}
		watcher.requestStop();
		return recorder;
	}

	/** A listing request to ip, sent long ago and already resent that many times. */
	private static Packet request(String ip, int resent) {
		CacheUtil.queueCommand((short) 103, true, ip, "");
		// queueCommand only appends to outbox, so the built packet is taken back from there.
		Packet pkt = CacheUtil.outbox.remove(0);
		// A timestamp of 0 makes the request look long overdue, so the first tick acts on it.
		pkt.timestamp = 0L;
		pkt.resendCount = resent;
		return pkt;
	}

	@Test
	public void downloadCutShortIsNeitherWrittenNorFinished() throws Exception {
		DownloadTask task = new DownloadTask();
		task.ownerIp = "127.0.0.1";
		task.filePath = "/shared/a.bin";
		task.localPath = new File(temp.getRoot(), "a.bin").getPath();
		task.totalBytes = 100L;
		task.status.set(160);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream data = new DataOutputStream(bytes);
		data.writeUTF(task.filePath);
		data.writeInt(100);
		data.write(new byte[100]);
		Packet last = new Packet();
		last.type = 163;
		last.data = bytes.toByteArray();
		byte[] wire = CacheUtil.serialize(last);
		try (ServerSocket server = new ServerSocket(9099)) {
			DownloadClient client = new DownloadClient(task, new Recorder());
			client.start();
			try (Socket peer = server.accept()) {
				// Sends all but the last 50 bytes and then closes, so the client meets the end of
				// the stream inside a packet.
				peer.getOutputStream().write(wire, 0, wire.length - 50);
			}
			client.join(10000L);
		}
		// A packet cut short must end as failed (165), not finished, and must leave no partial
		// file behind.
		assertEquals(165, task.status.get());
		assertFalse(new File(task.localPath).exists());
	}

	@Test
	public void queueWatcherResendsUnansweredRequestsAndGivesUpAfterTen() throws Exception {
		// The owner must be a device that has been heard; for an unknown IP the watcher drops the
		// request silently, as the last case shows.
		CacheUtil.sessions.put("10.0.0.5", new TimedName());
		Packet pkt = request("10.0.0.5", 0);
		Recorder resent = tick(pkt);
		// On the first tick, resendCount goes from 0 to 1, the packet moves from inFlight back to
		// outbox, and status 150 is reported.
		assertEquals(1, pkt.resendCount);
		assertTrue(CacheUtil.outbox.contains(pkt) && CacheUtil.inFlight.isEmpty());
		assertEquals((Short) (short) 150, resent.codes.get(0));

		CacheUtil.outbox.clear();
		Packet last = request("10.0.0.5", 10);
		Recorder gaveUp = tick(last);
		// With 10 resends done, the request is given up: data is cleared, the packet leaves both
		// queues, and status 151 is reported.
		assertNull(last.data);
		assertTrue(CacheUtil.outbox.isEmpty() && CacheUtil.inFlight.isEmpty());
		assertEquals((Short) (short) 151, gaveUp.codes.get(0));

		Recorder dropped = tick(request("10.0.0.6", 0));
		assertTrue(CacheUtil.outbox.isEmpty() && CacheUtil.inFlight.isEmpty() && dropped.codes.isEmpty());
	}
}
