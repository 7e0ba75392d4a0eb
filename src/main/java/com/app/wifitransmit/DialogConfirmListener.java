package com.app.wifitransmit;

import android.content.DialogInterface;

class DialogConfirmListener implements DialogInterface.OnClickListener {

	@Override
	public void onClick(DialogInterface dialog, int which) {
		 dialog.dismiss(); 
		 // Hands 0 to the caller blocked in BlockingDialog.showAndWait.
		 DialogHelper.dialog.dismissWithResult(0);
	}

}
