package com.app.wifitransmit;

import android.os.Process;
import android.view.View;

class VisibilityBlinker implements Runnable {
	final ClientFragment activity;
	VisibilityBlinker(ClientFragment activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		
		// activity.handler runs on the UI thread, which keeps its default priority.
		Process.setThreadPriority(Process.THREAD_PRIORITY_DEFAULT);
		
		// Each run flips resetFlag, so the bar is visible for 5 s and then hidden for 5 s. It is
		// skipped while progressBar is null.
		if(activity.resetFlag.get()==true)
		{
			if(activity.progressBar != null)
				activity.progressBar.setVisibility(View.INVISIBLE);
		}
		else
		{
			if(activity.progressBar != null)
				activity.progressBar.setVisibility(View.VISIBLE);
		}

		activity.resetFlag.set(!activity.resetFlag.get());
			
		
		activity.handler.postDelayed(this, 5000);
		
	}

}
