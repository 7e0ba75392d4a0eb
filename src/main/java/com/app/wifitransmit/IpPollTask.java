package com.app.wifitransmit;

import com.app.transfer.CacheUtil;

class IpPollTask implements Runnable
{

	IpPollTask(MainActivity mainactivity)
    {
    	activity = mainactivity;
    }
	
    final MainActivity activity;
	
	
	@Override
	public void run()
	{
		// This runs on the UI thread, which keeps its default priority.
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DEFAULT);
		String s = activity.getLocalIp();
		if (s == null) {
			// no address yet, try again in ten seconds
			activity.uiHandler.postDelayed(this, 10000L);
			return;
		} else {
			// The address must be set before the manager starts.
			CacheUtil.manager.setAddress(s);
			CacheUtil.manager.start();
			return;
		}
	}
}
