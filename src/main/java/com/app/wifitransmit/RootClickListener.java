package com.app.wifitransmit;

import android.view.View;

import com.app.transfer.CacheUtil;

class RootClickListener implements View.OnClickListener{
	final ClientFragment activity;
	RootClickListener(ClientFragment activity)
	{
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {

		// Does nothing without a chosen root. Otherwise it returns to top level and re-enables
		// CacheUtil.remoteAtTop.
		if(activity.currentRoot.isEmpty())
		{
			return;
		}	
		activity.currentPath = "";
		activity.rootPrefix = "";
		CacheUtil.remoteAtTop.set(true);
			
		CacheUtil.queueCommand((short) 103, true,
				activity.currentRoot, "");
	}

}
