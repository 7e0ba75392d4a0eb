/*
 * Stand-in for the ad SDK's banner (the ad service is not served and is not rebuilt):
 * DisplayAd puts a plain placeholder strip in the layout it was given.
 */
package cn.waps;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Each DisplayAd call appends another grey placeholder strip to the layout; no banner ad is loaded
 * or refreshed.
 */
public class AdView {
	private final Context context;
	private final LinearLayout layout;

	public AdView(Context context, LinearLayout layout) {
		this.context = context;
		this.layout = layout;
	}

	public void DisplayAd() {
		TextView banner = new TextView(context);
		banner.setText("广告位");
		banner.setGravity(Gravity.CENTER);
		banner.setTextColor(Color.BLACK);
		banner.setBackgroundColor(Color.LTGRAY);
		layout.addView(banner, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
	}
}
