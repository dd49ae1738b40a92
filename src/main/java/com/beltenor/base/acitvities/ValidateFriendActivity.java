package com.beltenor.base.acitvities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.beltenor.base.R;
import com.beltenor.base.wan.AssetsEntityManager;

/**
 * Opened from the friend-request notification (extras desc, fromID, packetID): accepting sends
 * subscribed to the requester, rejecting sends unsubscribed.
 */
public class ValidateFriendActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must provide descLabel, accept and reject, or the lookups below return null.
		setContentView(R.layout.addfriend);
		((TextView) findViewById(R.id.descLabel)).setText(getIntent().getStringExtra("desc"));
		findViewById(R.id.accept).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				reply(true);
			}
		});
		findViewById(R.id.reject).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				reply(false);
			}
		});
	}

	private void reply(final boolean accept) {
		// fromID is read at click time from the intent that opened the activity.
		final String fromID = getIntent().getStringExtra("fromID");
		// Sending goes over the network, so it leaves the main thread.
		new Thread() {
			public void run() {
				AssetsEntityManager.getInstance().replySubscription(fromID, accept);
			}
		}.start();
		// The activity closes at once and does not wait for the reply to be sent, so the user
		// never sees whether it went out.
		finish();
	}
}
