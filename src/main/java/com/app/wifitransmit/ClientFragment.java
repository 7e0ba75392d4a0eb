/*
 * Shows the remote sessions from CacheUtil.sessions in one list and the entries of a browsed
 * session in another, with home, back and path controls. syncEntries keeps clientItems lined up by
 * position with the map's iteration order, and it clears the browse state when the session being
 * browsed goes away. onCreate builds both lists and posts refreshTask, and onCreateView later
 * wraps those same lists in adapters. The broadcast receiver is registered only between onResume
 * and onPause. Each click listener made in onCreateView is given this fragment.
 */
package com.app.wifitransmit;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.app.transfer.CacheUtil;
import com.app.transfer.TimedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class ClientFragment extends SherlockFragment {
	private BroadcastReceiver receiver = new ClientCommandReceiver(this);
	IntentFilter filter;
	Activity activity ;
	ListView clientList;
	ListView dirList;
	ProgressBar progressBar;
	ImageButton homeButton;
	ImageButton backButton;
	TextView pathText;
	
	/**
	 * Each clientItems element is a HashMap whose ItemTitle is the session name and whose ItemText
	 * is the session key. dirItems is the list that FileListAdapter displays.
	 */
	ArrayList clientItems;
	ArrayList dirItems;
	
	SimpleAdapter clientAdapter;
	FileListAdapter dirAdapter;
	
	Handler handler;
	Runnable refreshTask;
	/**
	 * currentRoot is the session key being browsed. pathText shows currentPath with its first
	 * rootPrefix.length() characters dropped, and "/" when currentPath is empty.
	 */
	String currentRoot = "";
	String currentPath = "";
	String rootPrefix = "";
	AtomicBoolean resetFlag = new AtomicBoolean(false);
	/**
	 * Notifies the adapter after every add, so it needs the adapters that onCreateView creates.
	 */
	private void appendItem(ArrayList items, SimpleAdapter itemAdapter,  String ItemTitle, String ItemText) {
		// 生成动态数组，加入数据  
		HashMap<String, Object> map = new HashMap<String, Object>(); 
        map.put("ItemTitle", ItemTitle);
        map.put("ItemText", ItemText);
        items.add(map);
        itemAdapter.notifyDataSetChanged();
	}
	/**
	 * Compares the sessions slot by slot against clientItems. A slot whose key differs is
	 * overwritten and a key past the end is appended. Trailing extra rows are then removed.
	 * Example: with items [A, B] and sessions {A}, slot 0 matches, then B is removed, and if
	 * currentRoot was B the directory list and path are reset.
	 */
	public void syncEntries() {		
		int pos = 0;
		for (String key : CacheUtil.sessions.keySet()) {
			TimedName value = CacheUtil.sessions.get(key);
			if (clientItems.size() > pos) {
				// ItemText holds the session key, so a nonzero compareTo means this slot now
				// belongs to another session.
				if (key.compareTo((String)((HashMap<String, Object>)clientItems.get(pos)).get("ItemText")) != 0) {
					HashMap<String, Object> map = new HashMap<String, Object>(); 
			        map.put("ItemTitle", value.name);
			        map.put("ItemText", key);
			        clientItems.set(pos, map);
			        clientAdapter.notifyDataSetChanged();
				}
			} else {	
				this.addItem(value.name, key);
			}
			pos++;
		}
		// With no sessions left, both lists and the browse state are reset and CacheUtil.remoteAtTop
		// goes back to true.
		if (CacheUtil.sessions.size() == 0) {
			clientItems.clear();
			dirItems.clear();
			clientAdapter.notifyDataSetChanged();
			this.dirAdapter.notifyDataSetChanged();
			currentRoot = "";
		    currentPath = "";
		    rootPrefix = "";
		    this.pathText.setText("/");
			CacheUtil.remoteAtTop.set(true);
		}
		if (CacheUtil.sessions.size() < clientItems.size()) {
		// Walks backward from the end so that each remove leaves the indices still to be visited
		// unchanged.
		for (int i = clientItems.size() - 1; i >= CacheUtil.sessions.size(); i--) {
			String path = (String)((HashMap<String, Object>)clientItems.get(i)).get("ItemText");
			// The removed row is the session being browsed, so its listing and path state no
			// longer apply.
			if (path.equals(this.currentRoot)) {
				dirItems.clear();
				currentRoot = "";
			    currentPath = "";
			    rootPrefix = "";
			    this.pathText.setText("/");
				CacheUtil.remoteAtTop.set(true);
				this.dirAdapter.notifyDataSetChanged();
			}
			clientItems.remove(i);
		}
		clientAdapter.notifyDataSetChanged();
		}
		
	}
	public void addItem(String ItemTitle, String ItemText) {
		appendItem(clientItems, clientAdapter, ItemTitle, ItemText);
	}
	@Override
	public void onAttach(Activity activity) {
	    super.onAttach(activity);
	    System.out.println( "ClientActiviy-OnAttach" );
	    this.activity = activity;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

    	filter = new IntentFilter(); 
		filter.addAction("com.app.wifitransmit.ClientActivity");
		clientItems = new ArrayList(); 
		dirItems = new ArrayList(); 
		// A no-argument Handler binds to the looper of the thread running onCreate, so refreshTask
		// runs on that thread.
		handler = new Handler();
		refreshTask = new VisibilityBlinker(this);
		if (handler != null) {
			this.handler.post(refreshTask);
		}
	    
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
	    View inflatedView = inflater.inflate(R.layout.activity_client, container, false);
	    	
	    this.clientList = (ListView)inflatedView.findViewById(R.id.lstClientList);
	    this.dirList = (ListView)inflatedView.findViewById(R.id.lstDirList);
	    this.homeButton = (ImageButton)inflatedView.findViewById(R.id.sharehome);
	    this.backButton = (ImageButton)inflatedView.findViewById(R.id.shareback);
	    this.pathText = (TextView)inflatedView.findViewById(R.id.sharetext);
	    this.progressBar = (ProgressBar)inflatedView.findViewById(R.id.wait);
	    
	    // Example: with rootPrefix "/sdcard" and currentPath "/sdcard/music", the text shown is
	    // "/music".
	    if (currentPath.isEmpty()) {
	    	this.pathText.setText("/");
	    } else {
	    	this.pathText.setText(currentPath.substring(rootPrefix.length()));
	    }
	    	
	    // The keys ItemTitle and ItemText map, in order, to the R.id.ItemTitle and R.id.ItemText
	    // views in each listview_left row.
	    clientAdapter = new SimpleAdapter(inflatedView.getContext(), clientItems,
		  				   R.layout.listview_left,
		  				   new String[] {"ItemTitle", "ItemText"}, 
		  				   new int[] {R.id.ItemTitle,R.id.ItemText} );
	    this.clientList.setAdapter(clientAdapter);
	    this.clientList.setOnItemClickListener(new DirectoryClickListener(this));
    	this.dirAdapter = new FileListAdapter(inflatedView.getContext(), this.dirItems);
		this.dirList.setAdapter(dirAdapter);
		this.dirList.setOnItemClickListener(new SubdirClickListener(this));  
	    this.homeButton.setOnClickListener(new RootClickListener(this)); 
	    this.backButton.setOnClickListener(new ParentClickListener(this));
		return inflatedView;
	}
	@Override
	public void onDestroy() {
	    super.onDestroy();
	    System.out.println( "ClientActivity-OnDestroy" );
	}
	@Override
	public void onPause() {
	    super.onPause();
	    System.out.println( "ClientActivity-OnPause" );
		// Pairs with the registerReceiver in onResume, so broadcasts reach this fragment only
		// while it is resumed.
		activity.unregisterReceiver(receiver);
	    
	}
	@Override
	public void onResume() {
	    super.onResume();
	    System.out.println( "ClientActivity-OnResume" );
		activity.registerReceiver(receiver, filter);
	}
	@Override
	public void onStart() {
	    super.onStart();
	    System.out.println( "ClientActivity-OnStart" );
	}
	@Override
	public void onStop() {
	    super.onStop();
	    System.out.println( "ClientActivity-OnStop" );
	}	
}
