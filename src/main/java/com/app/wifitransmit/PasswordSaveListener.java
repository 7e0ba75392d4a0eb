/*
 * Stores a password for DialogHelper.path when the input dialog's save button is pressed. It then
 * hands the outcome to the caller blocked in showAndWait.
 */
package com.app.wifitransmit;

import android.content.DialogInterface;
import android.widget.Toast;

import com.app.transfer.CacheUtil;
import com.app.transfer.TransferInfo;

class PasswordSaveListener implements DialogInterface.OnClickListener {

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// 0 means the password was saved and 2 means the input was empty.
		// PathFragment.shareDirectory adds the path to sharedPaths only on 0.
		int code = 0;
		String input = DialogHelper.input.getText().toString();
    	if (input.isEmpty()) {
			Toast.makeText(DialogHelper.context, "密码不能为空", Toast.LENGTH_SHORT).show();
			code = 2;
		} else {
			TransferInfo record = null;
	    	// Get-or-create and update run under the map's lock. Only the MD5 of the input is kept
	    	// in record.passwordMd5 and persisted.
	    	synchronized(CacheUtil.sharePasswords) {
	    		if (CacheUtil.sharePasswords.containsKey(DialogHelper.path)) {
	    			record = CacheUtil.sharePasswords.get(DialogHelper.path) ;
	    		} else {
	    			record = new TransferInfo() ;
	    			CacheUtil.sharePasswords.put(DialogHelper.path, record);
	    		}
	    		record.title = DialogHelper.path;
	    		record.passwordMd5 = CacheUtil.md5(input);
	    		CacheUtil.dataStore.saveShare(record.title, record.passwordMd5);
	    	}
		}
		// Both branches reach here, so the blocked caller always resumes, even after an empty
		// input.
		dialog.dismiss(); 
		DialogHelper.dialog.dismissWithResult(code);
	}

}
