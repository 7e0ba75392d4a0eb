package com.app.wifitransmit;

import android.view.View;
import android.widget.AdapterView;

import com.app.transfer.CacheUtil;

import java.io.File;
import java.util.HashMap;

class DirItemClickListener implements AdapterView.OnItemClickListener {
	final PathFragment fragment;
	DirItemClickListener(PathFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView< ? > parent, View view, int position,
			long id) {
        String filePath = (String) ((HashMap<String, Object>)this.fragment.entries.get(position)).get("DirItemText");      
        File file = new File(filePath);    
        // Only directories are entered, so tapping a file does nothing. Entries are reloaded
        // before the notify, and localAtTop goes false because browsing has left rootPath.
        if (file.isDirectory()) {
              this.fragment.loadDirectory(filePath);
              this.fragment.currentPath = filePath;
              this.fragment.pathText.setText(this.fragment.currentPath);
              CacheUtil.localAtTop.set(false);
        	this.fragment.adapter.notifyDataSetChanged();
        }
	}

}
