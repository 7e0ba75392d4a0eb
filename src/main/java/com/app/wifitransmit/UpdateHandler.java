/*
 * A Handler that, for message code 100, rewrites MainActivity.bottomText with the size of
 * CacheUtil.sessions; any other code is ignored. Because it sets view text, it must be built on
 * the main looper.
 */
package com.app.wifitransmit;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.app.transfer.CacheUtil;

class UpdateHandler extends Handler
{

	
	public UpdateHandler(MainActivity mainactivity,Looper looper)
	{
		super(looper);
		activity = mainactivity;
		
	}
	
	
	final MainActivity activity;
	

	@Override
	public void handleMessage(Message message)
	{
		switch(message.what){
		case 100:
			activity.bottomText.setText(String.valueOf(CacheUtil.sessions.size()) + "台");
            break;
		}
	}


}
