/*
 * A mutable record of one download that several threads share. status is an AtomicInteger so one
 * thread can change it and another can read it without a lock. bytesDone against totalBytes gives
 * the progress.
 */
package com.app.transfer;

import java.io.RandomAccessFile;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * filePath is the path on the owner and localPath the local file being written. status: 160
 * running, 162 stopped, 163 finished, 165 failed. announced: the row already announced its end.
 */
public class DownloadTask {
	public String ownerIp;
	public String filePath;
	public String title;
	public String localPath;
	public long bytesDone;
	public long totalBytes;
	public AtomicInteger status = new AtomicInteger(0);
	public RandomAccessFile output;
	public DownloadClient handler;
	public boolean announced = false;
}
