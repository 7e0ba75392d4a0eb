/*
 * Holds the static state that every thread shares: the download list, the last listing, the
 * devices heard, the packet queues, and the shares with their password hashes. Outgoing packets
 * are appended to outbox by queueOutgoing. Requests that wait for an answer sit in inFlight until
 * CacheManager removes them. serialize and parsePacket are the two ends of the wire format, which
 * is a length prefix followed by fixed fields and the payload. The remaining methods show sizes,
 * hash passwords, sort listings and delete files.
 */
package com.app.transfer;

import com.app.storage.TransferDatabase;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Process-wide state shared by the screens and the transfer threads, and the wire helpers.
 */
public class CacheUtil {
	public static CacheManager manager;
	public static TransferDatabase dataStore;
	/** Download tasks, newest first. */
	public static Vector<DownloadTask> downloads = new Vector<DownloadTask>();
	/** Path -> size of the listing last received; -1 marks a folder. */
	public static Map<String, Long> fileSizes = Collections.synchronizedMap(new LinkedHashMap<String, Long>());
	/** IP -> name of each device heard. */
	public static Map<String, TimedName> sessions = Collections.synchronizedMap(new LinkedHashMap<String, TimedName>());
	/**
	 * Requests waiting for an answer; CacheManager removes the type 103 entries for a device when
	 * that device replies.
	 */
	public static Vector<Packet> inFlight = new Vector<Packet>();
	/**
	 * Packets waiting to be sent, kept in the order they were queued.
	 */
	public static Vector<Packet> outbox = new Vector<Packet>();
	/** Shared folder paths. */
	public static Vector<String> sharedPaths = new Vector<String>();
	/** Share path -> record holding the MD5 of its password. */
	public static Map<String, TransferInfo> sharePasswords = Collections.synchronizedMap(new HashMap<String, TransferInfo>());
	/** True while the device browser is at its top. */
	public static AtomicBoolean remoteAtTop = new AtomicBoolean(true);
	/** True while the local browser is at its top. */
	public static AtomicBoolean localAtTop = new AtomicBoolean(true);
	/** True once the services were started in this process. */
	public static boolean started = false;
	/**
	 * Set through CacheManager.setRootPath; the local browser compares its path against this value
	 * to know it is at the top.
	 */
	public static String rootPath;
	/** IP of the device being browsed. */
	public static String browsedHost = "";

	/** A 4-byte big-endian length N, then the N bytes of every wire field. */
	public static byte[] serialize(Packet pkt) {
		// Fields are written in this order: int version, short type, short command, boolean
		// broadcast, long length, long position, UTF address, int data length, data. The data
		// length comes from data itself, not from pkt.dataLength. A null address is sent as an
		// empty string.
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		DataOutputStream output = new DataOutputStream(body);
		int dataLength = pkt.data == null ? 0 : pkt.data.length;
		try {
			output.writeInt(pkt.version);
			output.writeShort(pkt.type);
			output.writeShort(pkt.command);
			output.writeBoolean(pkt.broadcast);
			output.writeLong(pkt.length);
			output.writeLong(pkt.position);
			output.writeUTF(pkt.address == null ? "" : pkt.address);
			output.writeInt(dataLength);
			if (dataLength > 0) {
				output.write(pkt.data);
			}
			output.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		byte[] fields = body.toByteArray();
		byte[] result = new byte[4 + fields.length];
		// The prefix is big-endian: a body of 300 bytes gives 0, 0, 1, 44, which readInt turns
		// back into 300.
		result[0] = (byte) (fields.length >>> 24);
		result[1] = (byte) (fields.length >>> 16);
		result[2] = (byte) (fields.length >>> 8);
		result[3] = (byte) fields.length;
		System.arraycopy(fields, 0, result, 4, fields.length);
		return result;
	}

	/** Reads a packet from a buffer that starts with its length. */
	public static Packet parsePacket(byte[] buffer) {
		Packet pkt = new Packet();
		// The stream is limited to the length in the prefix, so bytes left in a reused buffer by
		// an earlier, longer packet are never read. A short body throws an IOException that is
		// printed, and the fields read so far are returned with the rest at their defaults.
		DataInputStream input = new DataInputStream(new ByteArrayInputStream(buffer, 4, readInt(buffer, 0)));
		try {
			pkt.version = input.readInt();
			pkt.type = input.readShort();
			pkt.command = input.readShort();
			pkt.broadcast = input.readBoolean();
			pkt.length = input.readLong();
			pkt.position = input.readLong();
			pkt.address = input.readUTF();
			pkt.dataLength = input.readInt();
			pkt.data = new byte[pkt.dataLength];
			input.readFully(pkt.data);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return pkt;
	}

	/**
	 * Masking each byte with 0xFF stops sign extension. Without the mask, a byte of 0x80 would
	 * become a negative int that spills into the higher bytes.
	 */
	public static int readInt(byte[] buffer, int offset) {
		return ((buffer[offset] & 0xFF) << 24) | ((buffer[offset + 1] & 0xFF) << 16)
				| ((buffer[offset + 2] & 0xFF) << 8) | (buffer[offset + 3] & 0xFF);
	}

	public static void queueOutgoing(Packet pkt) {
		synchronized (outbox) {
			outbox.add(pkt);
		}
	}

	/** Asks the device at ip for the listing of path ("" for its shares), with no password. */
	public static void queueCommand(short type, boolean broadcast, String ip, String path) {
		queueOutgoing(createRequest(type, broadcast, ip, path, ""));
	}

	/** Asks the device at ip for the listing of one folder, sending the password typed for it. */
	public static void requestListing(short type, String ip, String path, String password) {
		queueOutgoing(createRequest(type, true, ip, path, password));
	}

	/**
	 * Command 101 marks the packet as a request. The payload is the path and then the password,
	 * each written with writeUTF, which is what answerListing reads. timestamp records when the
	 * request was queued, and a pending request's age is measured from it.
	 */
	private static Packet createRequest(short type, boolean broadcast, String ip, String path, String password) {
		Packet pkt = new Packet();
		pkt.version = 1;
		pkt.type = type;
		pkt.command = 101;
		pkt.broadcast = broadcast;
		pkt.address = ip;
		ByteArrayOutputStream bytesOutput = new ByteArrayOutputStream();
		DataOutputStream dataOutput = new DataOutputStream(bytesOutput);
		try {
			dataOutput.writeUTF(path);
			dataOutput.writeUTF(password);
		} catch (IOException e) {
			e.printStackTrace();
		}
		pkt.data = bytesOutput.toByteArray();
		pkt.dataLength = pkt.data.length;
		pkt.timestamp = System.currentTimeMillis();
		return pkt;
	}

	/**
	 * Uses binary units with two decimals, and Locale.US so the separator is always a dot: 1536
	 * gives 1.50KB. Values under 1024, including the -1 that marks a folder, print as plain bytes,
	 * such as -1B.
	 */
	public static String formatSize(long size) {
		if (size < 1024L) {
			return size + "B";
		}
		if (size < 1024L * 1024L) {
			return String.format(Locale.US, "%.2fKB", size / 1024.0);
		}
		if (size < 1024L * 1024L * 1024L) {
			return String.format(Locale.US, "%.2fMB", size / (1024.0 * 1024.0));
		}
		return String.format(Locale.US, "%.2fGB", size / (1024.0 * 1024.0 * 1024.0));
	}

	/** Lower-case hex MD5 of the UTF-8 bytes of text. */
	public static String md5(String text) {
		try {
			// Every Java platform must provide MD5, so this exception is only rethrown as
			// unchecked.
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xFF));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Folders before files, then by name regardless of case. */
	public static int compareByType(File file1, File file2) {
		if (file1.isDirectory() != file2.isDirectory()) {
			return file1.isDirectory() ? -1 : 1;
		}
		// Two names that differ only in case compare equal, and Arrays.sort on objects keeps their
		// original order.
		return file1.getName().compareToIgnoreCase(file2.getName());
	}

	/** Deletes a file, or a folder with all it holds (links are removed, not followed). */
	public static boolean deletePath(String path) {
		File file = new File(path);
		// A link's target is never listed, so only the link itself is deleted. A plain file also
		// yields null children.
		File[] children = Files.isSymbolicLink(file.toPath()) ? null : file.listFiles();
		if (children != null) {
			for (File child : children) {
				deletePath(child.getPath());
			}
		}
		// Children are deleted first so the folder is empty by the time it is deleted. The return
		// value covers only this path, so a child that could not be removed shows up as this
		// delete failing.
		return file.delete();
	}
}
