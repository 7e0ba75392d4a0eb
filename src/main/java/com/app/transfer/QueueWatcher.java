/*
 * Runs a five-second housekeeping loop. Each pass expires old entries in CacheUtil.sessions,
 * retries the head of CacheUtil.inFlight and then calls onTick.
 */
package com.app.transfer;

public class QueueWatcher  extends StoppableThread {
	
	private long lastTick = 0;
	public TransferListener listener; 
	
	
	public QueueWatcher(TransferListener listener){
		this.listener = listener;
		
	}
	@Override
	public void run() {
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		
		while (!(this.stopRequested.get())) {
			lastTick = System.currentTimeMillis();
			// drop sessions older than ten seconds
			synchronized (CacheUtil.sessions) {
				int index = 0;
				Object[] keys = CacheUtil.sessions.keySet().toArray();
				// After a removal the key array is rebuilt and index stays put, because the next
				// key has moved into that slot.
				while (index < CacheUtil.sessions.size()) {
					String key = (String) keys[index];
					TimedName session = CacheUtil.sessions.get(key);
					
					if ((lastTick - session.createdTime) > 10000L) {
						CacheUtil.sessions.remove(key);
						keys = CacheUtil.sessions.keySet().toArray();
					} else {
						index++;
					}
				}
			}

			// resend the oldest unacknowledged packet, up to ten times
			synchronized (CacheUtil.inFlight) {
				if (CacheUtil.inFlight.size() > 0) {
					// Only the head packet is examined on each tick, and one whose address has no
					// session is dropped without a report.
					Packet pkt = CacheUtil.inFlight.get(0);
					if (!CacheUtil.sessions.containsKey(pkt.address)) {
						CacheUtil.inFlight.remove(0);

					} else {
						// For example, a packet stamped at 0 and seen at 5000 is resent with
						// resendCount 1. After ten resends it is dropped, its data is cleared and
						// 151 is reported.
						if ((lastTick - pkt.timestamp) >= 3000L) {
							System.out.println("掉包了---------------------------------------------");
							pkt.timestamp = lastTick;
							CacheUtil.inFlight.remove(0);
							if (pkt.resendCount < 10) {
								pkt.resendCount++;
								CacheUtil.queueOutgoing(pkt);
							    listener.onPacketStatus((short) 150, pkt);
							} else {
								pkt.data = null;
								listener.onPacketStatus((short) 151, null);

							}
						}
					}
				}
			}

			listener.onTick(null);
			try {
				sleep(5 * 1000L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

	}
}
