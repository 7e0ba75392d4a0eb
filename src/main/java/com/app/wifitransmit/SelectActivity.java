/*
 * Lets the user browse folders below CacheUtil.rootPath and pick one. The list shows only
 * subfolders, plus rows back to the root and the parent when away from the root. onCreate binds
 * the adapter to one items list, and listDirectory refills that same list in place before
 * notifying the adapter. Clicks go to SelectItemClickListener and SelectClickListener.
 */
package com.app.wifitransmit;

import android.os.Bundle;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import com.app.transfer.CacheUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class SelectActivity extends SherlockFragmentActivity {
	ListView listView;

	TextView pathText;
	
	Button beginButton, backButton;
	
	ArrayList items;
	
	SimpleAdapter adapter;

	/**
	 * Rebuilds items for dirPath. The root test is plain string equality with CacheUtil.rootPath,
	 * so only that exact text hides the two navigation rows.
	 */
	public void listDirectory(String dirPath) {
		items.clear();
		
		File dir = new File(dirPath);

		// listFiles gives null when dirPath is not a readable directory; then only the navigation
		// rows, if any, appear.
		File[] files = dir.listFiles();
		
		if (!dirPath.equals(CacheUtil.rootPath)) // 非根目录添加返回上层目录项
		{
			HashMap<String, Object> map = new HashMap<String, Object>();
			
			map.put("ItemImage", R.drawable.dir);
			map.put("ItemTitle", "返回首页");
			map.put("ItemPath", CacheUtil.rootPath);
			
			items.add(map);
			
			HashMap<String, Object> map2 = new HashMap<String, Object>();
			
			map2.put("ItemImage", R.drawable.dir);
			map2.put("ItemTitle", "返回上一层");
			map2.put("ItemPath", dir.getParent());
			
			items.add(map2);
		}
		
		if (files != null) {
			for (int i = 0; i < files.length; ++i) {
				File currDir = files[i];

				if (currDir.isDirectory())	// 仅显示子目录，不显示一般文件
				{
					HashMap<String, Object> map = new HashMap<String, Object>();
					
					map.put("ItemImage", R.drawable.dir);
					map.put("ItemTitle", currDir.getName());
					// ItemPath holds a File here but a String in the navigation rows.
					// SimpleAdapter shows either one through its toString text.
					map.put("ItemPath", currDir.getAbsoluteFile());
					
					items.add(map);
				}
			}
		}

		pathText.setText(dirPath);

		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onBackPressed() {		
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
				
		setTheme(R.style.Theme_Sherlock_Light_DarkActionBar);
		setContentView(R.layout.activity_select);	
		
		setTitle("请选择保存目录");
		
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		
		listView = (ListView)findViewById(R.id.lstSelect);
		
		pathText = (TextView)findViewById(R.id.currDirText);
		
		pathText.setText(CacheUtil.rootPath);
		
		beginButton = (Button)findViewById(R.id.begindown);
		
		backButton = (Button)findViewById(R.id.back);
		
		SelectClickListener selectClickListener = new SelectClickListener(this);
		
		beginButton.setOnClickListener(selectClickListener);
		
		backButton.setOnClickListener(selectClickListener);
		
		// items and adapter must exist before listDirectory runs at the end of onCreate.
		items = new ArrayList();

		adapter = new SimpleAdapter(this, items, R.layout.listview_browser,
				new String[] { "ItemImage", "ItemTitle", "ItemPath" },
				new int[] { R.id.imgBrowser, R.id.textBrowser, R.id.textPath });

		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new SelectItemClickListener(this));
		
		listDirectory(CacheUtil.rootPath);
	}
}
