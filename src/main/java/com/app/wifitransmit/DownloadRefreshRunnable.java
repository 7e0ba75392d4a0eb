package com.app.wifitransmit;

import android.os.Process;

import com.app.transfer.CacheUtil;
import com.app.transfer.DownloadTask;

import java.util.HashMap;

class DownloadRefreshRunnable implements Runnable {
	
	final DownloadFragment fragment;

	DownloadRefreshRunnable(DownloadFragment fragment) {

		this.fragment = fragment;
	}

	@Override
	public void run() {

		// This runs on the UI thread, which keeps its default priority.
		Process.setThreadPriority(Process.THREAD_PRIORITY_DEFAULT);
		
			// Rebuilds the rows from CacheUtil.downloads. DownText holds the task's ownerIp and
			// DownFile its filePath; DownloadHandler matches tasks by these two keys.
			fragment.items.clear();
			if (CacheUtil.downloads.size() > 0) {
				for (int i = 0; i < CacheUtil.downloads.size(); i++) {
					DownloadTask childTask = CacheUtil.downloads
							.get(i);
					HashMap map = new HashMap();
					map.put("DownImage", R.drawable.file);
					map.put("DownName", childTask.title);
					map.put("DownFile", childTask.filePath);
					map.put("DownText", childTask.ownerIp);
					fragment.items.add(map);
				}
			}
			fragment.adapter.notifyDataSetChanged();
		
		fragment.handler.postDelayed(this, 2000);

	}

}
