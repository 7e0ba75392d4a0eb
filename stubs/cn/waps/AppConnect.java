/*
 * Stand-in for the ad SDK's AppConnect (the ad service is not served and is not rebuilt).
 * It holds only the members the app calls: no ads are fetched and nothing calls out;
 * getConfig gives back the default it is handed, and feedback only says it is not available.
 */
package cn.waps;

import android.content.Context;
import android.widget.Toast;

/**
 * Each getInstance call builds a new object, and the crash-report, pop-ad and finalize calls do
 * nothing.
 */
public class AppConnect {
	private final Context context;

	private AppConnect(Context context) {
		this.context = context.getApplicationContext();
	}

	public static AppConnect getInstance(Context context) {
		return new AppConnect(context);
	}

	public void setCrashReport(boolean enabled) {
	}

	public String getConfig(String key, String defaultValue) {
		return defaultValue;
	}

	public void initPopAd(Context context) {
	}

	public void showPopAd(Context context) {
	}

	public void showFeedback() {
		Toast.makeText(context, "意见反馈服务不可用", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void finalize() {
	}
}
