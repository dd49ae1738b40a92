/*
 * Builds a one-shot air-conditioner recommendation screen. onCreate reads outdoor and indoor
 * temperature and air quality from Status, and humidity from WeatherInfo. It then picks a mode and
 * setpoint and either shows the four detail rows or hides them and shows the description. The
 * chosen mode and setpoint stay in fields that the button listener later packs into a Command,
 * sent only when CurrentDev has an id. Pressing the button or back always finishes the activity,
 * so each visit decides and sends at most once.
 */
package com.example.hisense_ac_client_v2;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.hisense_ac_client_v2.igrs.Command;
import com.example.hisense_ac_client_v2.igrs.IgrsInterface;
import com.example.hisense_ac_client_v2.igrs.Status;
import com.example.hisense_ac_client_v2.util.CurrentDev;
import com.example.hisense_ac_client_v2.util.WeatherInfo;

/**
 * 智控页面
 */
public class SmartActivity extends Activity {
	private TextView tvTemp;
	private TextView tvFengsu;
	private TextView tvModel;
	private TextView smartspeeld;
	private TextView smartOpenModel;
	private Button smartChoice;
	private LinearLayout ly1, ly2, ly3, ly4;
	private TextView tv_open_refresh;
	/**
	 * Holds the outdoor degree copied from Status in onCreate; the default 25 is overwritten
	 * before any use.
	 */
	private int tempValue = 25;// 温度

	private int spleed;// 风速标记
	private int sdValue = 0;// 湿度
	/**
	 * Indoor degree from Status; its 18 and 26 thresholds select the mode.
	 */
	private double dTempValue = 25;// 室内温度
	private int dTempQuality = 0;// 室内空气质量
	private TextView tvRefresh;
	/**
	 * Mode code sent to the device: 1 with the hot label, 2 with the cold label, 3 with the no-wet
	 * label; stays 0 when no recommendation is made.
	 */
	private int model = 0;// 模式标记
	/**
	 * Setpoint sent with the command: 23, 26 or 25 for modes 1, 2 and 3; 0 otherwise.
	 */
	private int tempset = 0;// 温度设置标记
	private boolean flag = false;// 更多页面设置智能是否key
	Command cd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		cd = new Command();
		this.setContentView(R.layout.more_intelligent);
		ly1 = (LinearLayout) findViewById(R.id.ly1);
		ly2 = (LinearLayout) findViewById(R.id.ly2);
		ly3 = (LinearLayout) findViewById(R.id.ly3);
		ly4 = (LinearLayout) findViewById(R.id.ly4);
		smartChoice = (Button) findViewById(R.id.smartChoice);
		tvTemp = (TextView) findViewById(R.id.samrtTemp);
		tvModel = (TextView) findViewById(R.id.smartModel);
		tvFengsu = (TextView) findViewById(R.id.smartSpleed);
		tv_open_refresh = (TextView) findViewById(R.id.tv_open_refresh);
		smartOpenModel = (TextView) findViewById(R.id.smartOpenModel);
		tvFengsu.setText(
				": " + getString(R.string.setting_wind_updown_aoto));
		tempValue = Status.hsdegreeofoutdoor;
		dTempValue = Status.hsdegreeofindoor;
		// Parses the number before '%', so "60%" gives 60; a value without '%' makes indexOf
		// return -1 and substring throw. This if covers only the assignment, so the block below
		// runs whatever the humidity is, with sdValue left 0 when there is no reading.
		if (WeatherInfo.temp_shidu != null && !"".equals(WeatherInfo.temp_shidu))
			sdValue = Integer.valueOf(WeatherInfo.temp_shidu.substring(0,
					WeatherInfo.temp_shidu.indexOf("%")));
		{
			dTempQuality = Status.hsairquality;
			// Any nonzero air-quality value counts as fresh air wanted; the same test later picks
			// hcairfresh when sending.
			if (dTempQuality != 0) {
				tv_open_refresh.setText(getResources().getString(
						R.string.open_refresh));
			} else {
				tv_open_refresh.setText(getResources().getString(
						R.string.close_refresh));
			}
			// Outdoor 30 with indoor 27 gives mode 2 at 26. Outdoor 30, indoor 22 and humidity 60
			// give mode 3 at 25. Outdoor 10 with indoor 15 gives mode 1 at 23. Every other case
			// hides the rows and relabels the button.
			if (tempValue>= 20) {
				if (dTempValue >= 26) {
					showLinerLayout();
					model = 2;
					tempset = 26;
					tvTemp.setText(": " + tempset + "");
					tvModel.setText(": "
							+ getString(R.string.setting_cold_mode));
					flag=true;

				} else if (18<= dTempValue && dTempValue < 26) {
					if (sdValue >= 55) {
						showLinerLayout();
						model = 3;
						tempset = 25;
						tvTemp.setText(": " + tempset + "");
						tvModel.setText(": "
								+ getString(R.string.setting_no_wet_mode));
						flag=true;
					} else {
						goneLinerLayout();
						smartOpenModel.setText(getString(R.string.smart_desc));
						// Setting this label is what disables sending, since the click handler
						// compares the button text against the same string.
						smartChoice.setText(getString(R.string.setting_Refresh_close));
						flag=false;
					}
				} else {
					goneLinerLayout();
					smartOpenModel.setText(getString(R.string.smart_desc));
					smartChoice.setText(getString(R.string.setting_Refresh_close));
					flag=false;

				}
			} else if (dTempValue < 18) {
				showLinerLayout();
				model = 1;
				tempset = 23;
				tvTemp.setText(": " + tempset + "");
				tvModel.setText(": " + getString(R.string.setting_hot_mode));
				flag=true;
			}else {
				goneLinerLayout();
				smartOpenModel.setText(getString(R.string.smart_desc));
				smartChoice.setText(getString(R.string.setting_Refresh_close));
				flag=false;
			}
		}

		smartChoice.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Gates on the button text rather than a field: only the relabelled
				// no-recommendation state skips sending, and either way the screen closes.
				if (!smartChoice.getText().equals(
						 	getString(R.string.setting_Refresh_close))) {// 智能按钮关闭时候不发送

					IgrsInterface.getInstance().setRecommend(true);// 启动智控标志位
					cd.setHcsetdegree(tempset);// 温度
					cd.setHcsetmode(model);// 模式
					// getWindSpeed(0) always yields 0, so the command carries wind code 0.
					cd.setHcsetwindspeed(getWindSpeed(0));// 风速

					cd.setHccommandtype(1);// 设置消息类型
					// 发送新风指令
					if (dTempQuality != 0) {
						cd.setHcairfresh(1);// 开关指令：打开新风
					} else {
						cd.setHcairfresh(0);// 开关指令：关闭新风
					}
					// 发送指令
					if (CurrentDev.getInstance().getId() != null) {
						cd.sendToDevice();
					} else {
						Toast.makeText(
								SmartActivity.this,
								getResources().getString(
										R.string.unconnect),
								Toast.LENGTH_SHORT).show();
					}
				}

				finish();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 屏蔽back键
			// Result code 30 reports a back-key exit to the caller; returning true consumes the
			// event so the default back handling does not also run.
			setResult(30);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void showLinerLayout() {
		ly1.setVisibility(View.VISIBLE);
		ly2.setVisibility(View.VISIBLE);
		ly3.setVisibility(View.VISIBLE);
		ly4.setVisibility(View.VISIBLE);
	}

	private void goneLinerLayout() {
		ly1.setVisibility(View.GONE);
		ly2.setVisibility(View.GONE);
		ly3.setVisibility(View.GONE);
		ly4.setVisibility(View.GONE);
	}
	/**
	 * 本地风速转换为发送指令的风速
	 * 
	 * @param i
	 * @return
	 */
	private int getWindSpeed(int i) {
		int tempWindSpeed = 0;
		switch (i) {
		case 0:
			tempWindSpeed = 0;
			break;
		case 1:
			tempWindSpeed = 3;
			break;
		case 2:
			tempWindSpeed = 1;
			break;
		case 3:
			tempWindSpeed = 2;
			break;
		default:
			break;
		}
		return tempWindSpeed;
	}
}
