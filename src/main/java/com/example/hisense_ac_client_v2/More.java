/*
 * Menu screen with a power toggle button and rows that open sub-screens: user defined, smart
 * saving, city choice, security, device check, manual, tips and about. The toggle's drawable and
 * label come from Status.hspoweronoff and the CurrentDev singleton. showButton sets them at
 * creation, and UpdateBroadcast refreshes them when the app broadcasts status, timeout, connect,
 * unbind or nickname actions. The receiver is registered in onCreate and unregistered in
 * onDestroy, so it lives exactly as long as the activity. Commands are built on one Command
 * instance and are sent only while CurrentDev has an id.
 */
package com.example.hisense_ac_client_v2;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.Toast;

import com.example.hisense_ac_client_v2.igrs.Command;
import com.example.hisense_ac_client_v2.igrs.Status;
import com.example.hisense_ac_client_v2.util.CurrentDev;
import com.example.hisense_ac_client_v2.util.WeatherInfo;

public class More extends Activity{
	private LinearLayout L_city_down_line;
	private Button on_off_more;//开关
	private TableRow tr_usr_defined;
	private TableRow tr_city_choose;
	private TableRow tr_intelligence;
	private TableRow tr_security;
	private TableRow tr_ac_check;
	private TableRow tr_ac_changshi;
	private TableRow tr_use_hlep;
	private TableRow tr_about;
	/**
	 * A single Command reused by every click, so any field set by an earlier click stays set
	 * unless a later click overwrites it.
	 */
	public Command cd;
	/**
	 * Created with the activity so that onDestroy can unregister the same instance that onCreate
	 * registered.
	 */
	private UpdateBroadcast ubroadcast = new  UpdateBroadcast();
	@Override
	protected void onDestroy() {
		super.onDestroy();
		//注销IntentFilter
        unregisterReceiver(ubroadcast);
	}
	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.more);
		cd = new Command();		
		on_off_more = (Button) findViewById(R.id.on_off_more);
		tr_usr_defined = (TableRow)findViewById(R.id.tr_usr_defined);
		tr_intelligence = (TableRow)findViewById(R.id.tr_intelligence);	
		tr_city_choose = (TableRow)findViewById(R.id.tr_city_choose);
		tr_ac_check = (TableRow)findViewById(R.id.tr_ac_check);
		tr_security = (TableRow)findViewById(R.id.tr_security);
		tr_use_hlep = (TableRow)findViewById(R.id.tr_use_hlep);
		tr_ac_changshi = (TableRow)findViewById(R.id.tr_ac_changshi);
		tr_about = (TableRow)findViewById(R.id.tr_about);
		L_city_down_line = (LinearLayout)findViewById(R.id.L_city_down_line);
		IntentFilter intentFilter = new IntentFilter();
		// These strings must match the actions broadcast elsewhere exactly. NicknameUpdate has no
		// branch of its own in onReceive; only the final nickname refresh runs for it.
		intentFilter.addAction("AirconditionUpdate_Broadcast_action");//空调设置改变状态响应
		intentFilter.addAction("NicknameUpdate_Broadcast_action");//修改设备昵称
		intentFilter.addAction("AirconditionUnbind_Broadcast_action");//解除绑定
		intentFilter.addAction("TransmissionTimeOut_Broadcast_action");//超时
		intentFilter.addAction("AirconditionConnect_Broadcast_action");//设置报文发送成功
		registerReceiver(ubroadcast,intentFilter);
		
		// Runs after every findViewById above, because it writes to on_off_more.
		showButton();
		String country_name = getResources().getConfiguration().locale.getCountry();
		// The city row and its divider line are shown only when the locale country is "CN",
		// compared case-insensitively; any other country hides both.
		if(country_name.equalsIgnoreCase("CN"))
		{
			tr_city_choose.setVisibility(View.VISIBLE);
			L_city_down_line.setVisibility(View.VISIBLE);
		}else{
			tr_city_choose.setVisibility(View.GONE);
			L_city_down_line.setVisibility(View.GONE);
		}
		
		on_off_more.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v){
						// The toggle decides from Status.hspoweronoff, not from the button's look.
						// A value of 1 sends power off (hcpoweronoff 0), and any other value sends
						// power on; high effect, mute and sleep are cleared either way. The
						// drawable flips even when there is no device id and nothing is sent; the
						// next status broadcast redraws it from Status.
						if(Status.hspoweronoff == 1){
							cd.setHccommandtype(1);
							cd.setHcpoweronoff(0);
							cd.setHchigheffect(0);
							cd.setHcmute(0);
							cd.setHcsleep(0);
							if(CurrentDev.getInstance().getId() != null)
								cd.sendToDevice();
							on_off_more.setBackgroundDrawable(getResources().getDrawable(R.drawable.kaiguang_off));
						}else{
							cd.setHccommandtype(1);
							cd.setHcpoweronoff(1);
							cd.setHchigheffect(0);
							cd.setHcmute(0);
							cd.setHcsleep(0);
							if(CurrentDev.getInstance().getId() != null)
								cd.sendToDevice();
							on_off_more.setBackgroundDrawable(getResources().getDrawable(R.drawable.kaiguang_on));
						}
			}
		});
		tr_usr_defined.setOnClickListener(new View.OnClickListener(){//用户自定义
			public void onClick(View v){
				Intent it = new Intent(More.this, UserDefine.class);
				startActivity(it);
			}
		});
		tr_intelligence.setOnClickListener(new View.OnClickListener(){//智能节能
			public void onClick(View v){
				// The smart screen opens only when WeatherInfo.temp_shidu is neither null nor
				// empty; otherwise a toast is shown instead.
				if (WeatherInfo.temp_shidu == null
						|| "".equals(WeatherInfo.temp_shidu)) {
					Toast.makeText(More.this, getResources().getString(R.string.smart_message), Toast.LENGTH_SHORT).show();
				} else {
					Intent it = new Intent(More.this, SmartActivity.class);
					startActivity(it);
				}
			}
		});
		tr_city_choose.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				Intent it = new Intent (More.this,CityChoose.class);
				startActivity(it);
			}
		});
		tr_security.setOnClickListener(new View.OnClickListener(){//跳转到安全
			public void onClick(View v){
				Intent it = new Intent(More.this, MoreSecurity.class);
				startActivity(it);
			}
		});
		tr_ac_check.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				if (null == CurrentDev.getInstance().getId()) {
					Toast.makeText(More.this, getResources()
							.getString(R.string.unconnect),
							Toast.LENGTH_SHORT).show();
				} else {
						// Command type 0 is sent first. The extras below are then copied from
						// Status at click time, right after the send call returns.
						cd.setHccommandtype( 0 );
						if(CurrentDev.getInstance().getId() != null)
							cd.sendToDevice();
					Intent it = new Intent(More.this,DetectActivity.class);
					// Concatenating with an empty string stores each status value as a String
					// extra, so the receiving screen reads them as strings.
					it.putExtra("faultcodeofindoor", ""+Status.hsfaultcodeofindoor);
					it.putExtra("faultcodeofoutdoor", ""+Status.hsfaultcodeofoutdoor);
					it.putExtra("hsdefrost", ""+Status.hsdefrost);
					it.putExtra("hspreventcoldair", ""+Status.hspreventcoldair);
					it.putExtra("hsremoveresheat", ""+Status.hsremoveresheat);
					it.putExtra("hsremoverescold", ""+Status.hsremoverescold);
					startActivity(it);
				}
				
			}
		});
		
		tr_use_hlep.setOnClickListener(new View.OnClickListener() {//帮助说明
			
			public void onClick(View v) {
				Intent it = new Intent(More.this,ManualActivity.class);
				startActivity(it);
			}
		});
		
		tr_ac_changshi.setOnClickListener(new View.OnClickListener() {//空调常识
			
			public void onClick(View v) {
				Intent it = new Intent(More.this,ChangshiActivity.class);
				startActivity(it);	
			}
		});
		
		tr_about.setOnClickListener(new View.OnClickListener(){//跳转到关于
			public void onClick(View v){
				Intent it = new Intent(More.this, About.class);
				startActivity(it);
			}
		});
	};
	
	/**
	 * The no-id check runs last, so when no device is connected it overrides both the power
	 * drawable and the nickname label with the off image and the unconnected text.
	 */
	private void showButton(){//按钮显示
		if(Status.hspoweronoff == 0){
			on_off_more.setBackgroundDrawable(getResources().getDrawable(R.drawable.kaiguang_off));
		}else{
			on_off_more.setBackgroundDrawable(getResources().getDrawable(R.drawable.kaiguang_on));
		}
		if(CurrentDev.getInstance().getNickName() != null){//按钮显示设备昵称
			on_off_more.setText(CurrentDev.getInstance().getNickName());	
		}
		if(CurrentDev.getInstance().getId() == null){
			on_off_more.setBackgroundDrawable(getResources().getDrawable(R.drawable.kaiguang_off));
			on_off_more.setText(getResources().getString(R.string.unconnect));
		}
	}
	
	//broadcast更新
	public class UpdateBroadcast extends BroadcastReceiver{
		public void onReceive( Context context,Intent intent ){
			// Status, timeout and connect broadcasts redraw the power image from Status; a missing
			// device id then forces the off image and the unconnected label.
			if(intent.getAction().equals("AirconditionUpdate_Broadcast_action")
					||intent.getAction().equals("TransmissionTimeOut_Broadcast_action")
					||intent.getAction().equals("AirconditionConnect_Broadcast_action")){
				 if(Status.hspoweronoff == 0){
					on_off_more.setBackgroundDrawable(getResources().getDrawable(R.drawable.kaiguang_off));
				}else{
					on_off_more.setBackgroundDrawable(getResources().getDrawable(R.drawable.kaiguang_on));
				}
				if(CurrentDev.getInstance().getId() == null)
				{
					on_off_more.setBackgroundDrawable(getResources().getDrawable(R.drawable.kaiguang_off));
					on_off_more.setText(getResources().getString(R.string.unconnect));
				}
			}
			// After an unbind the button changes only if CurrentDev no longer has an id.
			if(intent.getAction().equals("AirconditionUnbind_Broadcast_action")){
				if(CurrentDev.getInstance().getId() == null){
					on_off_more.setBackgroundDrawable(getResources().getDrawable(R.drawable.kaiguang_off));
					on_off_more.setText(getResources().getString(R.string.unconnect));
				}
			}
			// Runs for every received action, and last, so a non-null nickname replaces any label
			// set above, including the unconnected text.
			if(CurrentDev.getInstance().getNickName() != null){//按钮显示设备昵称
				on_off_more.setText(CurrentDev.getInstance().getNickName());
			}
		}
	}
}
