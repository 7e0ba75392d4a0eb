/*
 * Blinks the client progress bar by switching it between visible and invisible, reposting itself
 * on fragment.handler every five seconds.
 */
package com.app.wifitransmit;

import android.os.Process;
import android.view.View;

class VisibilityBlinker implements Runnable {
	final ClientFragment fragment;
	VisibilityBlinker(ClientFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		
		// fragment.handler runs on the UI thread, which keeps its default priority.
		Process.setThreadPriority(Process.THREAD_PRIORITY_DEFAULT);
		
		// When resetFlag is true the bar is hidden, otherwise shown. The flag is flipped below, so
		// runs alternate; the null checks skip the change while progressBar is unset.
		if(fragment.resetFlag.get()==true)
		{
			if(fragment.progressBar != null)
				fragment.progressBar.setVisibility(View.INVISIBLE);
		}
		else
		{
			if(fragment.progressBar != null)
				fragment.progressBar.setVisibility(View.VISIBLE);
		}

		fragment.resetFlag.set(!fragment.resetFlag.get());
			
		
		fragment.handler.postDelayed(this, 5000);
		
	}

}
