package com.app.wifitransmit;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Builder whose showAndWait blocks its caller in a nested Looper.loop until a listener calls
 * dismissWithResult.
 */
public class BlockingDialog extends AlertDialog.Builder{
	  public BlockingDialog(Context context) {
		super(context);
	}

	Handler handler;
	  public int result = 0;
	  public int showAndWait() {
	     // Create the Dialog here   
		 handler = new DialogHandler(this);
		 super.create().show();
	    
	// This next lines starts up this as a dialog and blocks!
	 try { 
	    Looper.getMainLooper();
	    // The nested loop keeps dispatching UI events. It ends only when DialogHandler throws, and
	    // that exception is caught below.
	    Looper.loop();
	   }
	 catch(RuntimeException e2) {
	     // thrown by DialogHandler to leave the loop
	   }
	 return  result;    // Return the decision 
	 }
	// Call this from your dialog to stop it
	  public  void dismissWithResult(int choice) {

	   // Set before sending, because showAndWait returns result as soon as the loop exits. handler is
	   // null until showAndWait has run.
	   result = choice;
	   Message message = handler.obtainMessage();
	   handler.sendMessage(message); // Stop the blocking loop
	}
}
