/*
 * A Runnable that shows an AppConnect pop-up ad on the given MainActivity each time it runs.
 */
package com.app.wifitransmit;

import cn.waps.AppConnect;

class PopAdTask implements Runnable
{
	PopAdTask(MainActivity mainactivity)
    {
    	activity = mainactivity;
    }
	
	final MainActivity activity;
	

	@Override
	public void run()
	{
		AppConnect.getInstance(activity).showPopAd(activity);
		
	}
}
