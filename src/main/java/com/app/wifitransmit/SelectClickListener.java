/*
 * Finishes SelectActivity on any click. For the begindown button it first puts pathText's text in
 * the "down" extra and sets result code 0.
 */
package com.app.wifitransmit;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

class SelectClickListener implements View.OnClickListener {
	final SelectActivity activity ;
	SelectClickListener(SelectActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.begindown:{
			String text = this.activity.pathText.getText().toString();
			Intent intent = this.activity.getIntent();
			Bundle bundle = intent.getExtras();
			bundle.putString("down", text);
			intent.putExtras(bundle);
			this.activity.setResult(0,intent);
			break;
		   }

		default:
			break;
		}
		this.activity.finish();
	}

}
