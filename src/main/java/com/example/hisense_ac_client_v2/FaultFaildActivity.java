/*
 * Lists the faults that DetectActivity collected in ErrorInfor.errLists, and offers a button that
 * places a phone call. The result is set to Contents.GUZHANG at creation, so the caller reacts the
 * same way however this screen is closed.
 */
package com.example.hisense_ac_client_v2;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.example.hisense_ac_client_v2.igrs.Contents;
import com.example.hisense_ac_client_v2.util.ErrorInfor;
import com.example.hisense_ac_client_v2.util.ErrorLog;
import com.example.hisense_ac_client_v2.util.FaultAdapter;

import java.util.List;

/**
 * 故障检测结果界面(检测失败)
 */
public class FaultFaildActivity extends Activity {

	private TextView codedistail;
	private TextView codedistail2;

	private ListView ErrorList;
	private List<ErrorLog> Lists;
	private FaultAdapter faultAdapter;

	private Button bt_call;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.error);
		setResult(Contents.GUZHANG);
		ErrorList = (ListView) findViewById(R.id.ErrorList);
		bt_call = (Button) findViewById(R.id.bt_call);
		ErrorInfor.getInstance();
		// Keeps a reference to the shared list object itself, not a copy of it.
		Lists = ErrorInfor.errLists;
		faultAdapter = new FaultAdapter(this, Lists);
		ErrorList.setAdapter(faultAdapter);
		// ACTION_CALL places the call directly instead of opening the dialer, and needs the
		// CALL_PHONE permission.
		bt_call.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 调用电话Intent
				Intent it = new Intent(Intent.ACTION_CALL,
						Uri.parse("tel:4000000000"));
				startActivity(it);
			}
		});

	}
}
