/*
 * Stores the long-pressed row as fragment.selectedIndex for DownloadHandler. It returns false so
 * the press is not consumed and the registered context menu still opens.
 */
package com.app.wifitransmit;

import android.view.View;
import android.widget.AdapterView;

class DownloadLongClickListener implements AdapterView.OnItemLongClickListener
{
	final DownloadFragment fragment;
	DownloadLongClickListener(DownloadFragment fragment)
	{
		this.fragment = fragment;
	}
	@Override
	public boolean onItemLongClick(AdapterView parent, View view, int position,
			long id) {
		fragment.selectedIndex = position;
		return false;
	}
}
