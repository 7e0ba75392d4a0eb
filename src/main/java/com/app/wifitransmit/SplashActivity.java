/*
 * Shows a splash layout and, after 3000 ms, runs SplashNavigator on the main thread. onDestroy
 * cancels that pending run.
 */
package com.app.wifitransmit;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

public class SplashActivity extends Activity {
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setTheme(android.R.style.Theme_Light_NoTitleBar);
		
		setContentView(R.layout.activity_splash);		
			
		handler = new Handler();
		
		handler.postDelayed(new SplashNavigator(this), 1000*3); 
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Leaving the splash early, with Back, does not open the main screen.
		handler.removeCallbacksAndMessages(null);
	}
}
