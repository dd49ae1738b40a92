/*
 * Lists air conditioners that are newly discovered and ones already bound, lets the user pick one
 * to connect to or bind, and toggles the current device's power. onStart registers a receiver for
 * device broadcasts and binds views and listeners, and onResume then rebuilds both lists from
 * IgrsInterface and the database. Clicks fill the shared TempDev singleton from the cached bound
 * list before connecting, resetting or opening the bind screen. Verification codes come from a
 * dialog whose text field can also be filled from an external scanner result in onActivityResult.
 * Broadcasts keep the switch button and list icons in line with CurrentDev and Status.
 */
package com.example.hisense_ac_client_v2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.example.hisense_ac_client_v2.db.DatabaseProxy;
import com.example.hisense_ac_client_v2.db.DbModel;
import com.example.hisense_ac_client_v2.igrs.Command;
import com.example.hisense_ac_client_v2.igrs.DeviceInfo;
import com.example.hisense_ac_client_v2.igrs.IgrsInterface;
import com.example.hisense_ac_client_v2.igrs.Status;
import com.example.hisense_ac_client_v2.util.CurrentDev;
import com.example.hisense_ac_client_v2.util.TempDev;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("ShowToast")
public class ChangeActive extends Activity {
	private Button refreshBt;
	private ListView list;
	private ListView listBinded;
	/**
	 * Devices found but not bound; clicks on the upper list index into it by row position, so it
	 * must match the adapter built from it.
	 */
	private List<DeviceInfo> listNewDev;
	/**
	 * Live bound devices from IgrsInterface; every id lookup helper scans this list.
	 */
	private List<DeviceInfo> listBindedDev;
	/**
	 * Bound ids read from the database; only getBindedData reads it.
	 */
	private List<String> listBindedDevId;
	private Button switchBt;
	/**
	 * Index of the row that matches the current device, written while the list data is built.
	 */
	private int checkedNum;
	private CheckBox originalCb;
	/**
	 * Text field of the most recently built code dialog; scan results are written here.
	 */
	private EditText tx;
	private Command cd=new Command();
	/**
	 * One receiver instance, so the same object can be unregistered in onStop.
	 */
	private UpdateBroadcast ubroadcast = new UpdateBroadcast();

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_main);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs after onStart, which has already looked up switchBt and the list views that the
		// refresh uses.
		refreshDeviceList();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK){
			// Ends the whole app process rather than finishing this activity, so no further
			// activity or receiver survives the back press.
			android.os.Process.killProcess(android.os.Process.myPid());
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}


	// 刷新开关的开关状态和名字
	private void refreshSwitchBt() {

		// A null id means no device is connected. Otherwise a power flag of 0 shows the off image
		// and any other value shows the on image.
		if (CurrentDev.getInstance().getId() == null) {
			switchBt.setText(getString(R.string.unconnect));
			switchBt.setBackgroundDrawable(getResources().getDrawable(R.drawable.kaiguang_off));
		}else{
			switchBt.setText(CurrentDev.getInstance().getNickName());
			if (Status.hspoweronoff==0) {
				switchBt.setBackgroundDrawable(getResources().getDrawable(R.drawable.kaiguang_off));
			} else {
				switchBt.setBackgroundDrawable(getResources().getDrawable(R.drawable.kaiguang_on));
			}
		}
	}

	/**
	 * Builds the dialog on the parent activity's context, so this activity must run embedded in a
	 * parent. The message asks for the original code when the checkbox is ticked, or asks for the
	 * code again when it is not.
	 */
	private void inputDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
		builder.setTitle(getString(R.string.remind));
		if(originalCb.isChecked()){
			 builder.setMessage(getString(R.string.input_original_code1));
		}
		else{
			builder.setMessage(getString(R.string.retype));
		}
		 // A new field is made for each dialog, and the tx field is replaced each time, so a later
		 // scan result fills only the newest dialog.
		 tx = new EditText(getParent());
		builder.setView(tx);
		builder.setPositiveButton(getString(R.string.confirm),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String verifyCode = tx.getText().toString();
						String id = TempDev.getInstance().getId();
						// With the checkbox ticked, the code resets the device, but a WAN device
						// only gets a toast. Without it, the code is stored in TempDev and a
						// normal connect is tried.
						if (originalCb.isChecked()) {
							if(TempDev.getInstance().getIsWan()){
								Toast.makeText(ChangeActive.this, getResources().getString(R.string.changecode_iswan), 0).show();
							}
							else{
							IgrsInterface.getInstance().resetDevice(id,getIdWan(id),verifyCode);
							}
						} else {
							TempDev.getInstance().setCheckCode(verifyCode);
							IgrsInterface.getInstance().connectDevice(id,getIdWan(id), verifyCode,false);
						}
						// 保证不关闭对话框

						try {
							// Writes the private mShowing field of Dialog, the superclass of the
							// dialog's class, through reflection. If the field is not found, the
							// exception is only printed.
							Field field = dialog.getClass().getSuperclass()
									.getDeclaredField("mShowing");
							field.setAccessible(true);
							field.set(dialog, true);

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
		builder.setNegativeButton(getString(R.string.cannel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							Field field = dialog.getClass().getSuperclass()
									.getDeclaredField("mShowing");
							field.setAccessible(true);
							field.set(dialog, true);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
		builder.setNeutralButton(getString(R.string.scan_code),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent i = new Intent();
						// 扫码插件的apk包名以及Activity名称
						ComponentName cn = new ComponentName("com.example.hisense_scancode_v1",
								"com.example.hisense_scancode_v1.CaptureActivity");
						i.setComponent(cn);
                       
						// The scanner is started only if some installed activity matches the
						// explicit component. Otherwise the user is offered the plugin install.
						List<ResolveInfo> acts = getPackageManager()
								.queryIntentActivities(i, 0);
						if (acts.size() > 0) 
						startActivityForResult(i, 0);
						else
						setScanDialog();
						try {
							Field field = dialog.getClass().getSuperclass()
									.getDeclaredField("mShowing");
							field.setAccessible(true);
							// Unlike the other two buttons, this one sets the flag to false.
							field.set(dialog, false);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				});
		builder.create().show();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The receiver is registered in onStart and unregistered in onStop.
		IntentFilter intentFilter=new IntentFilter();
		intentFilter.addAction("AirconditionUpdate_Broadcast_action");
		intentFilter.addAction("NicknameUpdate_Broadcast_action");
		intentFilter.addAction("AirconditionConnect_Broadcast_action");
		intentFilter.addAction("AirconditionUnbind_Broadcast_action");
		intentFilter.addAction("DeviceListRefresh_Broadcast_action");
		intentFilter.addAction("TransmissionTimeOut_Broadcast_action");
		intentFilter.addAction("AirconditionCodeError_Broadcast_action");
		intentFilter.addAction("AirconditionConnectBreak_Broadcast_action");
		registerReceiver(ubroadcast, intentFilter);
	
		// Views are found here rather than in onCreate, so they are looked up again on each start.
		list = (ListView) findViewById(R.id.listNewDevice);
		listBinded = (ListView) findViewById(R.id.listBindedDevice);
		switchBt = (Button) findViewById(R.id.on_off_change);
		originalCb = (CheckBox) findViewById(R.id.checkOriginalCode);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int pos,
					long id) {
				// pos indexes listNewDev directly. This is valid because getData builds the rows
				// in the same order.
				String tempID = listNewDev.get(pos).deviceID
						.toString();
				// A new device is probably absent from the bound list, so the lookups return their
				// defaults: false for WAN, the default nickname and a null code.
				if (originalCb.isChecked()) {
					TempDev.getInstance().setId(tempID);
					TempDev.getInstance().setIsWan(getIdWan(tempID));
					TempDev.getInstance().setNickName(getIdNickName(tempID));
					TempDev.getInstance().setCheckCode(getVerifyCodeFromID(tempID));
					inputDialog();
					
				} else{
					Intent intent = new Intent();
					intent.setClass(ChangeActive.this, BindDevActinve.class);
					Bundle bl = new Bundle();
					bl.putString("id",tempID);
					bl.putString("nickName",listNewDev.get(pos).nickName);
					intent.putExtras(bl);
					// Request code 1 marks the bind screen. onActivityResult ignores it.
					startActivityForResult(intent,1);
				}
			}
		});

		switchBt.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// Sends the opposite power state, command type 1, and clears high-efficiency, mute
				// and sleep. The image is changed at once, without waiting for the device to
				// reply.
				if (Status.hspoweronoff == 1) {
					
					Command cd=new Command();
					cd.setHccommandtype(1);
					cd.setHcpoweronoff(0);
					cd.setHchigheffect(0);//平常模式
					cd.setHcmute(0);
					cd.setHcsleep(0);
					cd.sendToDevice();
					switchBt.setBackgroundDrawable(getResources().getDrawable(R.drawable.kaiguang_off));
				} else {
					
					Command cd=new Command();
					cd.setHccommandtype(1);
					cd.setHcpoweronoff(1);
					cd.setHchigheffect(0);//平常模式
					cd.setHcmute(0);
					cd.setHcsleep(0);
					cd.sendToDevice();
					switchBt.setBackgroundDrawable(getResources().getDrawable(R.drawable.kaiguang_on));
				}
			}
		});

		refreshBt = (Button) findViewById(R.id.refresh);
		// The button is hidden, so lists refresh only through onResume and broadcasts.
		refreshBt.setVisibility(View.GONE);
		refreshBt.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				refreshDeviceList();
			}
		});
		
		listBinded.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int pos,
					long id) {
				// Rows are the maps built by getLiveBindedData, so the "id" key is always present.
				@SuppressWarnings("unchecked")
				Map<String, Object> map = (Map<String, Object>) listBinded
						.getItemAtPosition(pos);
				TempDev.getInstance().setId(map.get("id").toString());
				TempDev.getInstance().setIsWan(getIdWan(map.get("id").toString()));
				TempDev.getInstance().setNickName(getIdNickName(map.get("id").toString()));
				TempDev.getInstance().setCheckCode(getVerifyCodeFromID(map.get("id").toString()));
				if (originalCb.isChecked()) {
					inputDialog();
				} else {
					// Without the checkbox, the code connects with the code cached for that id,
					// which may be null if the id is no longer in the cached bound list.
					IgrsInterface.getInstance().connectDevice(
							map.get("id").toString(),getIdWan(map.get("id").toString()), 
							getVerifyCodeFromID(map.get("id").toString()),false);
				}
			}
		});
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Pairs with the registration in onStart, so broadcasts are missed while the activity is
		// stopped.
		unregisterReceiver(ubroadcast);
	}

	/**
	 * Unlike refreshSwitchBt, this shows the on image only when the power flag is exactly 1. For
	 * example, a flag of 2 shows off here.
	 */
	private void refreshDeviceList() {

				if (CurrentDev.getInstance().getId() == null) {
					switchBt.setBackgroundDrawable(getResources().getDrawable(R.drawable.kaiguang_off));
					switchBt.setText(getString(R.string.unconnect));
				} else {
					switchBt.setText( CurrentDev.getInstance().getNickName());
					if (Status.hspoweronoff==1) {
						switchBt.setBackgroundDrawable(getResources().getDrawable(R.drawable.kaiguang_on));
					} else {
						switchBt.setBackgroundDrawable(getResources().getDrawable(R.drawable.kaiguang_off));
					}
				}
				
				// All three lists are fetched again before the adapters are built, because the
				// click handlers and lookup helpers read these fields.
				listBindedDevId = DatabaseProxy.getInstance(this).getBindedIds();
				listBindedDev=IgrsInterface.getInstance().getBindedList();
				listNewDev=IgrsInterface.getInstance().getNewDev();	
				SimpleAdapter adapter = new SimpleAdapter(this, getData(),
						R.layout.dev_list, new String[] { "name", "id", "img" },
						new int[] { R.id.itemName, R.id.itemId, R.id.itemImage });
				list.setAdapter(adapter);
				SimpleAdapter adapterBinded = new SimpleAdapter(this, getLiveBindedData(),
						R.layout.dev_list, new String[] { "name", "id", "img" },
						new int[] { R.id.itemName, R.id.itemId, R.id.itemImage });
				listBinded.setAdapter(adapterBinded);
			
	}

		// 根据ID获得verifyCode
		private String getVerifyCodeFromID(String id){
			String verifyCode=null;
				// Linear scan by device id in which the first match wins. It returns null when no
				// bound device has the id, and id itself must not be null.
				for(int i=0;i< listBindedDev.size();i++){
					if(id.equals(listBindedDev.get(i).deviceID)){
						verifyCode= listBindedDev.get(i).checkCode;
						break;
					}
				}
			return verifyCode;
		}

		/**
		 * Same scan as the code lookup. A missing id counts as not WAN.
		 */
		private boolean getIdWan(String id){
			boolean isWan=false;
				for(int i=0;i< listBindedDev.size();i++){
					if(id.equals(listBindedDev.get(i).deviceID)){
						isWan= listBindedDev.get(i).isWan;
						break;
					}
				}

			return isWan;
		}

		//根据ID获得昵称
		private String getIdNickName(String id){
			// Falls back to the default air conditioner name when the id is not bound.
			String nickName=getString(R.string.hisense_ac);
				for(int i=0;i< listBindedDev.size();i++){
					if(id.equals(listBindedDev.get(i).deviceID)){
						nickName= listBindedDev.get(i).nickName;
						break;
					}
				}
			return nickName;
		}

	/**
	 * Row keys name, id and img match the from-array of the SimpleAdapter in refreshDeviceList.
	 */
	private List<Map<String, Object>> getData() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (int i = 0; i <listNewDev .size(); i++) {
			DeviceInfo lanInfo = listNewDev.get(i);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("name", lanInfo.nickName);
			map.put("id",lanInfo.deviceID);
			map.put("img", R.drawable.ic_arrow);
			list.add(map);
		}

		return list;
	}

	// 根据数据库中已绑定的ID生成列表数据
	private List<Map<String, Object>> getBindedData() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < listBindedDevId.size(); i++) {
			String id = listBindedDevId.get(i);
			DbModel model = DatabaseProxy.getInstance(this).readBindedDevById(id);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("name", model.getNickName());
			map.put("id", model.getId());
			// CurrentDev must have a non-null id here, since equals is called on it directly.
			if (CurrentDev.getInstance().getId().equals(id)) {
				map.put("img", R.drawable.ic_check);
				checkedNum = i;
			} else {
				map.put("img", R.drawable.ic_arrow);
			}
			list.add(map);
		}
		return list;
	}

	private List<Map<String, Object>> getLiveBindedData() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		// 针对已经连接的设备
		for (int i = 0; i < listBindedDev.size(); i++) {
			DeviceInfo devInfo = listBindedDev.get(i);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("name", devInfo.nickName);
			map.put("id", devInfo.deviceID);
			// With no current device, every row gets the arrow. Otherwise, a matching row gets the
			// check mark and its index goes to checkedNum.
			if (CurrentDev.getInstance().getId() != null) {
				if (CurrentDev.getInstance().getId().equals(devInfo.deviceID)) {
					map.put("img", R.drawable.ic_check);
					checkedNum = i;
				} else {
					map.put("img", R.drawable.ic_arrow);
				}
			}
			else{
				map.put("img", R.drawable.ic_arrow);
			}
			list.add(map);
		}
		return list;
	}

	/**
	 * Takes the text between the first '.' and the first '@' of fullName. For example, "a.b@c"
	 * gives "b".
	 */
	private String getBindedDevId(ContentValues content) {
		String fullName = content.get("fullName").toString();
		return fullName.substring(fullName.indexOf(".") + 1, fullName
				.indexOf("@"));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// requestCode标示请求的标示 resultCode表示有数据
		if (requestCode == 0) {
			// Request 0 is the scanner's; BindDevActinve is started with 1, so its result is not
			// written into tx.
			if (resultCode == RESULT_OK) {
				if (intent != null) {
					String contents = intent.getStringExtra("scan_code");
					// The scanner returns its text in the "scan_code" extra, which replaces
					// whatever the user typed.
					tx.setText(contents);
				}
			} else if (resultCode == 0) {
				// handle scan fail
				tx.setText(getString(R.string.scan_failed));
			}
		}
	}

	private void setScanDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.install_scan_plugin));
		builder.setTitle(getString(R.string.remind));

		builder.setPositiveButton(getString(R.string.confirm),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Hands the bundled "scan.apk" to IgrsInterface for installing. Cancel
						// only closes the dialog.
						IgrsInterface.getInstance().installIgrsBase(
								ChangeActive.this, "scan.apk");
					}
				});
		
		builder.setNegativeButton(getString(R.string.cannel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		builder.create().show();
	}
	/**
	 * Each action is handled separately. Unbind, list refresh and connection break all rebuild
	 * both lists, while update and timeout only redraw the switch button.
	 */
	class UpdateBroadcast extends BroadcastReceiver {

		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("AirconditionUpdate_Broadcast_action")) {
				refreshSwitchBt();
			}else if(intent.getAction().equals("NicknameUpdate_Broadcast_action")){
				switchBt.setText(CurrentDev.getInstance().getNickName());
			} else if (intent.getAction().equals("AirconditionConnect_Broadcast_action")) {
				// device connected
				listBindedDev=IgrsInterface.getInstance().getBindedList();		
				refreshSwitchBt();
				String curId = CurrentDev.getInstance().getId();
				// Only rows that currently have views are updated, by swapping their icons in
				// place without building a new adapter.
				for (int i = 0; i < listBinded.getChildCount(); i++) {
					@SuppressWarnings("unchecked")
					Map<String, Object> map = (Map<String, Object>) listBinded
							.getItemAtPosition(i);
					ImageView iv = (ImageView) listBinded.getChildAt(i)
							.findViewById(R.id.itemImage);
					if (map.get("id").toString().equals(curId)) {
						iv.setImageResource(R.drawable.ic_check);
					} else {
						iv.setImageResource(R.drawable.ic_arrow);
					}
				}
			}else if(intent.getAction().equals("AirconditionUnbind_Broadcast_action")){
				refreshDeviceList();
			}
			 else if (intent.getAction().equals("DeviceListRefresh_Broadcast_action")) {
				refreshDeviceList();
			}else if (intent.getAction().equals("TransmissionTimeOut_Broadcast_action")) {
				refreshSwitchBt();
			}else if (intent.getAction().equals("AirconditionCodeError_Broadcast_action")) {
				// A rejected code reopens the dialog so the user can enter another.
				inputDialog();
			}else if (intent.getAction().equals("AirconditionConnectBreak_Broadcast_action")) {
				refreshDeviceList();
			}
		}
	}
}
