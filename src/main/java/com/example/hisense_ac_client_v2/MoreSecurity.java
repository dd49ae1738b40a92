/*
 * Security screen for the current device. It shows the device id and nickname as hints, a power
 * toggle, and buttons to unbind, change the nickname, change the code and reset. Its state comes
 * from Status.hspoweronoff and the CurrentDev singleton, and the L_no_ac panel is visible whenever
 * there is no device id. Unbind and reset ask for confirmation in an AlertDialog first. A new
 * nickname returns through onActivityResult, while status changes arrive through UpdateBroadcast,
 * registered in onCreate and unregistered in onDestroy.
 */
package com.example.hisense_ac_client_v2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.hisense_ac_client_v2.igrs.Command;
import com.example.hisense_ac_client_v2.igrs.IgrsInterface;
import com.example.hisense_ac_client_v2.igrs.Status;
import com.example.hisense_ac_client_v2.util.CurrentDev;

public class MoreSecurity extends Activity{
	private RelativeLayout L_no_ac;
	private Button security_more;//开关
	private Button unbind_ac;
	private Button change_code;
	private Button change_nickname;
	/**
	 * One Command reused by the toggle and reset handlers, so fields set by one send remain on it
	 * for the next.
	 */
	public Command cd;
	private Button reset_ac;
	private TextView security_id_value;
	private TextView security_nickname;
	private UpdateBroadcast ubroadcast = new UpdateBroadcast();
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(ubroadcast);
	}
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		super.setContentView(R.layout.security);
		cd = new Command();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("AirconditionUpdate_Broadcast_action");
		intentFilter.addAction("AirconditionUnbind_Broadcast_action");
		intentFilter.addAction("NicknameUpdate_Broadcast_action");//修改设备昵称
		intentFilter.addAction("TransmissionTimeOut_Broadcast_action");//超时
		intentFilter.addAction("AirconditionConnect_Broadcast_action");//设置报文发送成功
		registerReceiver(ubroadcast,intentFilter);
		security_more = (Button) findViewById(R.id.security_more);
		unbind_ac = (Button) findViewById(R.id.unbind_ac);
		change_code = (Button) findViewById(R.id.change_code);
		change_nickname = (Button) findViewById(R.id.change_nickname);
		reset_ac = (Button) findViewById(R.id.reset_ac);
		security_id_value = (TextView) findViewById(R.id.security_id_value);
		// The id and nickname are shown as hint text, which appears only while the TextView has no
		// text of its own.
		security_id_value.setHint(CurrentDev.getInstance().getId());
		security_nickname = (TextView) findViewById(R.id.security_nickname);
		security_nickname.setHint(CurrentDev.getInstance().getNickName());
		L_no_ac = (RelativeLayout) findViewById(R.id.L_no_ac);
		// Initial state mirrors the receiver below: the power image comes from Status, the
		// nickname replaces the label when present, and L_no_ac shows when there is no id.
		if(Status.hspoweronoff == 0){
			security_more.setBackgroundDrawable(getResources().getDrawable(R.drawable.kaiguang_off));
		}else{
			security_more.setBackgroundDrawable(getResources().getDrawable(R.drawable.kaiguang_on));
		}
		if(CurrentDev.getInstance().getNickName() != null){//按钮显示设备昵称
			security_more.setText(CurrentDev.getInstance().getNickName());	
		}
		if(CurrentDev.getInstance().getId() == null){
			L_no_ac.setVisibility(View.VISIBLE);
		}else{
			L_no_ac.setVisibility(View.GONE);
		}
		security_more.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
						// Same toggle rule as on the menu screen: a value of 1 sends power off and
						// any other value sends power on. Here only the command type and power
						// fields are set, not high effect, mute or sleep.
						if(Status.hspoweronoff == 1){
							cd.setHccommandtype(1);
							cd.setHcpoweronoff(0);
							if(CurrentDev.getInstance().getId() != null)
								cd.sendToDevice();
							security_more.setBackgroundDrawable(getResources().getDrawable(R.drawable.kaiguang_off));
						}else{
							cd.setHccommandtype(1);
							cd.setHcpoweronoff(1);
							if(CurrentDev.getInstance().getId() != null)
								cd.sendToDevice();
							security_more.setBackgroundDrawable(getResources().getDrawable(R.drawable.kaiguang_on));
						}
			}
		});
		unbind_ac.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				new android.app.AlertDialog.Builder(MoreSecurity.this)
				.setTitle(getResources().getString(R.string.or_sure)).setMessage(getResources().getString(R.string.or_sure_unbind))
				.setPositiveButton(getResources().getString(R.string.yes), 
				new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog,int which){
						// Unbinding goes through IgrsInterface with the current id. The id and
						// nickname views are hidden and the off image is shown at once; the label
						// and the L_no_ac panel are left to the AirconditionUnbind broadcast
						// handler.
						if(CurrentDev.getInstance().getId() != null){
							IgrsInterface.getInstance().unbindDevice(CurrentDev.getInstance().getId());
							security_id_value.setVisibility(View.GONE);
							security_nickname.setVisibility(View.GONE);
							security_more.setBackgroundDrawable(getResources().getDrawable(R.drawable.kaiguang_off));
						}else{
							Toast.makeText(MoreSecurity.this, getResources().getString(R.string.unconnect), Toast.LENGTH_SHORT).show();
						}
					}
				}).setNegativeButton(getResources().getString(R.string.no), 
				new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog,int which){

					}
				}).show();
			}
		});
		change_nickname.setOnClickListener(new View.OnClickListener(){
			public void onClick (View v){
				if(CurrentDev.getInstance().getId() == null){
					Toast.makeText(MoreSecurity.this, getResources().getString(R.string.unconnect), Toast.LENGTH_SHORT).show();
				}else{
					Intent it = new Intent(MoreSecurity.this,ChangeNickname.class);
					// Request code 1. onActivityResult checks only resultCode, so ChangeNickname
					// must return result 1 with a "nickname" extra for the labels to update.
					startActivityForResult(it,1);
				}
			}
		});
		change_code.setOnClickListener(new View.OnClickListener(){
			public void onClick (View v){
				if(CurrentDev.getInstance().getId() == null){
					Toast.makeText(MoreSecurity.this, getResources().getString(R.string.unconnect), Toast.LENGTH_SHORT).show();
				}else{
					Intent it = new Intent (MoreSecurity.this,ChangeCode.class);
					startActivity(it);
				}
			}
		});
		reset_ac.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				new android.app.AlertDialog.Builder(MoreSecurity.this)
				.setTitle(getResources().getString(R.string.or_sure)).setMessage(getResources().getString(R.string.or_sure_reset))
				.setPositiveButton(getResources().getString(R.string.yes), 
				new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog,int which){
						// The type-3 command with hcunbindall 1 is set on the shared cd before any
						// check. It is sent only to a device whose getIsWan is false; a WAN device
						// gets a toast, and a missing id gets the unconnected toast.
						cd.setHccommandtype(3);
						cd.setHcunbindall(1);
						if(CurrentDev.getInstance().getId() != null){
							if(CurrentDev.getInstance().getIsWan()){
								Toast.makeText(MoreSecurity.this, getResources().getString(R.string.changecode_iswan),
										Toast.LENGTH_SHORT).show();
							}else{
								cd.sendToDevice();
								security_id_value.setVisibility(View.GONE);
								security_nickname.setVisibility(View.GONE);
							}			
						}else{
							Toast.makeText(MoreSecurity.this, getResources().getString(R.string.unconnect), Toast.LENGTH_SHORT).show();
						}
					}
				}).setNegativeButton(getResources().getString(R.string.no), 
				new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog,int which){

					}
				}).show();
			}
		});
    }
	
	protected void onActivityResult(int requestCode,int resultCode,Intent data){
		// The new nickname is written to both the hint view and the power button label.
		if(1 == resultCode){
			String nickname = data.getExtras().getString("nickname");
			security_nickname.setText(nickname);
			security_more.setText(nickname);
		}
	}
	
	class UpdateBroadcast extends BroadcastReceiver{
		public void onReceive( Context context,Intent intent ){
			// Status, timeout and connect broadcasts redraw the power image and the nickname
			// label, and show or hide L_no_ac depending on whether a device id exists.
			if(intent.getAction().equals("AirconditionUpdate_Broadcast_action")
					|| intent.getAction().equals("TransmissionTimeOut_Broadcast_action")
					||intent.getAction().equals("AirconditionConnect_Broadcast_action")){
				 if(Status.hspoweronoff == 0){
					 security_more.setBackgroundDrawable(getResources().getDrawable(R.drawable.kaiguang_off));
				}else{
					security_more.setBackgroundDrawable(getResources().getDrawable(R.drawable.kaiguang_on));
				}
				if(CurrentDev.getInstance().getNickName() != null){//按钮显示设备昵称
					security_more.setText(CurrentDev.getInstance().getNickName());	
				}
				if(CurrentDev.getInstance().getId() == null){
					L_no_ac.setVisibility(View.VISIBLE);
				}else{
					L_no_ac.setVisibility(View.GONE);
				}
			}
			
			// After an unbind, a missing id switches the button to the off image and the
			// unconnected label, and shows the no-device panel.
			if(intent.getAction().equals("AirconditionUnbind_Broadcast_action")){
				if(CurrentDev.getInstance().getId() == null){
					security_more.setBackgroundDrawable(getResources().getDrawable(R.drawable.kaiguang_off));
					security_more.setText(getResources().getString(R.string.unconnect));
				}
				if(CurrentDev.getInstance().getId() == null){
					L_no_ac.setVisibility(View.VISIBLE);
				}else{
					L_no_ac.setVisibility(View.GONE);
				}
			}
		}
	}
}
