/*
 * Forwards a tap on a file row's button to FileListAdapter.selectFolder, with the row position
 * fixed when the listener was made.
 */
package com.app.wifitransmit;

import android.view.View;

class FileButtonClickListener implements View.OnClickListener
{
	private final int position;
	final FileListAdapter adapter;
	
	FileButtonClickListener(FileListAdapter adapter,int position)
	{
		this.adapter = adapter;
		this.position = position;
	}
	@Override
	public void onClick(View v)
	{
		adapter.selectFolder(v,position);	
	}
	
}
