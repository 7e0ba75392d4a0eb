/*
 * Connects the networking threads to one event listener. start builds the UDP receiver, the UDP
 * sender, the TCP server and the QueueWatcher. Each watcher tick calls onTick, which queues a
 * broadcast announce, and every datagram the receiver gets comes back through handlePacket.
 * Requests from other devices are answered by building a reply packet and appending it to
 * CacheUtil.outbox. Answers to this device's own requests overwrite CacheUtil.fileSizes or
 * CacheUtil.sessions and clear the matching entries from CacheUtil.inFlight. setAddress must be
 * called before start, because the first tick builds a broadcast address from it.
 */
package com.app.transfer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Runs the services of one copy: the UDP sender and receiver on port 9098, the TCP server on 9099
 * and the QueueWatcher. It announces this device, answers listing requests, reads their answers
 * and passes what happens to its EventListener.
 */
public class CacheManager implements TransferListener {
	private EventListener listener;
	private DownloadManager downloadManager;
	private String announceText = "";
	private String address;
	private UdpSender sender;
	private UdpReceiver receiver;
	private TransferServer server;
	private QueueWatcher watcher;

	public CacheManager(EventListener listener) {
		this.listener = listener;
		this.downloadManager = new DownloadManager(this);
	}

	public void setAnnounceText(String text) {
		announceText = text;
	}

	public void setRootPath(String path) {
		CacheUtil.rootPath = path;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void start() {
		receiver = new UdpReceiver(this);
		sender = new UdpSender(this);
		server = new TransferServer();
		watcher = new QueueWatcher(this);
		receiver.start();
		sender.start();
		server.start();
		// Its first tick announces this device at once.
		watcher.start();
	}

	/**
	 * Does nothing before start, because watcher is only set there. The watcher is stopped first,
	 * which ends the ticks that queue announces before the sockets close.
	 */
	public void stop() {
		if (watcher == null) {
			return;
		}
		watcher.requestStop();
		sender.requestStop();
		receiver.requestStop();
		server.stopServer();
		try {
			// Ends the server's wait for a connection now rather than at its next timeout.
			if (server.serverSocket != null) {
				server.serverSocket.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void startDownload(String ip, String path, String title, String localPath) {
		downloadManager.startDownload(ip, path, title, localPath);
	}

	public boolean resumeDownload(String ip, String path) {
		return downloadManager.resumeDownload(ip, path);
	}

	/** Sends the announce text to the broadcast address of this device's network. */
	void announce() {
		Packet pkt = new Packet();
		pkt.version = 1;
		pkt.type = 112;
		pkt.address = address.substring(0, address.lastIndexOf('.') + 1) + "255";
		pkt.data = writeText(announceText);
		pkt.dataLength = pkt.data.length;
		CacheUtil.queueOutgoing(pkt);
	}

	/**
	 * Reads pkt.data according to pkt.type, and from is the sender's IP. A truncated payload ends
	 * in an IOException that is printed, and the packet goes no further.
	 */
	void handlePacket(Packet pkt, String from) {
		try {
			DataInputStream input = new DataInputStream(new ByteArrayInputStream(pkt.data));
			switch (pkt.type) {
			case 112: {
				TimedName session = new TimedName();
				session.name = input.readUTF();
				// The map is keyed by sender IP, so a repeated announce from one device replaces
				// its entry and the latest name is shown.
				CacheUtil.sessions.put(from, session);
				listener.onEvent(112, 0, from, session.name);
				break;
			}
			case 103:
				// Command 101 marks a request, as CacheUtil.createRequest builds it. Any other
				// command is read as a reply in the layout answerListing writes.
				if (pkt.command == 101) {
					answerListing(input.readUTF(), input.readUTF(), from);
				} else {
					String path = input.readUTF();
					int count = input.readInt();
					// A reply settles every pending listing request to this sender, so those
					// requests are not resent.
					removeRequests(from);
					// The map is rebuilt while its lock is held, so readers that take the same
					// lock never see old and new entries mixed. Insertion order keeps the owner's
					// folders-first order.
					synchronized (CacheUtil.fileSizes) {
						CacheUtil.fileSizes.clear();
						for (int i = 0; i < count; i++) {
							CacheUtil.fileSizes.put(input.readUTF(), input.readLong());
						}
					}
					listener.onEvent(103, 0, path, from);
				}
				break;
			case 149:
				// A refusal also counts as the answer, so the request leaves inFlight.
				removeRequests(from);
				listener.onEvent(149, 0, input.readUTF(), from);
				break;
			default:
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Path "" lists every share (size -1); a path inside a share lists its files with their length
	 * and its folders with -1, or answers 149 when the share's password does not match.
	 */
	private void answerListing(String path, String password, String asker) throws IOException {
		Packet reply = new Packet();
		reply.version = 1;
		reply.type = 103;
		reply.command = 102;
		reply.address = asker;
		// Entries go to their own buffer first because the count is written ahead of them and is
		// known only after the loop.
		ByteArrayOutputStream entries = new ByteArrayOutputStream();
		DataOutputStream output = new DataOutputStream(entries);
		int count = 0;
		if (path.isEmpty()) {
			// toArray takes a snapshot, so shares added or removed meanwhile do not disturb the
			// loop. For example, shares /sd/a and /sd/b give count 2 and the pairs (/sd/a, -1) and
			// (/sd/b, -1).
			for (String share : CacheUtil.sharedPaths.toArray(new String[0])) {
				output.writeUTF(share);
				output.writeLong(-1L);
				count++;
			}
		} else {
			String share = findShare(path);
			// A share with no entry in sharePasswords has no password, so its listing is always
			// given.
			TransferInfo record = share == null ? null : CacheUtil.sharePasswords.get(share);
			// The typed password is compared by its MD5 hash with the stored hash. On a mismatch
			// the reply becomes a 149 that holds only the path, and nothing is listed.
			if (record != null && !record.passwordMd5.equals(CacheUtil.md5(password))) {
				reply.type = 149;
				reply.data = writeText(path);
				reply.dataLength = reply.data.length;
				CacheUtil.queueOutgoing(reply);
				return;
			}
			// A path outside every share, a plain file or an unreadable folder leaves files null,
			// and the reply then carries count 0.
			File[] files = share == null ? null : new File(path).listFiles();
			if (files != null) {
				Arrays.sort(files, new Comparator<File>() {
					public int compare(File file1, File file2) {
						return CacheUtil.compareByType(file1, file2);
					}
				});
				for (File file : files) {
					output.writeUTF(file.getPath());
					output.writeLong(file.isDirectory() ? -1L : file.length());
					count++;
				}
			}
		}
		// The final payload is the path, the count, and then count pairs of UTF path and long
		// size. This is the layout handlePacket reads back.
		ByteArrayOutputStream bytesOutput = new ByteArrayOutputStream();
		DataOutputStream dataOutput = new DataOutputStream(bytesOutput);
		dataOutput.writeUTF(path);
		dataOutput.writeInt(count);
		dataOutput.write(entries.toByteArray());
		reply.data = bytesOutput.toByteArray();
		reply.dataLength = reply.data.length;
		CacheUtil.queueOutgoing(reply);
	}

	/**
	 * Returns the first share in sharedPaths order that holds path, or null if none does. The loop
	 * holds the Vector's lock because a for-each over a Vector is not guarded by the Vector's own
	 * synchronized methods.
	 */
	private static String findShare(String path) {
		File file = new File(path);
		synchronized (CacheUtil.sharedPaths) {
			for (String share : CacheUtil.sharedPaths) {
				if (UploadHandler.isInside(file, share)) {
					return share;
				}
			}
		}
		return null;
	}

	/** The answer from owner ends the listing requests sent to it. */
	private static void removeRequests(String owner) {
		synchronized (CacheUtil.inFlight) {
			// Walks from the end so that removing index i does not shift the elements still to be
			// visited.
			for (int i = CacheUtil.inFlight.size() - 1; i >= 0; i--) {
				Packet request = CacheUtil.inFlight.get(i);
				if (request.type == 103 && owner.equals(request.address)) {
					CacheUtil.inFlight.remove(i);
				}
			}
		}
	}

	/**
	 * Returns text in writeUTF form: a two-byte length followed by modified UTF-8. Text longer
	 * than 65535 encoded bytes makes writeUTF throw, and that exception is printed here.
	 */
	private static byte[] writeText(String text) {
		ByteArrayOutputStream bytesOutput = new ByteArrayOutputStream();
		try {
			new DataOutputStream(bytesOutput).writeUTF(text);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bytesOutput.toByteArray();
	}

	@Override
	public void onPacketReceived(Packet pkt) {
		// Sent and received packets both report code 100, with the packet as the first value. This
		// class always passes error code 0.
		listener.onEvent(100, 0, pkt, null);
	}

	@Override
	public void onPacketSent(Packet pkt) {
		listener.onEvent(100, 0, pkt, null);
	}

	@Override
	public void onStatusChange(short eventType, Object eventValue) {
		listener.onEvent(eventType, 0, eventValue, null);
	}

	/** Every QueueWatcher tick announces this device and refreshes the device list. */
	@Override
	public void onTick(Object value) {
		announce();
		// Code 112 with null values asks the screen to redraw the device list. The 112 from
		// handlePacket differs because it carries a sender and a name.
		listener.onEvent(112, 0, null, null);
	}

	@Override
	public void onPacketStatus(short eventType, Packet pkt) {
		listener.onEvent(eventType, 0, pkt, null);
	}

	@Override
	public void sendPacket(Packet pkt) {
		CacheUtil.queueOutgoing(pkt);
	}
}
