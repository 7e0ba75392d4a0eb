package com.app.wifitransmit;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.app.transfer.CacheUtil;
import com.app.transfer.DownloadTask;

import java.io.File;
import java.util.HashMap;

/**
 * Handles delete requests for the row at fragment.selectedIndex.
 */
class DownloadHandler extends Handler{
	

	final static int DELETEDOWNLOADINFO = 182;

	final static int DELETEDOWNLOADFILEANDINFO = DELETEDOWNLOADINFO + 1;

	final DownloadFragment fragment;
	
	public DownloadHandler(DownloadFragment activity, Looper looper) {

		super(looper);
		this.fragment = activity;
	}

	public void removeDownload(String ownerIp, String filePath,
			boolean deleteFile) {
		for (DownloadTask childTask : CacheUtil.downloads) {
			if (childTask.filePath.equals(filePath)
					&& childTask.ownerIp.equals(ownerIp)) {
				// A task whose status is 162 or 163 is removed at once. Any other task is first
				// set to 162, then polled every 100 ms until its handler reports not alive; this
				// blocks the calling thread.
				if (childTask.status.get() == 162
						|| childTask.status.get() == 163) {

				} else {
					// ask the running transfer to stop and wait for its thread
					childTask.status.set(162);
					while (childTask.handler.isAlive()) {
						synchronized (childTask.handler) {
							try {
								childTask.handler.wait(100);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				}

				// downloads is shared, so removal locks on the Vector itself.
				synchronized (CacheUtil.downloads) {
					CacheUtil.downloads.remove(childTask);
				}

				CacheUtil.dataStore.deleteDownload(ownerIp, filePath);
				// Assumes the selected row is the row for the matched task.
				fragment.items.remove(fragment.selectedIndex);

				if (deleteFile) {
					// The "!" partial copy next to the local file is deleted along with it.
					File lockInfo = new File(childTask.localPath + "!");
					if (lockInfo.exists()) {
						lockInfo.delete();
					}
					File delFile = new File(childTask.localPath);
					if (delFile.exists()) {
						delFile.delete();
					}
				}

				fragment.adapter.notifyDataSetChanged();

				// Stop after the first match: downloads was just modified, so iterating further
				// would be unsafe, and only one task is removed.
				break;
			}
		}

	}

	@Override
	public void handleMessage(Message msg) {

		// Reads the selected row before the switch, so selectedIndex must point at a row for every
		// message.
		String ownerIp = ((HashMap) fragment.items.get(fragment.selectedIndex)).get(
				"DownText").toString();
		String filePath = ((HashMap) fragment.items.get(fragment.selectedIndex)).get(
				"DownFile").toString();

		switch (msg.what) {
		case DELETEDOWNLOADINFO: {
			String title = "提示";
			String msgInfo = "是否删除该文件信息?";
			if (DialogHelper.showConfirmDialog(fragment.activity, title,
					msgInfo) == 0)
				removeDownload(ownerIp, filePath, false);
			break;
		}

		case DELETEDOWNLOADFILEANDINFO: {
			String title = "提示";
			String msgInfo = "是否删除该文件?";
			if (DialogHelper.showConfirmDialog(fragment.activity, title,
					msgInfo) == 0)
				removeDownload(ownerIp, filePath, true);
			break;
		}

		}

	}
}
