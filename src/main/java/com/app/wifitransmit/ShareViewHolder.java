/*
 * Caches one share row's views so ShareAdapter.getView can reuse them through the view's tag.
 */
package com.app.wifitransmit;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public final class ShareViewHolder {
	public ImageView image;
	public TextView name;
	public Button button;

	final ShareAdapter adapter;

	public ShareViewHolder(ShareAdapter adapter) {
		this.adapter = adapter;
	}
}
