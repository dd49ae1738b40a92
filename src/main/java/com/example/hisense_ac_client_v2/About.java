package com.example.hisense_ac_client_v2;

import android.app.Activity;
import android.os.Bundle;

/**
 * The about screen, started from More: version and copyright.
 */
public class About extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only inflates the layout; the text it shows lives in that resource.
		setContentView(R.layout.about);
	}
}
