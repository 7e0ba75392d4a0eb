/*
 * Hosts the share list. onCreate makes the items list, and onCreateView inflates the layout, binds
 * a ShareAdapter and fills one row per entry of CacheUtil.sharedPaths.
 */
package com.app.wifitransmit;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;
import com.app.transfer.CacheUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists the shared names held in CacheUtil.sharedPaths, each shown with the directory icon.
 */
public class ShareFragment extends SherlockFragment{
	ListView listView;

	ArrayList items;
	ShareAdapter adapter;
	Activity activity;

	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);
		this.activity = activity;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		items = new ArrayList();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.activity_share, container,
				false);

		listView = (ListView) rootView.findViewById(R.id.listView_share);

		// The adapter holds this same items list, so rows removed by cancelShare disappear from
		// this fragment's list.
		adapter = new ShareAdapter(rootView.getContext(), items);
		listView.setAdapter(adapter);

		// Rebuilt from CacheUtil.sharedPaths every time the view is created; clearing first prevents
		// duplicate rows.
		items.clear();
		for (int i = 0; i < CacheUtil.sharedPaths.size(); i++) {
			HashMap map = new HashMap();
			map.put("ItemTitle", CacheUtil.sharedPaths.get(i));
			// ItemImage must be an Integer resource id because ShareAdapter casts it before
			// setting the background.
			map.put("ItemImage", R.drawable.dir);
			items.add(map);
		}
		adapter.notifyDataSetChanged();

		return rootView;
	}
}
