/*
 * Runs the context-menu actions that PathFragment posts. Message 180 starts a password share of
 * selectedPath and 181 asks whether to delete it. A delete goes ahead only on result 0 and when
 * the file exists, and the row is removed only if selectedPosition is still within entries.
 */
package com.app.wifitransmit;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.app.transfer.CacheUtil;

import java.io.File;

class PathHandler extends Handler{
	final PathFragment fragment;
	public PathHandler(PathFragment fragment, Looper looper) {
		super(looper);
	    this.fragment = fragment;
	}
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 180: 
			 this.fragment.shareDirectory(this.fragment.selectedPath, true);
			break;
		case 181: 
			int resultCode = DialogHelper.showConfirmDialog(this.fragment.activity, "提示", "是否删除该文件?");             
		    if (resultCode == 0) {
		    	File file = new File(this.fragment.selectedPath);
                if ( file.exists() ) {
                		CacheUtil.deletePath(this.fragment.selectedPath);
                		int count = this.fragment.entries.size();
                	// Guards the remove against a list that was reloaded or shortened after the
                	// long press.
                	if (count > this.fragment.selectedPosition) {
	                         this.fragment.entries.remove(this.fragment.selectedPosition);
	                         this.fragment.adapter.notifyDataSetChanged();
                	}
                }
		    }
			break;
		}
	}

}
