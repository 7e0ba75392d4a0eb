/*
 * Runs a background loop that drains a shared outbox, serializes each packet with
 * CacheUtil.serialize, sends it as one UDP datagram and reports it to the listener. The outbox and
 * inFlight lists are shared with other threads, so each one is touched only inside its own
 * synchronized block. When stopRequested is set, the loop ends and the socket is closed.
 */
package com.app.transfer;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

/**
 * Takes packets from CacheUtil.outbox one per loop pass and sends each by UDP to port 9098 at the
 * host named in packet.address.
 */
public class UdpSender extends StoppableThread {
	private TransferListener callback;
	
	private DatagramSocket socket;

	private InetAddress remoteAddress;

	public UdpSender(TransferListener callback) {
		this.callback = callback;
		
		try {
			this.socket = new DatagramSocket();	
			// Asks for a send buffer of 8192 × 80 = 655,360 bytes.
			this.socket.setSendBufferSize(8192 * 80);
		} catch (SocketException e1) {
			e1.printStackTrace();
		}
	}

	@Override
	public void run() {
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		
		while(!stopRequested.get())
		{		
			Packet packet = null;

			// Only taking the head happens under the lock. The send happens outside it, so other
			// threads can keep queuing while a datagram goes out.
			synchronized (CacheUtil.outbox) {
				if(CacheUtil.outbox.size() > 0)	{
					packet = CacheUtil.outbox.get(0);
					if (packet != null)
						CacheUtil.outbox.remove(0);
				}
			}

			if (packet != null) {
				try {
					this.remoteAddress = InetAddress.getByName(packet.address);

					byte[] output = CacheUtil.serialize(packet);					
					DatagramPacket dataPacket = new DatagramPacket(output,
							output.length, this.remoteAddress,
							9098);

					this.socket.send(dataPacket);

					synchronized (CacheUtil.inFlight) {
						if (packet.broadcast
								&& packet.command == 101)
							CacheUtil.inFlight.add(packet);
					}
					
					callback.onPacketSent(packet);
				} catch (UnknownHostException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			try {
				// The 10 ms pause also runs when the outbox was empty, so an idle loop wakes about
				// 100 times a second.
				UdpSender.this.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		socket.close();
	}

}
