package com.app.wifitransmit;

import android.view.View;

import com.app.transfer.CacheUtil;

class RootClickListener implements View.OnClickListener{
	final ClientFragment fragment;
	RootClickListener(ClientFragment fragment)
	{
		this.fragment = fragment;
	}
	@Override
	public void onClick(View v) {

		// Does nothing without a chosen root. Otherwise it returns to top level and re-enables
		// CacheUtil.remoteAtTop.
		if(fragment.currentRoot.isEmpty())
		{
			return;
		}	
		fragment.currentPath = "";
		fragment.rootPrefix = "";
		CacheUtil.remoteAtTop.set(true);
			
		CacheUtil.queueCommand((short) 103, true,
				fragment.currentRoot, "");
	}

}
