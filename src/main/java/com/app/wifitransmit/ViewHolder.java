/*
 * Holds the views of one listview_directory row. DirectoryAdapter.getView keeps it in the row's
 * tag, so recycled rows skip findViewById.
 */
package com.app.wifitransmit;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public final class ViewHolder {
	  public ImageView image=null;
      public TextView nameText=null;
      public TextView pathText=null;
      public TextView fileFlag=null;
      public Button shareButton=null;
      final DirectoryAdapter owner;
      public ViewHolder(final DirectoryAdapter owner) {
    	  this.owner = owner;
      }
}
