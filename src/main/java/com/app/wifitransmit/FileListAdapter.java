/*
 * Binds the rows of a remote file listing, each a HashMap, to recycled listview_right views and
 * starts a download selection from a row's button. getView fills a FileViewHolder kept in the
 * view's tag and hides the button on directory rows. It gives every row a FileButtonClickListener.
 * selectFolder, reached from that listener, rejects a file already queued from the browsed host.
 * Otherwise it opens SelectActivity for a result, passing the file's path and title.
 */
package com.app.wifitransmit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.transfer.CacheUtil;
import com.app.transfer.DownloadTask;

import java.util.ArrayList;
import java.util.HashMap;

public class FileListAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;

	private Activity activity;
	private ArrayList items;

	public FileListAdapter(Context context, ArrayList items) {
		this.context = context;
		// The context must be an Activity or this cast throws; the Activity is needed for
		// startActivityForResult in selectFolder.
		this.activity = (Activity) this.context;
		this.items = items;
		
		inflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so callers have to rely on position.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		FileViewHolder holder = null;

		// 判断是否已经有一个View，没有则列表滚动or第一次加载当前界面，有则点击View触发事件or数据更改后列表自动刷新
		if (convertView == null) {
			holder = new FileViewHolder(this);
			convertView = inflater.inflate(R.layout.listview_right, null);

			holder.image = (ImageView) convertView
					.findViewById(R.id.ItemImage);
			holder.title = (TextView) convertView
					.findViewById(R.id.ItemTitle);
			holder.text = (TextView) convertView.findViewById(R.id.ItemText);
			holder.name = (TextView) convertView.findViewById(R.id.ItemName);
			holder.button = (Button) convertView
					.findViewById(R.id.downid);

			convertView.setTag(holder);
		} else {
			holder = (FileViewHolder) convertView.getTag();
		}

		// Each row map must hold an Integer under ItemImage and Strings under ItemTitle, ItemText
		// and ItemName, or these casts throw.
		holder.image.setBackgroundResource((Integer) ((HashMap) items
				.get(position)).get("ItemImage"));
		holder.title.setText((String) ((HashMap) items.get(position))
				.get("ItemTitle"));
		holder.text
				.setText((String) ((HashMap) items.get(position)).get("ItemText"));
		holder.name
				.setText((String) ((HashMap) items.get(position)).get("ItemName"));

		// Directories are recognised by the share_directory label in ItemText, so that label must
		// stay in sync with ClientCommandReceiver.
		if (holder.text.getText().toString()
				.equals(context.getString(R.string.share_directory))) {
			holder.button.setVisibility(Button.INVISIBLE);
		} else {
			holder.button.setVisibility(Button.VISIBLE);
		}

		// A fresh listener on every bind keeps a recycled view's button pointing at the position
		// it now shows.
		holder.button.setOnClickListener(new FileButtonClickListener(this,
				position));

		return convertView;
	}

	public void selectFolder(View v, int index) {
		
		// ItemName holds the remote path, which is compared with DownloadTask.filePath; ItemTitle
		// is the display name.
		String filePath = (String) ((HashMap) items.get(index)).get("ItemName");
		
		String fileName = (String) ((HashMap) items.get(index)).get("ItemTitle");
		DownloadTask waitTask = null;
		// A task counts as a duplicate when its ownerIp equals CacheUtil.browsedHost (the current
		// root) and its filePath matches. A duplicate only shows a toast.
		for(int i=0;i<CacheUtil.downloads.size();i++)
		{
			waitTask = CacheUtil.downloads.get(i);
			if(waitTask.ownerIp.equals(CacheUtil.browsedHost)&&
					waitTask.filePath.equals(filePath))
			{
				Toast.makeText(context,
						"该文件已经在下载列表中", Toast.LENGTH_SHORT)
						.show();
				return;
			}
		}
		Bundle extras = new Bundle();
		
		extras.putString("path", filePath);
		extras.putString("title", fileName);
		
		Intent i = new Intent(context, SelectActivity.class);
		i.putExtras(extras);
		// SelectActivity receives the path and title extras; request code 0 identifies this result
		// to the activity.
		activity.startActivityForResult(i, 0);
	}

}
