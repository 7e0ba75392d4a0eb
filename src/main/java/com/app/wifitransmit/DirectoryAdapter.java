/*
 * Fills listview_directory rows from PathFragment's entry maps, with a ViewHolder kept in each
 * row's tag. getView hides the share button on file rows. ShareButtonListener passes each click,
 * with its row position, to toggleShare. That method keeps CacheUtil.sharedPaths, sharePasswords
 * and dataStore in step, and it blocks in a confirm dialog before it unshares anything.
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

/**
 * Adapter over PathFragment's entry maps. Each directory row gets a share button whose label shows
 * whether its path is in CacheUtil.sharedPaths.
 */
public class DirectoryAdapter extends BaseAdapter {
  
    private LayoutInflater inflater;  
    /**
     * This is the same list object PathFragment calls entries, so a reload there shows up here
     * after notifyDataSetChanged.
     */
    private ArrayList items;  
    private Context context;  
	public DirectoryAdapter(Context context,ArrayList items) {  
        this.context = context;  
        this.items = items;  
        this.inflater = LayoutInflater.from(this.context);  
    } 
	/**
	 * The button's label picks the action. share_open adds the path, saves it with an empty second
	 * value and flips the label. Any other label asks first, and on 0 removes the path from
	 * sharedPaths, sharePasswords and the data store.
	 */
	public void toggleShare(View view, int position) {
	    		String itemText = (String)((HashMap<String, Object>)this.items.get(position)).get("DirItemText");
	    		Button mButton = ((Button)view);
	            if (mButton.getText().toString().equals(this.context.getString(R.string.share_open))) {
					// A path that is already shared only gets a toast. The store, the list and the
					// label stay as they are.
					if (CacheUtil.sharedPaths.indexOf(itemText) >= 0) {
						Toast.makeText(this.context, "共享目录已经存在.", Toast.LENGTH_SHORT).show();						
					} else {
						CacheUtil.dataStore.saveShare(itemText, "");
				    	// Writes go through the list's own lock, like the other writers to
				    	// sharedPaths.
				    	synchronized(CacheUtil.sharedPaths) {
				    		CacheUtil.sharedPaths.add(itemText);
				    	}
						mButton.setText(this.context.getString(R.string.share_close));
					}                		
                	
                } else { 
					if (CacheUtil.sharedPaths.indexOf(itemText) >= 0) {
						String title = "提示";
						String message = "是否取消共享?";
						// Blocks until a dialog button calls dismissWithResult. The confirm button
						// gives 0, so only that choice unshares.
						int resultCode = DialogHelper.showConfirmDialog(this.context, title, message);
						if (resultCode == 0) {
							synchronized(CacheUtil.sharedPaths) {
								CacheUtil.sharedPaths.remove(itemText);
							}
		        	    	synchronized(CacheUtil.sharePasswords) {
		        	    		CacheUtil.sharePasswords.remove(itemText);
		        	    	}
		        	    	CacheUtil.dataStore.deleteShare(itemText);
							mButton.setText(this.context.getString(R.string.share_open));
							Toast.makeText(this.context, "取消共享成功", Toast.LENGTH_SHORT).show();
						}
					}                			
                }	    	
	}
	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		return this.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0. Clicks are told apart by position, not id.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
   	   // A new row is inflated only when there is no recycled view. Otherwise the holder stored in
   	   // its tag is reused.
   	   if (convertView == null) {
   		       holder=new ViewHolder(this);  

	            convertView = this.inflater.inflate(R.layout.listview_directory,null);  

	            holder.image=(ImageView)convertView.findViewById(R.id.downimage);
	            holder.nameText=(TextView)convertView.findViewById(R.id.downname);
	            holder.pathText=(TextView)convertView.findViewById(R.id.downtext);
	            holder.fileFlag=(TextView)convertView.findViewById(R.id.downfile);
	            holder.shareButton=(Button)convertView.findViewById(R.id.downid);
                convertView.setTag(holder);  
          }else {  
                holder=(ViewHolder)convertView.getTag();  
         }  
         // DirItemImage holds a drawable resource id (dir or file) that loadDirectory set.
         holder.image.setBackgroundResource((Integer)((HashMap<String, Object>)this.items.get(position)).get("DirItemImage"));
         holder.nameText.setText((String)((HashMap<String, Object>)this.items.get(position)).get("DirItemTitle"));
         holder.pathText.setText((String)((HashMap<String, Object>)this.items.get(position)).get("DirItemText"));
         holder.fileFlag.setText((String)((HashMap<String, Object>)this.items.get(position)).get("DirItemFile"));         
         // A DirItemFile of "yes" marks a file. Files cannot be shared, so the button is hidden.
         if (holder.fileFlag.getText().toString().startsWith("yes")) {
         		holder.shareButton.setVisibility(View.INVISIBLE);
         } 
         else {
         	       holder.shareButton.setVisibility(View.VISIBLE);
       	       String currentPath = holder.pathText.getText().toString();     	       
       	       // The label is worked out again on every bind, because a recycled row may last have
       	       // shown another path.
       	       if(CacheUtil.sharedPaths.indexOf(currentPath) >= 0){
                      holder.shareButton.setText(context.getString(R.string.share_close));
       	       } else {
       	    	   holder.shareButton.setText(context.getString(R.string.share_open));
       	       }
         }
         // A fresh listener is made on each bind so that the captured position matches the row now
         // shown, not the one the recycled view had before.
         holder.shareButton.setOnClickListener(new ShareButtonListener( this, position));
         return convertView;
	}


}
