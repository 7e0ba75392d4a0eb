package com.app.wifitransmit;

import android.view.View;
import android.widget.AdapterView;

import com.app.transfer.CacheUtil;

import java.util.HashMap;

class SubdirClickListener implements AdapterView.OnItemClickListener{
	final ClientFragment activity;
	SubdirClickListener(ClientFragment activity)
	{
		this.activity = activity;
	}
	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {

		// Does nothing until a root has been chosen.
		if(activity.currentRoot.isEmpty())
		{
			return;
		}
		
		String subpath = (String)((HashMap)activity.dirItems.get(position)).get("ItemName");
		// Only rows whose ItemText is the share_directory label are entered; file rows are
		// ignored.
		if(((String)((HashMap)activity.dirItems.get(position)).get("ItemText"))
				.equals(activity.activity.getString(R.string.share_directory))==false)
			return;
		else
		{
			if(activity.currentPath.isEmpty())
			{
				// Set only on the first descent from top level, e.g. "/sd/music" gives prefix
				// "/sd".
				activity.rootPrefix = subpath.substring(0, subpath.lastIndexOf("/"));
			}
			
			activity.currentPath = subpath;
			
			// CacheUtil.remoteAtTop is false while inside a subdirectory.
			CacheUtil.remoteAtTop.set(false);
			CacheUtil.requestListing((short) 103, activity.currentRoot,subpath,"");
		}
	}



}
