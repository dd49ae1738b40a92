/*
 * Lets the user pick a province and city from citylist.xml or switch to automatic location,
 * publishing the choice through CityInfo's static fields. The XML is parsed into cityList, a tree
 * whose top-level entries hold child lists of cities. One ListView serves both levels: isProvince
 * records which level is showing, and ls holds the cities of CityInfo.CityProvince. A manual
 * choice is announced with a weather-changed broadcast, and a city-changed broadcast refreshes the
 * hints. When CityInfo.isRemainAutoFirst is set, the auto flag and city name are kept in
 * SharedPreferences.
 */
package com.example.hisense_ac_client_v2;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.example.hisense_ac_client_v2.util.CityCode;
import com.example.hisense_ac_client_v2.util.CityCodeXml;
import com.example.hisense_ac_client_v2.util.CityInfo;
import com.example.hisense_ac_client_v2.util.CityLocation;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 城市选择
 */
public class CityChoose extends Activity {
	private Button city_choose_finish;
	/**
	 * True while the list shows top-level entries, false while it shows the cities in ls.
	 */
	private boolean isProvince = false;
	private ListView list_choose;
	private EditText new_p, new_c;
	private CheckBox is_city_auto;
	private List<CityCode> cityList;
	/**
	 * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired.
	 */
	private UpdateBroadcast ubroadcast = new UpdateBroadcast();
	private InputStream stream;
	private SharedPreferences preferences_atuo_location;
	private SharedPreferences.Editor editor_atuo_location;
	private boolean is_auto_location = false;

	private SharedPreferences  preferences_city_name_shang;
	private SharedPreferences.Editor editor_city_name_shang;
	/**
	 * Saves only when isRemainAutoFirst is set, because editor_atuo_location is created in
	 * onCreate under the same condition.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(ubroadcast);
		if(CityInfo.isRemainAutoFirst){
			editor_atuo_location.putBoolean("is_auto_location", is_auto_location);
			editor_atuo_location.commit();
			editor_city_name_shang.putString("city_name_shang",
					CityInfo.CityName);
			editor_city_name_shang.commit();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.citychoose);
		IntentFilter weatherFilter = new IntentFilter();
		weatherFilter.addAction("Aircondition_CityChanged_Broadcast_action");
		registerReceiver(ubroadcast, weatherFilter);

		list_choose = (ListView) findViewById(R.id.list_choose);
		new_p = (EditText) findViewById(R.id.new_p);
		new_c = (EditText) findViewById(R.id.new_c);
		city_choose_finish = (Button) findViewById(R.id.city_choose_finish);
		is_city_auto = (CheckBox) findViewById(R.id.is_city_auto);
		preferences_city_name_shang = getSharedPreferences(
				"city_name_shang", Context.MODE_PRIVATE);
		// The saved city name replaces CityInfo.CityName each time the screen opens; the current
		// value is the fallback when nothing was saved.
		CityInfo.CityName = preferences_city_name_shang.getString("city_name_shang",
				CityInfo.CityName);
		editor_city_name_shang = preferences_city_name_shang.edit();

		if(CityInfo.isRemainAutoFirst){
			preferences_atuo_location = getSharedPreferences(
				"is_auto_location", Context.MODE_PRIVATE);
			is_auto_location = preferences_atuo_location.getBoolean("is_auto_location",
					CityInfo.IsAuto);
			editor_atuo_location=preferences_atuo_location.edit();
			CityInfo.IsAuto = is_auto_location;
		}
		
		// Auto mode hides the finish button, since the city then comes from location. Manual mode
		// stops any running location listener.
		if (CityInfo.IsAuto) {
			is_city_auto.setChecked(true);
			city_choose_finish.setVisibility(View.GONE);
			CityLocation.getInstance(getApplicationContext()).startLocation(5000);
		} else {
			is_city_auto.setChecked(false);
			city_choose_finish.setVisibility(View.VISIBLE);
			if (CityLocation.getInstance(getApplicationContext()).getHasListener()) {
				CityLocation.getInstance(getApplicationContext()).StopLocation();
			}
		}
		// If parsing fails, the exception is only printed and cityList stays null; every helper
		// below checks for null.
		stream = this.getClass().getClassLoader()
				.getResourceAsStream("citylist.xml");
		// 初始化显示目前的省、市
		new_c.setHint(CityInfo.CityName);
		list_choose.setVisibility(View.GONE);
		try {
			cityList = CityCodeXml.PullXML(stream);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// getProvince runs first so that getCityList uses the province owning the saved city.
		// Example: saved city X listed under P sets CityProvince to P, then ls becomes P's cities.
		getProvince();
		getCityList();
		new_p.setHint(CityInfo.CityProvince);
		new_p.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 仅仅作为省份选择使用
				if (list_choose.getVisibility() == View.GONE) {
					list_choose.setVisibility(View.VISIBLE);
					toShow(cityList);
					isProvince = true;
				} else {
					list_choose.setVisibility(View.GONE);
				}
			}
		});
		new_c.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The city list opens only once a province is known, and ls is reloaded from that
				// province first.
				if (CityInfo.CityProvince.length() > 0) {
					getCityList();
					if (list_choose.getVisibility() == View.GONE) {
						list_choose.setVisibility(View.VISIBLE);
						toShow(ls);
						isProvince = false;
					} else {
						list_choose.setVisibility(View.GONE);
					}
				} else {
					Toast toast = Toast.makeText(CityChoose.this, CityChoose.this
							.getResources().getString(R.string.pls_choose_p),
							Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			}
		});
		city_choose_finish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty city field skips publishing, but the tap still turns off auto mode and
				// closes the screen.
				if (new_c.getText().toString().length() > 0) {
					CityInfo.CityName = new_c.getText().toString();
					CityInfo.CityProvince = new_p.getText().toString();
					Intent it = new Intent();
					it.setAction("Aircondition_WeatherChanged_Broadcast_action");
					CityChoose.this.sendBroadcast(it);
				}
				// If the box was checked, unchecking fires the checkbox listener, which also
				// clears IsAuto and stops location; the next lines repeat that work.
				is_city_auto.setChecked(false);
				CityInfo.IsAuto = false;
				if(CityInfo.isRemainAutoFirst){
					is_auto_location = false;
					editor_atuo_location.putBoolean("is_auto_location", is_auto_location);
					editor_atuo_location.commit();
				}
				if (CityLocation.getInstance(getApplicationContext()).getHasListener()) {
					CityLocation.getInstance(getApplicationContext()).StopLocation();
				}
				CityChoose.this.finish();

			}
		});
		is_city_auto
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Checking starts location with 5000 and hides finish; unchecking stops
						// location and shows finish. The flag is persisted at once, but only under
						// isRemainAutoFirst.
						if (isChecked) {
							CityLocation.getInstance(getApplicationContext()).startLocation(5000);
							CityInfo.IsAuto = true;
							if(CityInfo.isRemainAutoFirst){
								is_auto_location  = true;
								editor_atuo_location.putBoolean("is_auto_location", is_auto_location);
								editor_atuo_location.commit();
							}
							city_choose_finish.setVisibility(View.GONE);
						} else {
							CityInfo.IsAuto = false;
							if(CityInfo.isRemainAutoFirst){
								is_auto_location = false;
								editor_atuo_location.putBoolean("is_auto_location", is_auto_location);
								editor_atuo_location.commit();
							}
							CityLocation.getInstance(getApplicationContext()).StopLocation();
							city_choose_finish.setVisibility(View.VISIBLE);
						}
					}
				});
	}

	/**
	 * Cities of the selected province; null until getCityList or a tap sets it.
	 */
	private List<CityCode> ls;
	/**
	 * Counts item taps for the activity's whole life. Only the first tap (i becomes 1) can take
	 * the drill-down branch; every later tap goes to the else branch.
	 */
	private int i = 0;

	/**
	 * Puts the code into each row map but binds only the name to the view. Taps index the passed
	 * list directly by row position.
	 */
	private void toShow(final List<CityCode> list) {
		List<Map<String, Object>> item = new ArrayList<Map<String, Object>>();
		for (CityCode date : list) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("text_index", date.getCode());
			map.put("text_city_name", date.getName());
			item.add(map);
		}
		SimpleAdapter adapte = new SimpleAdapter(CityChoose.this, item,
				R.layout.city_item, new String[] { "text_city_name" },
				new int[] { R.id.cityName });
		list_choose.setAdapter(adapte);
		list_choose.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				i++;
				try {
					String name = list.get(arg2).getName();
					// A top-level entry with cities fills the province field and picks its first
					// city. One without cities only returns its code as result 20.
					if (isHas(name) && i < 2) {
						if (list.get(arg2).getList().size() > 0) {
							ls = list.get(arg2).getList();
							new_p.setText(name);
							CityInfo.CityProvince = name;
							getCityList();
							new_c.setText(ls.get(0).getName());
							is_city_auto.setChecked(false);
							list_choose.setVisibility(View.GONE);
						} else {
							Intent i = new Intent();
							i.putExtra("code", list.get(arg2).getCode());
							setResult(20, i);
						}

					} else {
						// Every else-branch tap sets result 20 with the tapped entry's code,
						// whichever level is showing.
						Intent i = new Intent();
						i.putExtra("code", list.get(arg2).getCode());
						setResult(20, i);
						if (isProvince) {
							new_p.setText(name);
							is_city_auto.setChecked(false);
							CityInfo.CityProvince = name;
							getCityList();
							new_c.setText(ls.get(0).getName());
							if (isHas(name) && list.get(arg2).getList().size() > 0) {
								ls = list.get(arg2).getList();
							}
						} else {
							new_c.setText(name);
							is_city_auto.setChecked(false);
							CityInfo.CityName = name;
							getProvince();
						}
						list_choose.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 判断集合中是否存在该省或市
	 * */
	private boolean isHas(String name) {
		// Compares only against top-level names, using the trimmed argument; returns false when
		// cityList is null.
		boolean flag = false;
		if (cityList != null) {
			for (CityCode c : cityList) {
				if (c.getName().equals(name.trim())) {
					flag = true;
					break;
				}
			}
		}
		return flag;
	}

	/**
	 * 获取省与市的对应关系
	 * */
	private void getCityList() {

		// Leaves ls unchanged when no top-level entry is named CityInfo.CityProvince.
		if (cityList != null) {
			for (CityCode p : cityList) {
				if (isHas(p.getName())) {
					if (p.getName().equals(CityInfo.CityProvince)) {
						ls = p.getList();
						for (CityCode c : ls) {
							Log.v("123456789", "" + c.getName());
						}
					}
				}
			}
		}
	}

	/**
	 * 获取市与省的对应关系
	 * */
	private void getProvince() {

		// If a city name appears under several entries, the last match in file order wins.
		if (cityList != null) {
			for (CityCode p : cityList) {
				if (isHas(p.getName())) {
					List<CityCode> list = p.getList();
					for (CityCode c : list) {
						if (c.getName().equals(CityInfo.CityName)) {
							CityInfo.CityProvince = p.getName();
						}
					}
				}
			}
		}
	}

	class UpdateBroadcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Re-derives province and city list from the new CityInfo.CityName and refreshes both
			// hints; text the user typed is left alone.
			if (intent.getAction().equals(
					"Aircondition_CityChanged_Broadcast_action")) {
				// 城市变化时刷新提示
				new_c.setHint(CityInfo.CityName);
				getProvince();
				getCityList();
				new_p.setHint(CityInfo.CityProvince);
			}
		}
	}
}
