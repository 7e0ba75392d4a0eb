/*
 * Shows each shared name as a row with an icon and a button that cancels the share. getView reuses
 * a ShareViewHolder from the row view's tag and attaches a ShareItemClickListener carrying the row
 * position. cancelShare shows a confirmation only while the name is still in
 * CacheUtil.sharedPaths. After confirmation it removes the name from that list, from items and
 * from CacheUtil.dataStore, then refreshes.
 */
package com.app.wifitransmit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.transfer.CacheUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class ShareAdapter extends BaseAdapter
{
	private Context context;
	private LayoutInflater inflater;
	
	private ArrayList items;
	
	public ShareAdapter(Context context, ArrayList items)
	{	
		this.context = context;
		this.items = items;
		
		inflater = LayoutInflater.from(this.context);
	}
	
	
	@Override
	public int getCount()
	{
		return items.size();
	}
	
	@Override
	public Object getItem(int position)
	{
		return items.get(position);
	}
	
	@Override
	public long getItemId(int position)
	{
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{	
		ShareViewHolder holder = null;
		
		//判断是否已经有一个View，没有则列表滚动or第一次加载当前界面，有则点击View触发事件or数据更改后列表自动刷新
		if(convertView == null)
		{	
			holder = new ShareViewHolder(this);
			convertView = inflater.inflate(R.layout.listview_directory, null);
		
			holder.image = (ImageView) convertView.findViewById(R.id.downimage);
			holder.name = (TextView) convertView.findViewById(R.id.downname);
			holder.button = (Button) convertView.findViewById(R.id.downid);
					
			convertView.setTag(holder);
		}
		else
		{
			holder = (ShareViewHolder) convertView.getTag();
		}
		
		holder.image.setBackgroundResource((Integer)((HashMap)items.get(position)).get("ItemImage"));
		holder.name.setText((String)((HashMap)items.get(position)).get("ItemTitle"));
			
		// A new listener per bind keeps a recycled row's button tied to its current position.
		holder.button.setOnClickListener(new ShareItemClickListener(this,position));	 
			
		return convertView;
	}

	public void cancelShare(View v,int index)
	{		
		final String shareName =(String)((HashMap)items.get(index)).get("ItemTitle");
		
		// A name already gone from sharedPaths gets no dialog and nothing is removed.
		boolean isShareExist = CacheUtil.sharedPaths.indexOf(shareName)>=0;
		boolean isCancel = false;
		if(isShareExist)
		{
			String title = "提示";
			String msg = "是否取消共享?";
			
			// A dialog result of 0 counts as confirmation; any other result leaves the share in
			// place.
			if(DialogHelper.showConfirmDialog(context, title, msg) == 0)
				isCancel = true;
		}
		if(isCancel)
		{
			// sharedPaths is shared static state, so removal locks on the list itself.
			synchronized(CacheUtil.sharedPaths)
			{
				CacheUtil.sharedPaths.remove(shareName);
			}
			// Removing by index shifts later rows up; notifyDataSetChanged rebinds them so their
			// listeners get the new positions.
			items.remove(index);
			CacheUtil.dataStore.deleteShare(shareName);
			this.notifyDataSetChanged();
			Toast.makeText(context, "取消共享成功", Toast.LENGTH_SHORT).show();
		}
	}
	
}
