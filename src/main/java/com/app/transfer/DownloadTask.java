package com.app.transfer;

import java.io.RandomAccessFile;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * fileName is the owner's IP, filePath the path on the owner, senderAddress the title shown and
 * checksum the local file being written. status: 160 running, 162 stopped, 163 finished, 165 failed.
 */
public class DownloadTask {
	public String fileName;
	public String filePath;
	public String senderAddress;
	public String checksum;
	public long bytesDone;
	public long totalBytes;
	public AtomicInteger status = new AtomicInteger(0);
	public RandomAccessFile output;
	public DownloadClient handler;
	public boolean active = false;
}
