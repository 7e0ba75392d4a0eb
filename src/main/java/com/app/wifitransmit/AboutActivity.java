/*
 * Shows an About screen with an up arrow in the action bar and the app's version name, read from
 * the package manager. If that lookup fails, the screen shows V1.0 instead.
 */
package com.app.wifitransmit;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;

public class AboutActivity extends SherlockFragmentActivity {
	TextView versionText;
	
	/**
	 * Reads versionName for this app's own package, and throws NameNotFoundException if the lookup
	 * of that package fails.
	 */
	private String getVersionName() throws PackageManager.NameNotFoundException
    { 
        PackageManager packageManager = getPackageManager(); 
     
        PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),0); 
     
        return packInfo.versionName; 
    }
	
	@Override
	public void onBackPressed() {		
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);				
		
		setTheme(R.style.Theme_Sherlock_Light_DarkActionBar);
		setContentView(R.layout.activity_about);	
		
		setTitle("关于");
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setHomeButtonEnabled(true);		

		versionText = (TextView)findViewById(R.id.ver);
			
		// Any exception here, not only NameNotFoundException, leads to the fixed text V1.0.
		try {
			versionText.setText("版本号:V" + getVersionName());
		} catch (Exception e) {			
			e.printStackTrace();
			
			versionText.setText("版本号:V1.0");
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home)
		{		
			finish();
		}
		// Returns true for every item, so each selection counts as handled here.
		return true;
	}

}
