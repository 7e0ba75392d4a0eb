package com.app.wifitransmit;

import android.view.View;

import com.app.transfer.CacheUtil;

class ParentClickListener implements View.OnClickListener{
	final ClientFragment fragment;
	ParentClickListener(ClientFragment fragment)
	{
		this.fragment = fragment;
	}
	@Override
	public void onClick(View v) {

		if(fragment.currentRoot.isEmpty())
		{
			return;
		}
		
		// Already at top level or at the prefix, so there is nothing to go up to.
		if(fragment.rootPrefix.isEmpty() || fragment.currentPath.isEmpty()
				|| fragment.rootPrefix.equals(fragment.currentPath))
		{
			return;
		}
		else
		{
			// Drops the last segment, e.g. "/sd/a/b" becomes "/sd/a". When the result equals
			// rootPrefix ("/sd"), the path is cleared, the top-level listing is queued, and
			// CacheUtil.remoteAtTop is true again.
			fragment.currentPath = fragment.currentPath.substring(0, fragment.currentPath.lastIndexOf("/"));
			
			if(fragment.rootPrefix.equals(fragment.currentPath))
			{
				fragment.currentPath = "";
				CacheUtil.remoteAtTop.set(true);
			}
			else
			{
				CacheUtil.remoteAtTop.set(false);
			}
			
			if(fragment.currentPath.isEmpty())
			{
				CacheUtil.queueCommand((short) 103, true,
						 fragment.currentRoot ,"");
				
			}
			else
			{
				CacheUtil.requestListing((short) 103, fragment.currentRoot,fragment.currentPath,"");

			}
		}
	}

	

}
