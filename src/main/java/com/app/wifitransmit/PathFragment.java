/*
 * Browses the local file system from CacheUtil.rootPath and lets the user share directories, with
 * or without a password, or delete entries. loadDirectory refills entries in place, and
 * DirectoryAdapter holds that same list, so callers notify the adapter after a reload. A long
 * press first stores its target through FileLongClickListener, and then the context menu acts on
 * selectedPath. Deleting and password sharing are sent to PathHandler as messages 181 and 180,
 * which shows the blocking dialogs. The broadcast receiver is registered only between onResume and
 * onPause.
 */
package com.app.wifitransmit;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.app.transfer.CacheUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class PathFragment extends SherlockFragment {
	Activity activity ;
	private BroadcastReceiver receiver = new PathCommandReceiver(this);
	IntentFilter filter;
	/**
	 * HashMaps keyed DirItemImage, DirItemFile ("yes" for a file, "no" for a directory),
	 * DirItemTitle (the name) and DirItemText (the full path).
	 */
	ArrayList entries;
	ListView listView;
	ImageButton homeButton;
	ImageButton backButton;
	TextView pathText;
	String currentPath;
	DirectoryAdapter adapter;
	EditText editText;
	/**
	 * isFile, selectedPath and selectedPosition describe the last long-pressed entry.
	 * FileLongClickListener sets them.
	 */
	boolean isFile = false;
	PathHandler handler;
	Looper looper;
	String selectedPath = "";
	int selectedPosition = 0;
    final int MENU_SHARE = 0; // 定义菜单项个ID
    final int MENU_SHARE_PASSWORD = 1; // 定义菜单项个ID
	final int MENU_DELETE = 2;
	public PathFragment() {
		super();
	}
	
	/**
	 * When listFiles returns null, entries is just emptied. Example: a directory "music" under
	 * "/sdcard" gives the title "music", the text "/sdcard/music" and the flag "no".
	 */
	public void loadDirectory(String path) {
		File file = new File(path);
        File[] files = file.listFiles();
        if (files != null) {
	        Arrays.sort(files, new FileComparator(this));   
	        int len = files.length;
	        entries.clear();
	        for(int i=0; i<len;i++){
	        	File list = files[i];
	        	HashMap<String, Object> map = new HashMap<String, Object>(); 
	            if(list.isDirectory()){
	            	map.put("DirItemImage", R.drawable.dir);
	                map.put("DirItemFile", "no");
	            }else{
	                map.put("DirItemImage",R.drawable.file);
	                map.put("DirItemFile", "yes");
	            }
	            map.put("DirItemTitle", list.getName());
	            map.put("DirItemText", list.getPath());
	            entries.add(map);
	        }

        } else {
        	entries.clear();
        }
	}
	
	

	

	/**
	 * registerForContextMenu makes a long press that is not consumed open onCreateContextMenu.
	 */
	private void bindLongClick() {

        this.listView.setOnItemLongClickListener (longClickListener);
        this.registerForContextMenu(listView);
	}
	
	/**
	 * Files and paths already in CacheUtil.sharedPaths are refused. A password share adds the path
	 * only when showInputDialog returns 0.
	 */
	public void shareDirectory(String path, boolean needPassword) {
		// isFile comes from the last long press, not from the path argument.
		if (isFile) {
			Toast.makeText(this.activity, "文件不能设置共享", Toast.LENGTH_SHORT).show();
			return;			
		}
		if (CacheUtil.sharedPaths.indexOf(path) >= 0) {
			Toast.makeText(this.activity, "该目录已经设置成共享目录", Toast.LENGTH_SHORT).show();
			return;
		}
		if (needPassword) {
			String title = "提示";
			String message = "请输入密码:";
			// Blocks until a dialog button calls dismissWithResult. PasswordSaveListener returns 0
			// only after it has stored the password.
			int  resultCode = DialogHelper.showInputDialog(this.activity, title, message, path);
			if (resultCode == 0) {
		    	synchronized(CacheUtil.sharedPaths) {
		    		CacheUtil.sharedPaths.add(path);
		    	}
			}
		} else {
			synchronized(CacheUtil.sharedPaths) {
				CacheUtil.sharedPaths.add(path);
			}
		}	
		// Rebinding the rows refreshes each share button's label from sharedPaths.
		this.adapter.notifyDataSetChanged();
	}
	
	
	AdapterView.OnItemLongClickListener longClickListener = new FileLongClickListener(this); 

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		editText = new EditText(this.activity);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_SHARE:
			this.shareDirectory(this.selectedPath, false);
			break;
		case MENU_DELETE:
		{
			// Pending messages with what 0 are dropped. The action then runs in a later
			// PathHandler callback, outside onContextItemSelected.
			this.handler.removeMessages(0);
			 Message message = this.handler.obtainMessage(181);
		     this.handler.sendMessage(message);
		}
		break;
		case MENU_SHARE_PASSWORD:
		{
			this.handler.removeMessages(0);
			 Message message = this.handler.obtainMessage(180);
		     this.handler.sendMessage(message);
		}	
		 break;
		default:
			break;
		}
		// Returning true marks the menu item as handled.
		return true;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    entries = new ArrayList();
    	filter = new IntentFilter(); 
		filter.addAction("com.app.wifitransmit.PathActivity");
		// PathHandler runs its messages on the looper of the thread calling onCreate.
		looper = Looper.myLooper();
		handler = new PathHandler(this, looper);
		// Entries are loaded before any view exists. onCreateView then gives this list to the
		// adapter.
		this.currentPath = CacheUtil.rootPath;
		loadDirectory(this.currentPath);
	    
	}
	
    @Override 
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo){ 
        // The item ids are the MENU_* values that onContextItemSelected switches on.
        menu.add(0, MENU_SHARE, 0, "目录共享"); 
        menu.add(0, MENU_SHARE_PASSWORD, 0, "目录共享(密码)"); 
        menu.add(0, MENU_DELETE, 0, "删除文件"); 
    }
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
	    // Inflate the layout for this fragment
	    View inflatedView = inflater.inflate(R.layout.activity_path, container, false);
        this.listView = (ListView)inflatedView.findViewById(R.id.lstDirectory);
	    this.homeButton = (ImageButton)inflatedView.findViewById(R.id.Home);
	    this.backButton = (ImageButton)inflatedView.findViewById(R.id.Back);
	    this.pathText = (TextView)inflatedView.findViewById(R.id.textDir);
        this.pathText.setText(currentPath);
        
        this.homeButton.setOnClickListener(new PathHomeClickListener(this));
        this.backButton.setOnClickListener(new PathBackClickListener(this));
        
        
        this.adapter = new DirectoryAdapter(inflatedView.getContext(), this.entries);
        this.listView.setAdapter(adapter);
        
        this.listView.setOnItemClickListener(new DirItemClickListener(this));
        this.bindLongClick();
		return inflatedView;
	}
	@Override
	public void onPause() {
	    super.onPause();
		activity.unregisterReceiver(receiver);
	}
	@Override
	public void onResume() {
	    super.onResume();
	    activity.registerReceiver(receiver, filter);
	}
	@Override
	public void onStart() {
	    super.onStart();
	}
	@Override
	public void onStop() {
	    super.onStop();
	}
	
}
