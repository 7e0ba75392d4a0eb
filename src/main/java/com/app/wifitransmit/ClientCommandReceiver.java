/*
 * Applies broadcast commands to ClientFragment, the device browser. Command 100 rebuilds the
 * device entries, 103 redraws the file list from CacheUtil.fileSizes, 149 asks for a share
 * password and 99 goes back. The listing it reads is the one CacheManager.handlePacket stored from
 * the last reply.
 */
package com.app.wifitransmit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.app.transfer.CacheUtil;

import java.util.HashMap;

class ClientCommandReceiver extends BroadcastReceiver {

	final ClientFragment fragment;

	ClientCommandReceiver(ClientFragment fragment) {
		this.fragment = fragment;

	}

	@Override
	public void onReceive(Context context, Intent intent) {

		Bundle bundle = intent.getExtras();
		// Commands come from the "Cmd" short extra; unknown values are ignored.
		switch (bundle.getShort("Cmd")) {
		case 100:

			// Entries are rebuilt while holding the CacheUtil.sessions lock.
			synchronized (CacheUtil.sessions) {
				fragment.syncEntries();
			}
			break;
		case 103:
			{
				// The old rows are dropped first, so the list shows only the newest reply.
				fragment.dirItems.clear();
				if (fragment.currentPath.isEmpty()) {
					// The top of the device, where the shares are listed, shows as a single slash.
					fragment.pathText.setText("/");
				} else {

					// Shows the path relative to rootPrefix, e.g. "/sd/music/a" with prefix "/sd"
					// becomes "/music/a".
					String displayText = fragment.currentPath
							.substring(fragment.rootPrefix.length());
					fragment.pathText.setText(displayText);
				}
				
				// Keys come back in the order the reply listed them, with folders first.
				Object[] fileEntries = CacheUtil.fileSizes.keySet().toArray();
				Long size;
				for (int i = 0; i < CacheUtil.fileSizes.size(); i++) {
					HashMap map = new HashMap<String, Object>();
					map.put("ItemName", fileEntries[i]);
					size = CacheUtil.fileSizes.get(fileEntries[i]);
					// A size of -1 marks a directory. A size of 0 gets no ItemText.
					if (size == -1)
						map.put("ItemImage", R.drawable.dir);
					else
						map.put("ItemImage", R.drawable.file);
					// The title is the last path segment, e.g. "/sd/a.txt" becomes "a.txt".
					map.put(
							"ItemTitle",
							((String)fileEntries[i]).substring(((String)fileEntries[i]).lastIndexOf("/") + 1));
					if (size > 0) {
						map.put("ItemText", CacheUtil.formatSize(size));
					}
					if (size == -1) {
						map.put("ItemText", fragment.activity
								.getString(R.string.share_directory));
					}
					fragment.dirItems.add(map);

				}
				// The adapter is told once, after all the rows are in place.
				fragment.dirAdapter.notifyDataSetChanged();
				break;
			}
		case 149:
			// The owner's IP and the refused path, which are passed to the dialog along with its
			// prompt.
			String ownerIP = bundle.getString("ip");
			String path = bundle.getString("path");
			// A result of 0 disables CacheUtil.remoteAtTop; any other result enables it.
			if (DialogHelper.showTwoInputDialog(fragment.activity,
					"提示", "请输入密码:", path, ownerIP) == 0) {
				CacheUtil.remoteAtTop.set(false);
			} else {
				CacheUtil.remoteAtTop.set(true);
			}
			break;
		case 99:
			// Acts as if the user pressed the back button.
			fragment.backButton.callOnClick();
			break;
		default:
			break;
		}

	}
}
