/*
 * Fills the screen with a PathFragment under a theme without an action bar.
 */
package com.app.wifitransmit;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;

public class PathActivity extends SherlockFragmentActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setTheme(R.style.Theme_Sherlock_Light_NoActionBar);
				
	    android.support.v4.app.FragmentManager fm = getSupportFragmentManager();
	    android.support.v4.app.Fragment fragment = fm.findFragmentById(android.R.id.content); 
	    
	    // On recreation the manager has already restored the fragment, so adding another would
	    // stack two copies.
	    if (fragment == null)
	    {
	    	fragment = new PathFragment();
	    	android.support.v4.app.FragmentTransaction transaction = fm.beginTransaction();
	    	transaction.add(android.R.id.content, fragment);
	    	transaction.commit();
	    }	     
	}
}
