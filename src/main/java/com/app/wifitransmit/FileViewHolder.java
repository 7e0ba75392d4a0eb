/*
 * Caches the views of one file-list row so FileListAdapter.getView finds them through the view's
 * tag instead of searching on every bind.
 */
package com.app.wifitransmit;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public final class FileViewHolder {
	
	public ImageView image;
	public TextView title;
	public TextView text;
	public TextView name;
	public Button button;
	
	final FileListAdapter adapter;
	public FileViewHolder(FileListAdapter adapter)
	{
		this.adapter = adapter;
	}
}
