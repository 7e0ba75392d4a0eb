/*
 * Handles taps in the activity's menu dialog. It first hides the dialog, then opens feedback,
 * starts AboutActivity or asks to exit, depending on which MainActivity index constant matches the
 * position.
 */
package com.app.wifitransmit;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import cn.waps.AppConnect;

class MenuItemClickListener implements android.widget.AdapterView.OnItemClickListener
{
	MenuItemClickListener(MainActivity mainactivity)
    {
    	activity = mainactivity;
    }
	
    final MainActivity activity;
	

	@Override
	public void onItemClick(AdapterView parent, View view, int position,long id)
	{
		if(activity.menuDialog.isShowing()){
			activity.menuDialog.hide();
		}
		// Positions that match none of the three constants do nothing. Case labels must be
		// compile-time constants, so those MainActivity fields have to stay static final.
		switch(position){
		case MainActivity.feedbackIndex:
			AppConnect.getInstance(activity).showFeedback();
			break;
		case MainActivity.aboutIndex:
			Intent aboutintent = new Intent(activity,AboutActivity.class);
			activity.startActivity(aboutintent);
			break;
		case MainActivity.exitIndex:
			activity.showExitDialog();
			break;	
		}
	}
}
