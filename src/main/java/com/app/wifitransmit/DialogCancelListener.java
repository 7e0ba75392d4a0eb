package com.app.wifitransmit;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnClickListener {

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss(); 
		// Hands 1 to the caller blocked in BlockingDialog.showAndWait.
		DialogHelper.dialog.dismissWithResult(1);
	}

}
