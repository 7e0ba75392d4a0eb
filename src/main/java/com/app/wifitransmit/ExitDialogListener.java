package com.app.wifitransmit;

import android.content.DialogInterface;

import cn.waps.AppConnect;

import com.app.transfer.CacheUtil;

class ExitDialogListener implements android.content.DialogInterface.OnClickListener
{
	ExitDialogListener(MainActivity mainactivity)
    {
    	activity = mainactivity;
    }
    
	
    final MainActivity activity;

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// -1 and -2 are DialogInterface.BUTTON_POSITIVE and BUTTON_NEGATIVE.
		switch(which)
	    {
	    case -1: 
	    	AppConnect.getInstance(activity).finalize();
	    	CacheUtil.manager.stop();
	    	activity.finish();
	    	// Ends the process after the activity finishes, so the break below is never reached.
	    	System.exit(0);
	    	break;
	    case -2: dialog.dismiss();
	        break;
	    }
	}
			

}
