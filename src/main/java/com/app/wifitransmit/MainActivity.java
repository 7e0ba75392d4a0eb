/*
 * Runs the main screen: four tabs, a grid menu shown in a bottom dialog, and a once-per-process
 * setup of the shared CacheManager, database, IP polling task and AppConnect ads. The activity
 * implements EventListener and is handed to CacheManager. onEvent turns event codes into
 * broadcasts that carry a Cmd short. onActivityResult checks a download target and then asks
 * CacheUtil.manager to start the download. Back first asks the current tab to go up a folder, and
 * offers the exit dialog only at the top.
 */
package com.app.wifitransmit;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import cn.waps.AdView;
import cn.waps.AppConnect;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;

import com.app.storage.TransferDatabase;
import com.app.transfer.CacheManager;
import com.app.transfer.CacheUtil;
import com.app.transfer.EventListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends SherlockFragmentActivity implements EventListener 
{	
	/**
	 * menuIcons and menuTitles are parallel arrays, and feedbackIndex, aboutIndex and exitIndex
	 * match each entry's position in both.
	 */
	int[] menuIcons = { R.drawable.set, R.drawable.about, R.drawable.exit };

	String[] menuTitles = { "意见反馈", "关于", "退出" };

	static final int feedbackIndex = 0, aboutIndex = 1, exitIndex = 2;

	TabHost tabHost;
	
	TabManager tabManager;
	
	TextView bottomText;
	
	View menuView;
    
    GridView gridView;
   
    AlertDialog menuDialog;
	
	DialogInterface.OnClickListener exitListener = new ExitDialogListener(
			this);	
	
	UpdateHandler mainHandler;	

	Handler uiHandler;
	
	Looper looper;
	
	LinearLayout adLayout = null;
	
	/**
	 * Inflates tab_indicator and puts icon above the text as the top compound drawable.
	 */
	private View createTabIndicator(String text, int icon) 
	{
		View tabIndicator = LayoutInflater.from(this).inflate(
				R.layout.tab_indicator, null);
		
		TextView tvTab = (TextView) tabIndicator.findViewById(R.id.tv_tab);
		tvTab.setText(text);
		tvTab.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
		
		return tabIndicator;
	}
	
	/**
	 * Builds one map per title with keys itemImage and itemText, bound to item_image and
	 * item_text. icons must be at least as long as titles, or the loop throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private SimpleAdapter createMenuAdapter(String[] titles, int[] icons) {		
		List<Map<String, Object>> listItem = new ArrayList<Map<String, Object>>();

		for (int i = 0; i < titles.length; i++) {
			Map<String, Object> listItemMap = new HashMap<String, Object>();
			
			listItemMap.put("itemImage", icons[i]);
			listItemMap.put("itemText", titles[i]);
			
			listItem.add(listItemMap);
		}

		SimpleAdapter adapter = new SimpleAdapter(this, listItem,
				R.layout.item_menu, new String[] { "itemImage", "itemText" },
				new int[] { R.id.item_image, R.id.item_text });

		return adapter;
	}
	
	/**
	 * Reads ip lowest byte first. For example, 0x0101A8C0 yields 192, 168, 1, 1, which gives
	 * 192.168.1.1. Masking each shifted value with 0xFF keeps the sign bits from the arithmetic
	 * shift out of the result.
	 */
	private String ipToString(int ip) {
		
		String ipText = new StringBuilder().append(ip & 0xFF).append(".")
				.append((ip >>= 8) & 0xFF).append(".").append((ip >>= 8) & 0xFF)
				.append(".").append((ip >>= 8) & 0xFF).toString();

		return ipText;
	}
	
	/**
	 * Canonical paths resolve .. and symbolic links before the prefix test, so a title like ../x
	 * that escapes base fails. The trailing separator stops /sdcard/dl2 from matching the base
	 * /sdcard/dl, and it makes base itself count as outside. An IOException also counts as
	 * outside.
	 */
	private static boolean isInsideFolder(File base, File file) {
		try {
			String basePath = base.getCanonicalPath();
			String filePath = file.getCanonicalPath();
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			return filePath.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}
	
	public static String getDeviceModel()
	{
		String model = Build.MODEL;
		
		if(model.isEmpty())
		{
			return "UnKnown";
		}
		
		return model;
	}
	
	/**
	 * Returns null when Wi-Fi is off or has no address yet; otherwise returns the dotted text from
	 * ipToString.
	 */
	public String getLocalIp() {
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);

		if (!wifiManager.isWifiEnabled())
			return null;

		WifiInfo wifiInfo = wifiManager.getConnectionInfo();

		// Wi-Fi on but not yet connected gives the address 0
		if (wifiInfo.getIpAddress() == 0)
			return null;

		return ipToString(wifiInfo.getIpAddress());
	}
	
	@Override
	public void onEvent(int eventCode, int errorCode, Object lParams, Object rParams) {
		// Each forwarded event is broadcast under the action com.app.wifitransmit.ClientActivity.
		// Code 100 and any unlisted code do nothing, and 153 only prints a message.
		switch (eventCode) {
		case 153:
			System.out.println("连接服务器失败.");
			break;
		case 100:
			break;
		case 103:
		{
		    Intent intent = new Intent();
			
			intent.setAction("com.app.wifitransmit.ClientActivity");
							
			Bundle bundle = new Bundle();
			bundle.putShort("Cmd", (short) 103);
			
			intent.putExtras(bundle);
			
			MainActivity.this.sendBroadcast(intent);
			
			break;			
		}
		case 112:
		{
		    Intent intent = new Intent();
			
			intent.setAction("com.app.wifitransmit.ClientActivity");
			
			Bundle bundle = new Bundle();
			// Event 112 goes out as Cmd 100. It then drops any pending what-0 messages on
			// mainHandler before queuing message 100, so none queued earlier runs after it.
			bundle.putShort("Cmd", (short) 100);
			
			intent.putExtras(bundle);
			
			MainActivity.this.sendBroadcast(intent);	
			
			mainHandler.removeMessages(0);
			
			Message message = mainHandler.obtainMessage(100);
			
			mainHandler.sendMessage(message);
		}		
			break;
		case 149:
		{
		    Intent intent = new Intent();
			
			intent.setAction("com.app.wifitransmit.ClientActivity");
							
			Bundle bundle = new Bundle();
			bundle.putShort("Cmd", (short) 149);			
			// lParams and rParams must be Strings here, or the casts throw ClassCastException.
			bundle.putString("path", (String)lParams);
			bundle.putString("ip", (String)rParams);
			
			intent.putExtras(bundle);
			
			MainActivity.this.sendBroadcast(intent);	
			
			break;
		}
		default:
			break;
		}
	}

	
	/**
	 * Runs once per process from onCreate. mainHandler is bound to the calling thread's looper.
	 * The manager gets its announce text and root path before initDatabase loads saved shares and
	 * downloads. The IP poll task is posted to this thread's queue, so it runs after the current
	 * work finishes.
	 */
	public void initAppServices(Bundle bundle) {
		AppConnect.getInstance(this);
				
		looper = Looper.myLooper();
		
		mainHandler = new UpdateHandler(MainActivity.this, looper);
		
		CacheUtil.manager = new CacheManager(MainActivity.this);
		
		CacheUtil.manager.setAnnounceText(getDeviceModel());
		
		// getSdCardPath returns null when external storage is not mounted, and that null is passed
		// on as the root path.
		CacheUtil.manager.setRootPath(getSdCardPath());
		
		initDatabase();

		uiHandler = new Handler();
		
		IpPollTask ipPollTask = new IpPollTask(this);		
		
		uiHandler.post(ipPollTask);
		
		AppConnect.getInstance(this).setCrashReport(true);
	    String banner = AppConnect.getInstance(this).getConfig("bottom", "true"); 
	    // The banner fills adLayout, which onCreate has already looked up, only when config key
	    // bottom reads true; true is also its default.
	    if (banner.equals("true")){ 
	    	new AdView(this,adLayout).DisplayAd();		        
	    } 
	    
	    String popInitKey = AppConnect.getInstance(this).getConfig("pop_main", "false"); 
	    
	    // Any pop_main value other than false, the default, prepares a pop-up ad and runs
	    // PopAdTask 10 × 1000 = 10,000 ms later.
	    if (!popInitKey.equals("false")){ 
		    AppConnect.getInstance(this).initPopAd(this);
		    new Handler().postDelayed(new PopAdTask(this), 1000*10); 
		}
        
	}
	
	public String getSdCardPath() { 
		boolean exist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED); 
		
		File sdDir = null; 
		
		if (exist) { 
			sdDir = Environment.getExternalStorageDirectory();			
 		} 
				
		return (sdDir != null) ? sdDir.toString() : null; 
	} 

	/**
	 * Builds the menu dialog over the grid adapter. The dialog sits at the bottom of the screen
	 * and closes on a touch outside it.
	 */
	public void initMenu() {
		menuView = View.inflate(this, R.layout.gridview_menu, null);
		
        gridView = (GridView) menuView.findViewById(R.id.gridview);
        gridView.setAdapter(createMenuAdapter(menuTitles, menuIcons));
        
        gridView.setOnItemClickListener(new MenuItemClickListener(this));
        menuDialog = new AlertDialog.Builder(this).create();
        
        menuDialog.setView(menuView);
        menuDialog.getWindow().setGravity(Gravity.BOTTOM);
        menuDialog.setCanceledOnTouchOutside(true);
	}

	public void showExitDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle("提示");
		builder.setMessage("确定要退出吗?");

		builder.setPositiveButton("确定", exitListener);
		builder.setNegativeButton("取消", exitListener);
		builder.show();
	}

	public void initDatabase() {
		// cpwifi.db sits in the app's private files directory, and it must be opened before
		// loadShares and loadDownloads run.
		String dataPath = this.getFilesDir() + "/cpwifi.db";
		
		CacheUtil.dataStore = new TransferDatabase();
		
		CacheUtil.dataStore.open(dataPath);
		
		CacheUtil.dataStore.loadShares();
		
		CacheUtil.dataStore.loadDownloads();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// The request and result codes are not checked; only a null Intent returns early.
		if (data == null) 
		{
			return;
		}
		
		Bundle bundle = data.getExtras();
				
		String title = bundle.getString("title");
		String path = bundle.getString("path");		
		String down = bundle.getString("down");	
	
		// With down /sdcard/Download and title a.txt, the target is /sdcard/Download/a.txt. A
		// missing down becomes the text null.
		String fullPath = new StringBuilder(String.valueOf(down)).append("/").append(title).toString();
		
		File file = new File(fullPath);
		
		// A target that resolves outside down, such as a title holding .., or an empty title,
		// which resolves to down itself, is refused with a cancel toast.
		if(!isInsideFolder(new File(String.valueOf(down)), file))
		{
			Toast.makeText(this, new StringBuilder(String.valueOf(title)).append("取消下载").toString(), Toast.LENGTH_SHORT).show();
			return;
		}
		
		if(file.exists())
		{
			// A result of 0 deletes the existing file before the download starts; any other result
			// cancels.
			int select = DialogHelper.showConfirmDialog(MainActivity.this, "提示", "文件已经存在，是否覆盖?");
			
			if(select == 0)
			{				
				file.delete();					
			}
			else
			{
				Toast.makeText(this, new StringBuilder(String.valueOf(title)).append("取消下载").toString(), Toast.LENGTH_SHORT).show();
				return;
			}
		}
					
		// The host is read from the shared CacheUtil.browsedHost at this moment; it is not passed
		// in the result.
		CacheUtil.manager.startDownload(CacheUtil.browsedHost, path, title, fullPath);
		
		Toast.makeText(this, new StringBuilder(String.valueOf(title)).append("开始下载").toString(), Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public void onBackPressed() {	
		// Tab indexes follow the addTab order in onCreate: 0 client, 1 path, 2 share, 3 down. On
		// tabs 0 and 1, a browser not at its top level gets a Cmd 99 broadcast and Back is
		// consumed. Otherwise the exit dialog opens.
		switch (tabHost.getCurrentTab()) 
		{
			case 0:
				if(!CacheUtil.remoteAtTop.get())
				{							  
				    Intent intent = new Intent();
					
					intent.setAction("com.app.wifitransmit.ClientActivity");
									
					Bundle bundle = new Bundle();
					bundle.putShort("Cmd", (short) 99);
					
					intent.putExtras(bundle);
					
					MainActivity.this.sendBroadcast(intent);
					
					return;
				}			
				break;
			case 1:
				if(!CacheUtil.localAtTop.get())
				{
					Intent intent = new Intent();
					
					intent.setAction("com.app.wifitransmit.PathActivity");
									
					Bundle bundle = new Bundle();
					bundle.putShort("Cmd", (short) 99);
					
					intent.putExtras(bundle);
					
					MainActivity.this.sendBroadcast(intent);
					
					return;
				}
				break;
			case 2:
				
				break;
			case 3:	
				break;		
		}
		
		showExitDialog();
	}	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
							
		setTheme(R.style.Theme_Sherlock_Light_NoActionBar);
		setContentView(R.layout.activity_main);
				
		setTitle(getString(R.string.app_name));		
	
		try
		{
			// The flag is looked up by name through reflection. Where the platform lacks the
			// field, NoSuchFieldException is ignored and no flag is added.
			int flag = WindowManager.LayoutParams.class.getField("FLAG_NEEDS_MENU_KEY").getInt(null);
			getWindow().addFlags(flag);
		}
		catch(NoSuchFieldException e)
		{
		}
		catch(IllegalAccessException e)
		{
			System.out.println("Could not access FLAG_NEEDS_MENU_KEY in addLegacyOverflowButton()");
		}
		
		bottomText = (TextView)findViewById(R.id.BottomText);
		adLayout = (LinearLayout)findViewById(R.id.AdLinearLayout);	
			
	    tabHost = (TabHost) findViewById(android.R.id.tabhost); 
	    tabHost.setup(); 
	    tabManager = new TabManager(this, tabHost, android.R.id.tabcontent);
	    
	    tabManager.addTab(tabHost.newTabSpec("client").setIndicator(createTabIndicator(getString(R.string.client_list), R.drawable.one)),
			  	ClientFragment.class, null);	
	    tabManager.addTab(tabHost.newTabSpec("path").setIndicator(createTabIndicator(getString(R.string.share_set), R.drawable.two)), PathFragment.class, null);  
	    tabManager.addTab(tabHost.newTabSpec("share").setIndicator(createTabIndicator(getString(R.string.share_list), R.drawable.three)), ShareFragment.class, null);  
	    tabManager.addTab(tabHost.newTabSpec("down").setIndicator(createTabIndicator(getString(R.string.down_list), R.drawable.four)), DownloadFragment.class, null);   

	    // Reselects the tab whose tag onSaveInstanceState stored under the key tab.
	    if (savedInstanceState != null) {
	        tabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
	    }  
		
		initMenu();
		
		// CacheUtil.started is static, so a recreated activity in the same process skips
		// initAppServices.
		if(!CacheUtil.started)
		{
			initAppServices(savedInstanceState);
			
			CacheUtil.started = true;
		}													  
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {				
		menu.add("Menu");
		
		return true;
	}

	@Override
	public boolean onCreatePanelMenu(int featureId, Menu menu) {		
		// Rebuilds the same bottom dialog if menuDialog is still null. Returning false means no
		// menu panel is shown for this call, leaving only the dialog.
		if (menuDialog == null) 
		{
			menuDialog = new AlertDialog.Builder(this).create();
			
			menuDialog.setView(menuView);
			menuDialog.getWindow().setGravity(Gravity.BOTTOM);
			menuDialog.setCanceledOnTouchOutside(true);

			menuDialog.show();
		} 
		else 
		{
			menuDialog.show();
		}

		return false;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    // save the current tab selection
	    outState.putString("tab", tabHost.getCurrentTabTag());
	}
}
