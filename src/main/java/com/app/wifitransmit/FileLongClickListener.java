/*
 * Records which entry of PathFragment was long-pressed. The context menu action that follows uses
 * its path, its position and whether it is a file.
 */
package com.app.wifitransmit;

import android.view.View;
import android.widget.AdapterView;

import java.util.HashMap;

class FileLongClickListener implements AdapterView.OnItemLongClickListener  {

	final PathFragment fragment;
	FileLongClickListener(PathFragment fragment) {
		this.fragment = fragment;
	}
	@Override
	public boolean onItemLongClick(AdapterView< ? > parent, View view, int position,  
                long id)

        {
	 	      
		 String fileFlag = ((HashMap<String, Object>)this.fragment.entries.get(position)).get("DirItemFile").toString();
	         String filePath = ((HashMap<String, Object>)this.fragment.entries.get(position)).get("DirItemText").toString();      
        
            // loadDirectory writes "yes" for files and "no" for directories.
            if (fileFlag.startsWith("yes")) {
        	this.fragment.isFile = true;
               } else {
        	this.fragment.isFile = false;
               }
             this.fragment.selectedPath = filePath;
             this.fragment.selectedPosition = position;
          // Returning false leaves the long press unconsumed, so the context menu set up by
          // registerForContextMenu still opens.
          return false;
         }

}
