/*
 * Lets the user change the connected device's verification code after checking the old code, the
 * length of the new one and a repeated entry. When the check passes, the new code goes into
 * TempDev, IgrsInterface is asked to change it, and a progress dialog is shown. When the
 * code-changed broadcast arrives, the reused Command is sent with type 2 if a device is still
 * current, and then the screen closes.
 */
package com.example.hisense_ac_client_v2;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.example.hisense_ac_client_v2.igrs.Command;
import com.example.hisense_ac_client_v2.igrs.IgrsInterface;
import com.example.hisense_ac_client_v2.util.CurrentDev;
import com.example.hisense_ac_client_v2.util.TempDev;

public class ChangeCode extends Activity {

	private String old_code = null;
	private String new_code = null;
	private String new_code_again = null;
	private EditText et_old_code;
	private EditText et_new_code;
	private EditText et_new_code_again;
	private Button changecode_finish;
	private ProgressDialog p_dialog;
	/**
	 * Created once in onCreate and reused by the receiver, which sets only its command type.
	 */
	public Command cd;
	private UpdateBroadcast ubroadcast = new UpdateBroadcast();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.changecode);
		// Registered in onCreate, so it listens as soon as the screen is built.
		IntentFilter intentFilter=new IntentFilter();
		intentFilter.addAction("AirconditionCodeChanged_Broadcast_action");
		registerReceiver(ubroadcast, intentFilter);
		cd = new Command();
		changecode_finish = (Button) this.findViewById(R.id.changecode_finish);
		et_old_code = (EditText) findViewById(R.id.et_old_code);
		et_new_code = (EditText) findViewById(R.id.et_new_code);
		et_new_code_again = (EditText) findViewById(R.id.et_new_code_again);
		p_dialog = new ProgressDialog(this);
		p_dialog.setTitle(getString(R.string.waitting));
		p_dialog.setMessage(getString(R.string.changecode_now) + "...");
		changecode_finish.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				old_code = et_old_code.getText().toString();
				new_code = et_new_code.getText().toString();
				new_code_again = et_new_code_again.getText().toString();
				// Checks run in this order: WAN device, old code mismatch, empty fields, new
				// length, then repeat match. The first failing check shows its toast and stops.
				if (CurrentDev.getInstance().getIsWan()) {
					makeToast("" + getResources().getString(R.string.changecode_iswan));
				}
				else if (!old_code.equals(CurrentDev.getInstance().getVerifyCode())) {
					makeToast("" + getResources().getString(R.string.error_old_code));
				} else {
					if (old_code.length() == 0) {
						makeToast("" + getResources().getString(R.string.input_old_code));
					} else if (new_code.length() == 0) {
						makeToast("" + getResources().getString(R.string.input_new_code));
					} else {
						// The new code must be exactly 10 characters. For example, "12345" has
						// length 5 and is rejected.
						if (new_code.length()!= 10) {
							makeToast("" + getResources().getString(R.string.make_new_code_num));
						} else if (!new_code.equals(new_code_again)) {
							makeToast("" + getResources().getString(R.string.diff_new_code));
						} else {
							// 暂存新密码
							TempDev.getInstance().setCheckCode(new_code);
							// 通过IgrsInterface更改设备密码
							IgrsInterface.getInstance().changeVerifyCode(CurrentDev.getInstance().getId(),
							old_code,new_code);
							
							// Stays shown until the code-changed broadcast dismisses it.
							p_dialog.show();
						}
					}
				}
			}
		});
	}

	// 在屏幕中央显示提示信息
	private void makeToast(String message) {
		Toast toast = Toast.makeText(this, "" + message, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	class UpdateBroadcast extends BroadcastReceiver {

		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("AirconditionCodeChanged_Broadcast_action")) {
				cd.setHccommandtype(2);
				// With no current device, nothing is sent and a failure toast is shown, but the
				// screen still closes.
				if(CurrentDev.getInstance().getId()!=null)
				{
				cd.sendToDevice();				
				}
				else
				{
                  Toast.makeText(ChangeCode.this, getResources().getString(R.string.fail_setting), Toast.LENGTH_SHORT).show();
				}
				p_dialog.dismiss();
				finish();
			} 
		}
	}
}
