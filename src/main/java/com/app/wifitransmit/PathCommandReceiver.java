/*
 * Applies broadcast commands to PathFragment, the local browser. Only 99 does anything, and every
 * other value is ignored.
 */
package com.app.wifitransmit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.app.transfer.CacheUtil;

class PathCommandReceiver extends BroadcastReceiver {
	final PathFragment fragment;
	PathCommandReceiver(PathFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
		// Command 99 acts as the back button. If that leaves the browser at rootPath,
		// CacheUtil.localAtTop is set to true.
		switch (bundle.getShort("Cmd")) {
       	case 99:
       	{
       		this.fragment.backButton.callOnClick();
       		// Checked after the click, so currentPath is the folder the back action moved to. Any
       		// folder below rootPath leaves the flag as it was.
       		if (this.fragment.currentPath.equals(CacheUtil.rootPath)) {
       			CacheUtil.localAtTop.set(true);
       		}
       	}
       		break;
       		
       	default:
       		break;
       		
		}
	}

}
