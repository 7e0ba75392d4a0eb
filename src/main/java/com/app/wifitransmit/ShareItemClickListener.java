/*
 * Forwards a tap on a share row's button to ShareAdapter.cancelShare with the row position
 * captured at bind time.
 */
package com.app.wifitransmit;

import android.view.View;

class ShareItemClickListener implements View.OnClickListener {

	private final int position;
	final ShareAdapter adapter;

	ShareItemClickListener(ShareAdapter adapter, int position) {

		this.adapter = adapter;
		this.position = position;

	}

	@Override
	public void onClick(View v) {
		adapter.cancelShare(v, position);
	}

}
