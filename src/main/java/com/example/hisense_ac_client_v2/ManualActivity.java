package com.example.hisense_ac_client_v2;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * The user manual, started from More: a page shown in a WebView.
 */
public class ManualActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manual);
		WebView webView = (WebView) findViewById(R.id.webview);
		webView.loadUrl("file:///android_asset/manual.html");
	}
}
