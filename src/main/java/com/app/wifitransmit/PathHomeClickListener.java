package com.app.wifitransmit;

import android.view.View;

import com.app.transfer.CacheUtil;

class PathHomeClickListener implements View.OnClickListener {
	final PathFragment fragment ;
	PathHomeClickListener(PathFragment fragment) {
		this.fragment = fragment;
	}
	@Override
	public void onClick(View view) {
		// Reloads rootPath and sets CacheUtil.localAtTop to true, the same flag the back button sets
		// at the root.
		this.fragment.loadDirectory(CacheUtil.rootPath);
        this.fragment.adapter.notifyDataSetChanged();
        this.fragment.currentPath = CacheUtil.rootPath;
        this.fragment.pathText.setText(this.fragment.currentPath);
        CacheUtil.localAtTop.set(true);
	}

}
