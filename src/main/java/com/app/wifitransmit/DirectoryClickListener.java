/*
 * Handles a tap on a host row in the client list by making that row's ItemText the current root.
 * It also marks the remote view as at top level, records the root as CacheUtil.browsedHost, and
 * queues command 103 for it.
 */
package com.app.wifitransmit;

import android.view.View;
import android.widget.AdapterView;

import com.app.transfer.CacheUtil;

import java.util.HashMap;

class DirectoryClickListener implements AdapterView.OnItemClickListener{
	final ClientFragment fragment;
	DirectoryClickListener(ClientFragment fragment)
	{
		this.fragment = fragment;
	}
	
	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {

		HashMap item = (HashMap)(fragment.clientItems.get(position));
		fragment.currentRoot =(String) item.get("ItemText");
		// Choosing a root resets the path to top level, where CacheUtil.remoteAtTop is true.
		fragment.currentPath ="";
		fragment.rootPrefix = "";
		
		CacheUtil.remoteAtTop.set(true);
		CacheUtil.browsedHost = fragment.currentRoot;
		// This is the same request RootClickListener sends, with an empty path, so the listing
		// restarts at the new root.
		CacheUtil.queueCommand((short) 103, true,
				 fragment.currentRoot ,"");
		
	}


}
