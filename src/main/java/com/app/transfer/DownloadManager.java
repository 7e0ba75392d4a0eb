package com.app.transfer;

import java.io.File;

public class DownloadManager {
	TransferListener listener ;
    public DownloadManager(TransferListener listener){
		this.listener = listener;
    }
	
	
	
	public void startDownload(String fileName, String filePath, String senderAddress, String checksum) {
		if (CacheUtil.fileSizes.containsKey(filePath)) {
			Long fileSize = CacheUtil.fileSizes.get(filePath);
			DownloadTask task = new DownloadTask();
			task.fileName = fileName;
			task.filePath = filePath;
			task.senderAddress = senderAddress;
			task.checksum = checksum;
			task.totalBytes = fileSize;
			task.status.set(160);
			CacheUtil.pending.add(0, task);
			CacheUtil.dataStore.saveDownload(task);
			task.handler = new DownloadClient(task , listener);
			task.handler.setPriority(Thread.MIN_PRIORITY);
			task.handler.start();

		}
		
	}
	
	
	public boolean resumeDownload(String fileName, String filePath) {
		boolean result = false;
		for (int current = 0; current < CacheUtil.pending.size(); current++) {
			DownloadTask task = CacheUtil.pending.get(current);
			if (null != task) {
				if (task.filePath.equals(filePath) && task.fileName.equals(fileName)) {
					task.status.set(160);
					// a finished download starts over from the beginning
					if (task.bytesDone == task.totalBytes) {
						task.bytesDone = 0;
						File file = new File(task.checksum);
						if (file.exists()) {
							file.delete();
						}
					}
					CacheUtil.dataStore.updateDownload(task, 162);
					task.active = false;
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
