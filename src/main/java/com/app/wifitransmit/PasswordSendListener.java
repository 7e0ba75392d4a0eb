package com.app.wifitransmit;

import android.content.DialogInterface;
import android.widget.Toast;

import com.app.transfer.CacheUtil;

class PasswordSendListener implements DialogInterface.OnClickListener {

	@Override
	public void onClick(DialogInterface dialog, int which) {
		int code = 0;
		String input = DialogHelper.input.getText().toString();
    	// Empty input yields code 2 without calling requestListing. Otherwise the raw input goes out
    	// with command 103 and the code stays 0.
    	if (input.isEmpty()) {
			Toast.makeText(DialogHelper.context, "密码不能为空", Toast.LENGTH_SHORT).show();
			code = 2;
		} else {
	    	CacheUtil.requestListing((short) 103, 
	    			DialogHelper.ip, DialogHelper.path, input);
		}
		dialog.dismiss(); 
		DialogHelper.dialog.dismissWithResult(code);
	}

}
