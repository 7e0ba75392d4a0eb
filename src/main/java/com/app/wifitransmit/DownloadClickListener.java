/*
 * Forwards a click on a row's action button to DownloadAdapter.handleButtonClick, together with
 * the position that was fixed when getView bound the row.
 */
package com.app.wifitransmit;

import android.view.View;

class DownloadClickListener implements View.OnClickListener 
{
	final DownloadAdapter adapter;
    private final int position;

    DownloadClickListener(DownloadAdapter adapter, int position) {
		this.adapter = adapter;
        this.position = position;
    }

	
	
	@Override
	public void onClick(View view) {
		adapter.handleButtonClick(view, position);
	}
}
