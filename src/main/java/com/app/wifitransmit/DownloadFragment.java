/*
 * Lists the download tasks and lets the user delete one through a long-press context menu.
 * onCreate creates the items list and a DownloadHandler, then posts a DownloadRefreshRunnable that
 * refills items from CacheUtil.downloads every two seconds. onCreateView binds the list to a
 * DownloadAdapter over that same list. A long press stores selectedIndex through
 * DownloadLongClickListener. The chosen menu entry then goes as a message to DownloadHandler,
 * which reads the row at selectedIndex.
 */
package com.app.wifitransmit;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;

import java.util.ArrayList;

/**
 * Fragment that lists the download tasks.
 */
public class DownloadFragment extends SherlockFragment{

	/**
	 * Context-menu item ids; onContextItemSelected maps each one to a DownloadHandler message
	 * code.
	 */
	final int menuDeleteInfo = 0;
	final int menuDeleteInfoAndFile = menuDeleteInfo + 1;
	final int menuOption2 = menuDeleteInfoAndFile + 1;

	public ListView listView;
	Activity activity;

	DownloadHandler messageHandler;
	Handler handler;
	int selectedIndex = 0;

	ArrayList items;
	DownloadAdapter adapter;

	Looper looper;

	public DownloadFragment() {
		// Empty constructor required for fragment subclasses
	}

	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);
		System.out.println("DownActivity-OnAttach");
		this.activity = activity;

	}

	@Override
	public void onStart() {

		super.onStart();
		System.out.println("DownActivity-OnStart");

	}

	/**
	 * 在onStart之后调用，可以进行一些刷新操作
	 */
	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onStop() {
		super.onStop();

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		handler = new Handler();
		items = new ArrayList();
		// The handler uses the looper of the thread running onCreate, so deletions run on that
		// same thread.
		looper = Looper.myLooper();
		messageHandler = new DownloadHandler(this, looper);
		
		handler.post(new DownloadRefreshRunnable(this));

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.activity_down, container,
				false);
		listView = (ListView) rootView.findViewById(R.id.listView_down);

		// The adapter wraps the same items list the refresh runnable clears and refills, so its
		// notifyDataSetChanged calls redraw these rows.
		adapter = new DownloadAdapter(rootView.getContext(), items);

		listView.setAdapter(adapter);

		setupList();

		return rootView;
	}



	/**
	 * The listener only records the pressed position; the context menu registered in setupList
	 * reads it afterwards.
	 */
	AdapterView.OnItemLongClickListener longClickListener = new DownloadLongClickListener(this);
	
	private void setupList() {
		
		listView.setOnItemLongClickListener(longClickListener);
		registerForContextMenu(listView);
		
	}

	/**
	 * 上下文菜单
	 * 
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		menu.add(0, menuDeleteInfo, 0, "删除信息");
		menu.add(0, menuDeleteInfoAndFile, 0, "删除信息及文件");
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Each branch drops pending messages with what 0 and then sends its code. DownloadHandler
		// confirms with a dialog before acting on the row at selectedIndex.
		switch (item.getItemId()) {
		case menuDeleteInfo:

			messageHandler.removeMessages(0);
			Message msg1 = messageHandler
					.obtainMessage(DownloadHandler.DELETEDOWNLOADINFO);
			messageHandler.sendMessage(msg1);
			break;
		case menuDeleteInfoAndFile:

			messageHandler.removeMessages(0);
			Message msg2 = messageHandler
					.obtainMessage(DownloadHandler.DELETEDOWNLOADFILEANDINFO);
			messageHandler.sendMessage(msg2);
			break;
		case menuOption2:

			messageHandler.removeMessages(0);
			Message msg3 = messageHandler.obtainMessage(184);
			messageHandler.sendMessage(msg3);
			break;
		}
		return true;
	}

}
