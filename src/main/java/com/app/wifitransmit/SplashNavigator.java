/*
 * Opens MainActivity from SplashActivity, then finishes the splash so Back does not return to it.
 */
package com.app.wifitransmit;

import android.content.Intent;

class SplashNavigator implements Runnable{
	final SplashActivity activity;
	SplashNavigator(SplashActivity activity)
	{
		this.activity = activity;
	}
	@Override
	public void run() {
		Intent i = new Intent(activity, MainActivity.class);
		activity.startActivity(i);
		activity.finish();		
	}
		
}
