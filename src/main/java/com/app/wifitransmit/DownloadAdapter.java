/*
 * Binds the download list. Each row takes its name, file, text and icon from a HashMap in items,
 * and its progress, size text and button label from the DownloadTask at the same index in
 * CacheUtil.downloads. The button label doubles as state: handleButtonClick reads it to decide
 * between stopping a running task, by setting status 162, and asking the manager to resume.
 * Statuses 162, 163 and 165 are written to CacheUtil.dataStore and toasted once per task, guarded
 * by its announced flag.
 */
package com.app.wifitransmit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.app.transfer.CacheUtil;
import com.app.transfer.DownloadTask;

import java.util.ArrayList;
import java.util.HashMap;

public class DownloadAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	 /**
	  * Each element is a HashMap keyed DownImage (an Integer drawable id), DownName, DownFile and
	  * DownText (Strings); getView and handleButtonClick cast these values without checks.
	  */
	 private ArrayList items;


	public DownloadAdapter(Context context, ArrayList items) {
		this.context = context;
		this.items = items;
		this.inflater = LayoutInflater.from(context);
	}
    
	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		// Every row reports id 0.
		return 0L;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		DownloadViewHolder holder;
		// Child views are inflated and looked up only for a new row; a recycled convertView
		// already carries its holder as its tag.
		if (convertView == null) {
			holder = new DownloadViewHolder(this);
			convertView = inflater.inflate(R.layout.listview_down, null);
			holder.icon = (ImageView)convertView.findViewById(R.id.downimage);
			holder.nameView = (TextView)convertView.findViewById(R.id.downname);
			holder.posView = (TextView)convertView.findViewById(R.id.downpos);
			holder.fileView = (TextView)convertView.findViewById(R.id.downfile);
			holder.textView = (TextView)convertView.findViewById(R.id.downtext);
			holder.progressBar = (ProgressBar)convertView.findViewById(R.id.downprogress);
			holder.actionButton = (Button)convertView.findViewById(R.id.downid);
			convertView.setTag(holder);
		} else {
			holder = (DownloadViewHolder) convertView.getTag();
		}
		
		holder.icon.setBackgroundResource(((Integer)((HashMap)items.get(position)).get("DownImage")).intValue());
		holder.nameView.setText((String)((HashMap)items.get(position)).get("DownName"));
		holder.fileView.setText((String)((HashMap)items.get(position)).get("DownFile"));
		holder.textView.setText((String)((HashMap)items.get(position)).get("DownText"));
		// A max of 100 makes the progress a percentage.
		holder.progressBar.setMax(100);
		
		// Progress and status come from CacheUtil.downloads at the same index, so downloads must hold
		// one task per row, in the same order as items.
		if (CacheUtil.downloads.size() > 0 ){
			if(position >= 0){
				DownloadTask task = CacheUtil.downloads.get(position);
				long total = task.totalBytes;
				long done = task.bytesDone;
				holder.posView.setText(CacheUtil.formatSize(done) + "/" +CacheUtil.formatSize(total));
				// The ratio is taken as a double: 512 of 2048 bytes gives 0.25 * 100 = 25, where
				// long division would give 0 until the task is done. With both values 0 the ratio
				// is NaN, and the int cast turns that into 0.
				holder.progressBar.setProgress((int)((done/(double)total)*100));
				// Only codes 160, 162, 163 and 165 change the label and status text; any other
				// code leaves the size text set above and whatever label the row view had.
				switch (task.status.get()) {
				case 160:// 开始下载
					holder.posView.setText(CacheUtil.formatSize(done) + "/" +CacheUtil.formatSize(total));
					holder.actionButton.setText(context.getString(R.string.down_stop));
					break;
				case 162:// 下载终止
					holder.posView.setText(context.getString(R.string.file_stop));
					holder.actionButton.setText(context.getString(R.string.down_repeat));
					// announced is set before the store update and toast, so later redraws of the row
					// do not repeat them.
					if (!task.announced) {
						task.announced = true;
						CacheUtil.dataStore.updateDownload(task, 162);
						Toast.makeText(context, task.title + "下载终止", Toast.LENGTH_SHORT).show();
					}
					break;
				case 163:// 下载完成
					holder.posView.setText(context.getString(R.string.file_finish));
					holder.actionButton.setText(context.getString(R.string.down_repeat));
					if (!task.announced) {
						task.announced = true;
						CacheUtil.dataStore.updateDownload(task, 163);
						Toast.makeText(context, task.title + "下载完成", Toast.LENGTH_SHORT).show();
					}
					break;
				case 165:// 下载失败
					holder.posView.setText(context.getString(R.string.down_error));
					holder.actionButton.setText(context.getString(R.string.down_repeat));
					if (!task.announced) {
						task.announced = true;
						CacheUtil.dataStore.updateDownload(task, 165);
						Toast.makeText(context, task.title + "下载失败", Toast.LENGTH_SHORT).show();
					}
					break;
				default:	
					break;
				}
			}
		}	
		
		// A fresh listener is made on each bind, because a recycled row view may now stand for a
		// different position.
		holder.actionButton.setOnClickListener(new DownloadClickListener(this, position));
		
		return convertView;
	}
	
	
	
    /**
     * Called from DownloadClickListener. The action is chosen by comparing the button's current
     * text with string resources, so it follows whatever the last getView wrote there.
     */
    public void handleButtonClick(View view, int position) {
		Button specbutton =  (Button)view;
        if (specbutton.getText().toString().equals(context.getString(R.string.down_stop)) && CacheUtil.downloads.size() > position)
        {
        	DownloadTask task = CacheUtil.downloads.get(position);
			if (task != null) {
	        	// The result of showAndWait is treated as yes only when it is 0; any other value
	        	// leaves the task running.
	        	Integer i = DialogHelper.showConfirmDialog(context, "提示", "是否停止下载?");
	        	if(i == 0){
					// Only the status changes here; the next getView of this row then takes the
					// 162 branch.
					task.status.set(162);
				}
			}
        }
        // This is checked separately, but the first branch does not change the button text, so one
        // click runs at most one branch unless both resources hold the same text.
        if (specbutton.getText().toString().equals(context.getString(R.string.down_repeat)))
        {
        	String title = (String)((HashMap)items.get(position)).get("DownName");
        	String filePath = (String)((HashMap)items.get(position)).get("DownFile");
        	String ownerIp = (String)((HashMap)items.get(position)).get("DownText");
        	Integer i = DialogHelper.showConfirmDialog(context, "提示", "是否重新下载?");
        	if(i == 0){
				// DownText is the owner's IP and DownFile the path on the owner; the toast
				// appears only if the resume call returns true.
				if(CacheUtil.manager.resumeDownload(ownerIp,filePath)){
		        	Toast.makeText(context, title + "开始下载", Toast.LENGTH_SHORT).show();
				}
			}
        }
	}   
}
