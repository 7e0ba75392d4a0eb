/*
 * Stores download tasks and shared folders in a SQLite file and loads them back into the lists and
 * maps of CacheUtil. open must run first, because every other method uses the database it opens. A
 * missing file gets both tables created, while an existing file is only opened. Downloads are
 * matched by ip and file on update and delete, and shares are matched by name.
 */
package com.app.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.app.transfer.CacheUtil;
import com.app.transfer.DownloadTask;
import com.app.transfer.TransferInfo;

import java.io.File;

public class TransferDatabase {
	private SQLiteDatabase database;
	private String databasePath;
	/**
	 * Runs only from open when the file is absent, so the tables are never created for a file that
	 * already exists.
	 */
	private void createTables() {
		
		database = SQLiteDatabase.openOrCreateDatabase(databasePath, null);
		if (null != database) {
			database.execSQL("create table sharelist (_id integer primary key autoincrement , sharename text , password text) ");
			database.execSQL("create table downlist ( _id integer primary key autoincrement ,ip text,file text , name text ,local text ,pos INTEGER,size INTEGER,state INTEGER )");
		}
	}

	/**
	 * Columns are read by position, so indexes 1 to 7 must follow the create statement, with _id
	 * at 0. Each row is put at the front of CacheUtil.downloads, so the list ends up in the
	 * reverse of the query order.
	 */
	public void loadDownloads() {
		Cursor cursor = database.query("downlist", null, null, null, null, null, null);
		if (cursor.moveToFirst()) {
			for (int current = 0; current < cursor.getCount(); current++) {
				DownloadTask item = new DownloadTask();
				item.ownerIp = cursor.getString(1);
				item.filePath = cursor.getString(2);
				item.title = cursor.getString(3);
				item.localPath = cursor.getString(4);
				item.bytesDone= cursor.getLong(5);
				item.totalBytes = cursor.getLong(6);
				item.status.set(cursor.getInt(7));
				CacheUtil.downloads.add(0, item);
				cursor.moveToNext();
			}
		}
		cursor.close();
	}

	public void saveDownload(DownloadTask task) {
		ContentValues item = new ContentValues();
		item.put("ip", task.ownerIp);
		item.put("file", task.filePath);
		item.put("name", task.title);
		item.put("local", task.localPath);
		item.put("pos", task.bytesDone);
		item.put("size", task.totalBytes);
		// The stored state is always 162, whatever the task's in-memory status is.
		item.put("state", (short) 162);
		// Nothing checks for an existing row, so saving the same ip and file twice gives two rows,
		// and later updates and deletes hit both.
		this.database.insert("downlist", null, item);
	}

	public void updateDownload(DownloadTask task, int status) {
		String cmd = "update downlist set pos = ? ,size=? ,state=? where ip=? and file=?";
		this.database.execSQL(cmd, new Object[] { task.bytesDone, task.totalBytes, status, task.ownerIp,
				task.filePath });
	}

	public void open(String filePath) {
		databasePath = filePath;
		File file = new File(filePath);
		if (!file.exists()) {
			this.createTables();
		} else {
			database = SQLiteDatabase.openOrCreateDatabase(databasePath, null);
		}
	}

	public void deleteDownload(String ownerIp, String filePath) {
		String cmd = "delete from downlist where ip=? and file = ?";
		this.database.execSQL(cmd, new Object[] { ownerIp, filePath });
	}

	public void loadShares() {
		Cursor cursor = database.query("sharelist", null, null, null, null, null, null);
		if (cursor.moveToFirst()) {
			for (int current = 0; current < cursor.getCount(); current++) {
				String location = cursor.getString(1);
				String password = cursor.getString(2);
				// shares with a password are also kept by name
				if (!password.isEmpty()){
					TransferInfo ti = new TransferInfo();
					ti.title = cursor.getString(1);
					ti.passwordMd5 = cursor.getString(2);
					CacheUtil.sharePasswords.put(ti.title,ti);
				}
				
				// Every share name lands in sharedPaths, which UploadHandler checks requested
				// paths against, with or without a password.
				CacheUtil.sharedPaths.add(location);
				cursor.moveToNext();
			}
		}
		cursor.close();
	}

	/**
	 * Removes only the row, and the entries already loaded into CacheUtil stay.
	 */
	public void deleteShare(String sharename) {
		String cmd = "delete from sharelist where sharename=?";
		this.database.execSQL(cmd, new Object[] { sharename });
	}

	public void saveShare(String sharename, String password) {
		ContentValues item = new ContentValues();
		item.put("sharename", sharename);
		item.put("password", password);
		this.database.insert("sharelist", null, item);
	}


}
