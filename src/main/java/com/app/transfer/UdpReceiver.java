/*
 * Runs one receive loop that turns each datagram into a Packet and passes it, with the sender's
 * IP, to CacheManager.handlePacket on this thread.
 */
package com.app.transfer;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;

/**
 * Listens on UDP port 9098 and hands each datagram, one serialized packet, to the manager with the
 * address it came from.
 */
public class UdpReceiver extends StoppableThread {
	private CacheManager manager;

	private DatagramSocket socket;

	public UdpReceiver(CacheManager manager) {
		this.manager = manager;
		try {
			// Bound here, before any announce goes out, so this copy hears its own.
			this.socket = new DatagramSocket(9098);
		} catch (SocketException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void requestStop() {
		super.requestStop();
		if (socket != null) {
			socket.close();
		}
	}

	@Override
	public void run() {
		// One 64 KiB buffer, large enough for any UDP datagram, is reused for every datagram;
		// parsePacket reads only as far as the length in its prefix.
		byte[] buffer = new byte[64 * 1024];
		// If binding failed, socket is null and the thread ends at once.
		while (socket != null && !stopRequested.get()) {
			DatagramPacket datagram = new DatagramPacket(buffer, buffer.length);
			try {
				socket.receive(datagram);
			} catch (IOException e) {
				// Closing the socket in requestStop makes receive throw; the loop then sees the
				// stop flag and ends.
				continue;
			}
			manager.handlePacket(CacheUtil.parsePacket(buffer), datagram.getAddress().getHostAddress());
		}
	}
}
