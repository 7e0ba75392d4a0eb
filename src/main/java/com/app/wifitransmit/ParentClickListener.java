package com.app.wifitransmit;

import android.view.View;

import com.app.transfer.CacheUtil;

class ParentClickListener implements View.OnClickListener{
	final ClientFragment activity;
	ParentClickListener(ClientFragment activity)
	{
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {

		if(activity.currentRoot.isEmpty())
		{
			return;
		}
		
		// Already at top level or at the prefix, so there is nothing to go up to.
		if(activity.rootPrefix.isEmpty() || activity.currentPath.isEmpty()
				|| activity.rootPrefix.equals(activity.currentPath))
		{
			return;
		}
		else
		{
			// Drops the last segment, e.g. "/sd/a/b" becomes "/sd/a". When the result equals
			// rootPrefix ("/sd"), the path is cleared, the top-level listing is queued, and
			// CacheUtil.remoteAtTop is true again.
			activity.currentPath = activity.currentPath.substring(0, activity.currentPath.lastIndexOf("/"));
			
			if(activity.rootPrefix.equals(activity.currentPath))
			{
				activity.currentPath = "";
				CacheUtil.remoteAtTop.set(true);
			}
			else
			{
				CacheUtil.remoteAtTop.set(false);
			}
			
			if(activity.currentPath.isEmpty())
			{
				CacheUtil.queueCommand((short) 103, true,
						 activity.currentRoot ,"");
				
			}
			else
			{
				CacheUtil.requestListing((short) 103, activity.currentRoot,activity.currentPath,"");

			}
		}
	}

	

}
