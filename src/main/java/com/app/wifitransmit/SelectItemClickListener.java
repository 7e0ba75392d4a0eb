/*
 * Handles a tap in SelectActivity's list by passing that row's ItemPath to activity.listDirectory.
 */
package com.app.wifitransmit;

import android.view.View;
import android.widget.AdapterView;

import java.util.HashMap;

class SelectItemClickListener implements AdapterView.OnItemClickListener {
	final SelectActivity activity;

	SelectItemClickListener(SelectActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {

		final HashMap map = (HashMap) activity.items.get(position);
		// toString throws NullPointerException if the row has no ItemPath entry.
		String path = map.get("ItemPath").toString();
		activity.listDirectory(path);

	}
}
