package com.example.hisense_ac_client_v2;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * The air conditioning tips (常识), started from More: a page shown in a WebView.
 */
public class ChangshiActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.changshi);
		WebView webView = (WebView) findViewById(R.id.changshi_webview);
		webView.loadUrl("file:///android_asset/changshi.html");
	}
}
