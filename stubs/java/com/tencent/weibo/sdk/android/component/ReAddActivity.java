/*
 * Stand-in for the Tencent Weibo SDK, which is not served here (an outside sign-in and share
 * service): called members only; it logs what the app hands it and keeps it for a person or a
 * test to see.
 */
package com.tencent.weibo.sdk.android.component;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

/**
 * The share page: it shows the text it was given.
 */
public class ReAddActivity extends Activity {
	public static String lastContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		lastContent = getIntent().getStringExtra("content");
		Log.i("ReAddActivity", "share " + lastContent);
		TextView text = new TextView(this);
		text.setText(lastContent);
		setContentView(text);
	}
}
