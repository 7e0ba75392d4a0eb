/*
 * Handles the exit dialog. The positive button finalizes the AppConnect instance, stops
 * CacheUtil.manager, finishes the activity and then ends the process with System.exit; the
 * negative button only dismisses the dialog.
 */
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
		switch(which)
	    {
	    case DialogInterface.BUTTON_POSITIVE:
	    	AppConnect.getInstance(activity).finalize();
	    	CacheUtil.manager.stop();
	    	activity.finish();
	    	System.exit(0);
	    	break;
	    case DialogInterface.BUTTON_NEGATIVE: dialog.dismiss();
	        break;
	    }
	}
			

}
