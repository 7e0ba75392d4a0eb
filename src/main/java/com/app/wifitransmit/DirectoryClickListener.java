package com.app.wifitransmit;

import android.view.View;
import android.widget.AdapterView;

import com.app.transfer.CacheUtil;

import java.util.HashMap;

class DirectoryClickListener implements AdapterView.OnItemClickListener{
	final ClientFragment activity;
	DirectoryClickListener(ClientFragment activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {

		// ItemText of a client row holds the root used for navigation.
		HashMap item = (HashMap)(activity.clientItems.get(position));
		activity.currentRoot =(String) item.get("ItemText");
		// Choosing a root resets the path to top level, where CacheUtil.remoteAtTop is true.
		activity.currentPath ="";
		activity.rootPrefix = "";
		
		CacheUtil.remoteAtTop.set(true);
		CacheUtil.browsedHost = activity.currentRoot;
		CacheUtil.queueCommand((short) 103, true,
				 activity.currentRoot ,"");
		
	}


}
