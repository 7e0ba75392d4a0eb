/*
 * Enters a tapped directory row of the remote listing under the current root. Taps with no root
 * chosen and taps on non-directory rows are ignored.
 */
package com.app.wifitransmit;

import android.view.View;
import android.widget.AdapterView;

import com.app.transfer.CacheUtil;

import java.util.HashMap;

class SubdirClickListener implements AdapterView.OnItemClickListener{
	final ClientFragment fragment;
	SubdirClickListener(ClientFragment fragment)
	{
		this.fragment = fragment;
	}
	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {

		if(fragment.currentRoot.isEmpty())
		{
			return;
		}
		
		String subpath = (String)((HashMap)fragment.dirItems.get(position)).get("ItemName");
		// Only rows whose ItemText is the share_directory label are entered; file rows return
		// here.
		if(((String)((HashMap)fragment.dirItems.get(position)).get("ItemText"))
				.equals(fragment.activity.getString(R.string.share_directory))==false)
			return;
		else
		{
			if(fragment.currentPath.isEmpty())
			{
				// Set only when leaving top level, e.g. subpath "/sd/a" gives rootPrefix "/sd".
				// ParentClickListener compares the path against this value to detect the way back
				// to top level.
				fragment.rootPrefix = subpath.substring(0, subpath.lastIndexOf("/"));
			}
			
			fragment.currentPath = subpath;
			
			// CacheUtil.remoteAtTop is false while inside a subdirectory.
			CacheUtil.remoteAtTop.set(false);
			CacheUtil.requestListing((short) 103, fragment.currentRoot,subpath,"");
		}
	}



}
