/*
 * Accepts connections on port 9099 and hands each one to an UploadHandler run in a thread pool.
 * Each connection serves one request. stopServer ends the accept loop and asks every recorded
 * handler to stop.
 */
package com.app.transfer;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class TransferServer extends StoppableThread {
	
	ServerSocket serverSocket;
	Socket clientSocket;
	protected AtomicBoolean stopped = new AtomicBoolean(false);
	Vector handlers = new Vector();
	
	/**
	 * Runs up to 255 threads with 10 more tasks queued. When both are full, the oldest queued
	 * handler is discarded and its connection is never served.
	 */
	ThreadPoolExecutor pool = new ThreadPoolExecutor(
			10,
			255,
			3,
	        TimeUnit.SECONDS,
	        new ArrayBlockingQueue<Runnable>(10),
	        new ThreadPoolExecutor.DiscardOldestPolicy()
	        );
	public void stopServer() {
		stopped.set(true);
		
		for (Object obj : handlers) {
			UploadHandler handler = (UploadHandler) obj;
			if (!handler.stopRequested.get()) {
				handler.requestStop();
			}
		}
		handlers.clear();
		pool.shutdown();
	}

	@Override
	public void run() {
		
		try {
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
			serverSocket = new ServerSocket(9099);
			// The 3-second accept timeout throws an IOException that just loops, so stopped is
			// rechecked at least every 3 seconds. The loop reads stopped, which only stopServer
			// sets, not the inherited stopRequested.
			serverSocket.setSoTimeout(3000);
			while (!stopped.get()) {
				try {
					clientSocket = serverSocket.accept();
				} catch (IOException e) {
					continue;
				}
				if (null != clientSocket) {
					UploadHandler handler = new UploadHandler(clientSocket); 
					handlers.add(handler);
					pool.execute(handler);
				}

			}
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (null != serverSocket) {
			try {
				serverSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			serverSocket=null;
		}

	}

}
