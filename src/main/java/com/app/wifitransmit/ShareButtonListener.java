/*
 * Passes a share-button click to DirectoryAdapter.toggleShare, together with the row position that
 * getView fixed when it bound the button.
 */
package com.app.wifitransmit;

import android.view.View;

class ShareButtonListener implements View.OnClickListener {

	final private int position;
	final DirectoryAdapter adapter;
	ShareButtonListener(DirectoryAdapter adapter,final int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		this.adapter.toggleShare(v, position);
	}
}
