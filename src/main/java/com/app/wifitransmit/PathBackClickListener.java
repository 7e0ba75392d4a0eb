package com.app.wifitransmit;

import android.view.View;

import com.app.transfer.CacheUtil;

import java.io.File;

class PathBackClickListener implements View.OnClickListener {
	final PathFragment fragment;
	PathBackClickListener(PathFragment fragment) {
		this.fragment = fragment;
	}
	@Override
	public void onClick(View view) {
		// At rootPath it goes no higher and only sets localAtTop to true. Otherwise it loads the
		// parent and sets localAtTop to whether that is rootPath. A currentPath that is not a
		// directory changes nothing.
		if (this.fragment.currentPath.compareTo(CacheUtil.rootPath) == 0) {
			CacheUtil.localAtTop.set(true);
		} else {
	        File file = new File(this.fragment.currentPath);
	        if (file.isDirectory()) {
                String parent = file.getParent();
	            this.fragment.loadDirectory(parent);
	            this.fragment.adapter.notifyDataSetChanged();
	            this.fragment.currentPath = parent;
	            System.out.println(this.fragment.currentPath);
	   			this.fragment.pathText.setText(this.fragment.currentPath);
	   			CacheUtil.localAtTop.set(parent.compareTo(CacheUtil.rootPath) == 0);
	        }
		}
	}

}
