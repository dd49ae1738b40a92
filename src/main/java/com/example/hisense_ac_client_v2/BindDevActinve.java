/*
 * Lets the user bind a device by entering a nickname and a 10-character validation code, either
 * typed or filled in from an external scanner activity. The id and nickname arrive in the
 * launching intent's extras, and a valid code is stored in TempDev before the bind starts. The
 * bind goes online through IgrsInterface when the network was found reachable, and offline
 * otherwise. A receiver registered in onCreate listens for the bind result and timeout broadcasts,
 * then dismisses the progress dialog and closes the screen when a bind succeeds.
 */
package com.example.hisense_ac_client_v2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.example.hisense_ac_client_v2.igrs.IgrsInterface;
import com.example.hisense_ac_client_v2.igrs.Status;
import com.example.hisense_ac_client_v2.util.CurrentDev;
import com.example.hisense_ac_client_v2.util.TempDev;

import java.util.List;

/**
 * 设备绑定界面
 * 
 */
public class BindDevActinve extends Activity {

	private ProgressDialog progressDialog;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate, so the receiver stops getting
		// broadcasts once the screen is gone.
		unregisterReceiver(ubroadcast);
	}

	EditText codeEdt;
	Intent intent;
	Bundle bl;
	String id;
	String nickName;
	private UpdateBroadcast ubroadcast = new UpdateBroadcast();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.bind_dev);

		codeEdt = (EditText) this.findViewById(R.id.edtValidateCode);

		EditText nickNameEdt = (EditText) this.findViewById(R.id.edtNickName);
		Button btnScan = (Button) this.findViewById(R.id.btnScan);

		DisplayMetrics metric = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels;

		// The scan button takes a fixed 165 pixels and both text fields take the rest of the row,
		// so a 720-pixel-wide screen gives 555-pixel fields.
		nickNameEdt.setWidth(width - 165);
		codeEdt.setWidth(width - 165);
		btnScan.setWidth(165);
		
		// Clears the reachability flag that the bind button later reads to choose online or
		// offline binding, then starts the network check.
		IgrsInterface.getInstance().setReachable(false);
		IgrsInterface.getInstance().checkNetworkIsAvailableForDomain();

		Button switchBt = (Button) findViewById(R.id.on_off_change);
		if (CurrentDev.getInstance().getId() != null) {
			switchBt.setText(CurrentDev.getInstance().getNickName());
			// A power value of 0 shows the switch as off, and any other value shows it as on.
			if (Status.hspoweronoff == 0) {
				switchBt.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.kaiguang_off));
			} else {
				switchBt.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.kaiguang_on));
			}
		}
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("AirconditionBind_Broadcast_action");
		intentFilter
				.addAction("AirconditionBindFailed_Broadcast_action");
		intentFilter
				.addAction("AirconditionOfflineBind_Broadcast_action");//离线绑定
		intentFilter
				.addAction("AirconditionOfflineBindFailed_Broadcast_action");//离线绑定
		intentFilter.addAction("BindTimeOut_Broadcast_action");
		registerReceiver(ubroadcast, intentFilter);
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle(getString(R.string.binding));
		progressDialog.setMessage(getString(R.string.waitting) + "...");
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Back closes the progress dialog but returns false, so the key event is not
				// consumed and normal handling still runs.
				if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
					progressDialog.dismiss();
				}
				return false;
			}
		});

		intent = getIntent();

		bl = intent.getExtras();
		// The caller must pass extras holding the device id and nickname; the nickname only
		// pre-fills the editable field.
		id = bl.getString("id");
		nickName = bl.getString("nickName");

		EditText edtName = (EditText) findViewById(R.id.edtNickName);
		edtName.setText(nickName);

		Button btnBind = (Button) findViewById(R.id.btnBind);
		btnScan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				ComponentName cn = new ComponentName(
						"com.example.hisense_scancode_v1",
						"com.example.hisense_scancode_v1.CaptureActivity");
				i.setComponent(cn);
				List<ResolveInfo> acts = getPackageManager()
						.queryIntentActivities(i, 0);
				// The scanner is launched only if an installed activity matches the explicit
				// component; otherwise the user is offered the bundled plugin to install.
				if (acts.size() > 0) {
					startActivityForResult(i, 0);
				} else {
					setScanDialog();
				}
			}
		});

		btnBind.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Any code that is not exactly 10 characters is cleared and rejected, and no bind
				// is started.
				if (codeEdt.getText().length() != 10) {
					codeEdt.setText("");
					Toast toast = Toast.makeText(BindDevActinve.this,
							BindDevActinve.this.getString(R.string.code_length),
							Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);// 设置正中间显示
					toast.show();
				} else {

					// TempDev records the pending bind as local (not WAN), with the nickname as
					// edited and the code lower-cased exactly as it is sent.
					TempDev.getInstance().setId(id);
					TempDev.getInstance().setIsWan(false);
					TempDev.getInstance()
							.setNickName(
									((EditText) BindDevActinve.this
											.findViewById(R.id.edtNickName))
											.getText().toString());
					TempDev.getInstance()
							.setCheckCode(
									((EditText) BindDevActinve.this
											.findViewById(R.id.edtValidateCode))
											.getText().toString()
											.toLowerCase());
					// The dialog stays up until a bind broadcast arrives or the user presses back.
					progressDialog.show();

					// The choice rests on the reachability flag as it stands at the moment of the
					// click.
					if(IgrsInterface.getInstance().getReachable()){
						IgrsInterface.getInstance().bindDevice(
								id,
								((EditText) BindDevActinve.this
										.findViewById(R.id.edtValidateCode))
										.getText().toString().toLowerCase());
					}else{
						Toast.makeText(BindDevActinve.this, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
						IgrsInterface.getInstance().MyOfflineBindDevice(
								id,
								((EditText) BindDevActinve.this
										.findViewById(R.id.edtValidateCode))
										.getText().toString().toLowerCase());
					}

				}
			}
		});

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Request code 0 matches the scanner launch, and result code 0 is the standard cancel
		// value, which puts the scan-failed text in the code field.
		if (requestCode == 0) {
			if (resultCode == RESULT_OK) {
				if (intent != null) {
					String contents = intent.getStringExtra("scan_code");
					codeEdt.setText(contents);
				}
			} else if (resultCode == 0) {
				codeEdt.setText(getString(R.string.scan_failed));
			}
		}
	}

	/**
	 * Confirm installs the bundled scan.apk through IgrsInterface, and cancel just closes the
	 * dialog.
	 */
	private void setScanDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setMessage(getString(R.string.install_scan_plugin));
		builder.setTitle(getString(R.string.remind));
		builder.setPositiveButton(getString(R.string.confirm),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						IgrsInterface.getInstance().installIgrsBase(
								BindDevActinve.this, "scan.apk");
					}
				});
		builder.setNegativeButton(getString(R.string.cannel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		builder.create().show();
	}

	class UpdateBroadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only online and offline bind success close the screen; every other registered action
			// only dismisses the dialog, so the form stays open for another try.
			if (intent.getAction().equals(
					"AirconditionBind_Broadcast_action")) {
				progressDialog.dismiss();
				BindDevActinve.this.finish();
			} else if(intent.getAction().equals(
					"AirconditionOfflineBind_Broadcast_action")){
				progressDialog.dismiss();
				BindDevActinve.this.finish();
			} else if(intent.getAction().equals(
					"AirconditionOfflineBindFailed_Broadcast_action")){
				progressDialog.dismiss();
			} else if (intent.getAction().equals(
					"BindTimeOut_Broadcast_action")) {
				// A timeout also shows a short message, so the user can tell it apart from a
				// silent failure.
				progressDialog.dismiss();
				Toast.makeText(
						BindDevActinve.this,
						""
								+ getResources().getString(
										R.string.bind_outtime),
						Toast.LENGTH_SHORT).show();
			} else {
				// Of the registered actions, only the online bind failure reaches this branch.
				progressDialog.dismiss();
			}

		}

	}
}
