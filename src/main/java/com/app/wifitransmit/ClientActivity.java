/*
 * Hosts a single ClientFragment filling the content view, under a theme with no action bar. When
 * the activity is recreated, the fragment manager already holds the restored fragment, so the add
 * is skipped and no second copy is stacked on top.
 */
package com.app.wifitransmit;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;

public class ClientActivity extends SherlockFragmentActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setTheme(R.style.Theme_Sherlock_Light_NoActionBar);
		
	    android.support.v4.app.FragmentManager fm = getSupportFragmentManager();
	    android.support.v4.app.Fragment fragment = fm.findFragmentById(android.R.id.content); 
	    
	    // A new ClientFragment is added only when findFragmentById returned null for the content view.
	    if (fragment == null)
	    {
	    	fragment = new ClientFragment();
	    	android.support.v4.app.FragmentTransaction transaction = fm.beginTransaction();
	    	transaction.add(android.R.id.content, fragment);
	    	transaction.commit();
	    }	   
	}
}
