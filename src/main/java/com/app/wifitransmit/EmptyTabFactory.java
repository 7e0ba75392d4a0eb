/*
 * Returns a new blank View with zero minimum size for every tab tag, so the tab content takes no
 * room of its own.
 */
package com.app.wifitransmit;

import android.content.Context;
import android.view.View;
import android.widget.TabHost;

/**
 * Gives each tab an empty view; TabManager shows the tab's fragment instead.
 */
class EmptyTabFactory implements TabHost.TabContentFactory {
	private final Context context;

	EmptyTabFactory(Context context) {
		this.context = context;
	}

	@Override
	public View createTabContent(String tag) {
		View view = new View(context);
		view.setMinimumWidth(0);
		view.setMinimumHeight(0);
		return view;
	}
}
