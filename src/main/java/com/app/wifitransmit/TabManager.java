/*
 * Switches the fragment shown in one container as the TabHost selection changes. addTab records a
 * TabInfo for each tag, and onTabChanged, registered in the constructor, detaches the current
 * tab's fragment and attaches the selected one. A fragment is created from its class and arguments
 * the first time its tab is chosen. current is the state kept between calls.
 */
package com.app.wifitransmit;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.TabHost;

import java.util.HashMap;

public class TabManager implements TabHost.OnTabChangeListener
{

	TabManager(android.support.v4.app.FragmentActivity fragmentactivity, TabHost tabhost, int i)
	{
		tabInfos = new HashMap();
		activity = fragmentactivity;
		tabHost = tabhost;
		containerId = i;
		tabHost.setOnTabChangedListener(this);
	}

	public void addTab(android.widget.TabHost.TabSpec tabspec, Class class1, Bundle bundle)
	{
		// The TabHost needs content for each spec; the visible page is instead the fragment that
		// onTabChanged puts in containerId.
		tabspec.setContent(new EmptyTabFactory(activity));
		String s = tabspec.getTag();
		TabInfo tabinfo = new TabInfo(s, class1, bundle);
		tabinfo.fragment = activity.getSupportFragmentManager().findFragmentByTag(s);
		// A fragment the FragmentManager already holds under this tag, for example after the
		// activity is recreated, is detached, so it only shows again when its tab is selected.
		if (tabinfo.fragment != null && !tabinfo.fragment.isDetached())
		{
			android.support.v4.app.FragmentTransaction fragmenttransaction = activity.getSupportFragmentManager().beginTransaction();
			fragmenttransaction.detach(tabinfo.fragment);
			fragmenttransaction.commit();
		}
		tabInfos.put(s, tabinfo);
		tabHost.addTab(tabspec);
	}

	public void onTabChanged(String s)
	{
		TabInfo tabinfo = (TabInfo)tabInfos.get(s);
		// Reselecting the current tab does nothing.
		if (current != tabinfo)
		{
			android.support.v4.app.FragmentTransaction fragmenttransaction = activity.getSupportFragmentManager().beginTransaction();
			if (current != null && current.fragment != null)
				fragmenttransaction.detach(current.fragment);
			// An unknown tag gives a null tabinfo: the old fragment is still detached and current
			// becomes null.
			if (tabinfo != null)
				if (tabinfo.fragment == null)
				{
					tabinfo.fragment = Fragment.instantiate(activity, tabinfo.clazz.getName(), tabinfo.args);
					fragmenttransaction.add(containerId, tabinfo.fragment, tabinfo.tag);
				} else
				{
					fragmenttransaction.attach(tabinfo.fragment);
				}
			current = tabinfo;
			fragmenttransaction.commit();
			// Runs the commit at once instead of on a later pass of the main loop.
			activity.getSupportFragmentManager().executePendingTransactions();
		}
	}

	TabInfo current;
	private final android.support.v4.app.FragmentActivity activity;
	private final int containerId;
	private final HashMap tabInfos;
	private final TabHost tabHost;

}
