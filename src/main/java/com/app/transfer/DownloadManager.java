/*
 * Starts and resumes downloads, each run by a new DownloadClient thread that shares the task
 * object held in CacheUtil.downloads.
 */
package com.app.transfer;

import java.io.File;

public class DownloadManager {
	TransferListener listener ;
    public DownloadManager(TransferListener listener){
		this.listener = listener;
    }
	
	
	
	public void startDownload(String ownerIp, String filePath, String title, String localPath) {
		// A path with no size in CacheUtil.fileSizes starts nothing and reports nothing.
		if (CacheUtil.fileSizes.containsKey(filePath)) {
			Long fileSize = CacheUtil.fileSizes.get(filePath);
			DownloadTask task = new DownloadTask();
			task.ownerIp = ownerIp;
			task.filePath = filePath;
			task.title = title;
			task.localPath = localPath;
			task.totalBytes = fileSize;
			task.status.set(160);
			CacheUtil.downloads.add(0, task);
			// The new task goes to the front of the list and into the database before its thread
			// starts.
			CacheUtil.dataStore.saveDownload(task);
			task.handler = new DownloadClient(task , listener);
			task.handler.setPriority(Thread.MIN_PRIORITY);
			task.handler.start();

		}
		
	}
	
	
	public boolean resumeDownload(String ownerIp, String filePath) {
		boolean result = false;
		for (int current = 0; current < CacheUtil.downloads.size(); current++) {
			DownloadTask task = CacheUtil.downloads.get(current);
			if (null != task) {
				// Only the first task matching both path and owner is resumed, and a result of
				// false means none matched.
				if (task.filePath.equals(filePath) && task.ownerIp.equals(ownerIp)) {
					task.status.set(160);
					// a finished download starts over from the beginning
					if (task.bytesDone == task.totalBytes) {
						task.bytesDone = 0;
						File file = new File(task.localPath);
						if (file.exists()) {
							file.delete();
						}
					}
					// The database row gets state 162 while the in-memory status stays 160.
					CacheUtil.dataStore.updateDownload(task, 162);
					task.announced = false;
					task.handler = new DownloadClient(task , listener);
					task.handler.start();
					result = true;
					break;
				}
			}
		}
		return result;
	}
}
