/*
 * Ends BlockingDialog's nested Looper.loop: any message it handles throws a RuntimeException, and
 * showAndWait catches it.
 */
package com.app.wifitransmit;

import android.os.Handler;
import android.os.Message;

class DialogHandler extends Handler {
	final BlockingDialog dialog ;
	DialogHandler(BlockingDialog dialog) {
		this.dialog = dialog;
	}
	    @Override
	    public void handleMessage(Message msg) { throw new RuntimeException(); }

}
