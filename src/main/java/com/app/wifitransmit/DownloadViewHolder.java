/*
 * Holds the child views of one download row. They are found once when the row is inflated and
 * stored as the row's tag, so a recycled row skips the findViewById lookups.
 */
package com.app.wifitransmit;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

public final class DownloadViewHolder
{
	public ImageView icon;
	public TextView nameView;
	public TextView posView;
	public TextView fileView;
	public TextView textView;
	public Button actionButton;
	public ProgressBar progressBar;
	final DownloadAdapter adapter;

	public DownloadViewHolder(DownloadAdapter adapter) {
		this.adapter= adapter;
	}
}
