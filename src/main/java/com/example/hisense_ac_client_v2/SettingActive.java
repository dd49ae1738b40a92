/*
 * Android settings screen for the currently selected air conditioner. It copies the device state
 * held in the static Status fields into expandable option lists and four slide switches. Each user
 * choice becomes a Command, and sendToDevice is called only when CurrentDev has an id. onCreate
 * finds the views, reads the saved refresh interval, paints everything through showButton and
 * showNewSettings, and then attaches the listeners; later broadcasts caught by UpdateBroadcast
 * repaint the same views from Status. A java.util.Timer runs TaskSend at the chosen interval, and
 * TaskSend posts to handlerTimer so the periodic command is built on the handler's thread.
 */
package com.example.hisense_ac_client_v2;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.example.hisense_ac_client_v2.igrs.Command;
import com.example.hisense_ac_client_v2.igrs.Status;
import com.example.hisense_ac_client_v2.util.CurrentDev;
import com.example.hisense_ac_client_v2.util.SlipButton;

import java.util.Timer;
import java.util.TimerTask;

public class SettingActive extends Activity {

	// 开关按钮
	private Button off_settings;

	// 睡眠模式
	private TextView sleep_settings;
	/**
	 * Sleep rows in display order. The index of the tapped row becomes sleep, and the last row
	 * (index 4) maps to hcsleep value 0.
	 */
	private TableRow[] tr_sleep_mode;

	// 上下风向
	private TextView t_wind_direction_more;
	/**
	 * Eight up/down rows. A row's index is sent unchanged and read back unchanged from
	 * Status.hsairdoorupdown, so this order must match both the device values and
	 * R.array.wind_shangxia.
	 */
	private TableRow[] tr_wind_shangxia_mode;

	// 左右风向
	private TextView t_wind_zuoyou_more;
	/**
	 * Two left/right rows. Index and device value are swapped by (x + 1) % 2 in both directions,
	 * so row 0 pairs with device value 1 and row 1 with value 0.
	 */
	private TableRow[] tr_wind_zuoyou_mode;

	// 刷新时间
	private TextView t_refresh_time_more;
	/**
	 * Five interval rows. Indices 0 and 4 stop the periodic task, while 1, 2 and 3 schedule it
	 * every 60, 180 and 300 seconds.
	 */
	private TableRow[] tr_refresh_time_mode;

	// 可展开的设置行
	private TableRow sleep_mode;
	private TableRow wind_direction_shangxia;
	private TableRow refresh_time_more;
	private TableRow wind_direction_zuoyou;

	private TableRow sleep_close;

	/**
	 * Collapsible panels opened and closed by the header rows; in every shown path L_sleep_close
	 * changes visibility together with L_sleep_more.
	 */
	private TableLayout L_sleep_more;
	private TableLayout L_sleep_close;
	private TableLayout L_wind_direction_more;
	private TableLayout L_wind_zuoyou_more;
	private TableLayout L_refresh_time_more;

	// 按键切换
	private int sleep = 1; // 睡眠模式
	private int wind_shangxia = 1; // 上下风向
	private int wind_zuoyou = 1; // 左右风向
	private int refresh_time = 3; // 刷新时间

	// 按钮切换
	private boolean mute = false; // 静音
	private boolean double_mode = false; // 双模
	private boolean purify = false; // 净化
	private boolean elec_save = false; // 节电

	// Command类
	public Command cd;

	// 按钮切换
	private SlipButton splitbutton_mute;
	private SlipButton splitbutton_double_mode;
	private SlipButton splitbutton_purify;
	private SlipButton splitbutton_elec_save;

	Drawable img_on;
	Drawable img_off;

	SharedPreferences preferences_sleep;
	SharedPreferences preferences_wind_shangxia;
	SharedPreferences preferences_wind_zuoyou;
	SharedPreferences preferences_refresh_time;
	SharedPreferences preferences_mute;
	SharedPreferences preferences_double_mode;
	SharedPreferences preferences_purify;
	SharedPreferences preferences_elec_save;

	SharedPreferences.Editor editor_sleep;
	SharedPreferences.Editor editor_wind_shangxia;
	SharedPreferences.Editor editor_wind_zuoyou;
	SharedPreferences.Editor editor_refresh_time;
	SharedPreferences.Editor editor_mute;
	SharedPreferences.Editor editor_double_mode;
	SharedPreferences.Editor editor_purify;
	SharedPreferences.Editor editor_elec_save;

	/**
	 * Registered in onCreate and unregistered in onDestroy; those two calls must stay paired.
	 */
	private UpdateBroadcast ubroadcast = new UpdateBroadcast();

	/**
	 * task1 is replaced on every reschedule because a cancelled TimerTask cannot be scheduled
	 * again. onDestroy sets timer to null, and every scheduling path checks it first, since a
	 * cancelled Timer rejects new tasks.
	 */
	TaskSend task1 = new TaskSend();
	Timer timer = new Timer();

	/**
	 * Built in a field initializer, so it belongs to the thread that constructs the activity;
	 * ticks from the Timer thread are handed over here. Only what == 1 is acted on: it sets
	 * command type 0 and the autoset flag, and calls sendToDevice only when a device id exists.
	 */
	Handler handlerTimer = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				cd.setHccommandtype(0);
				cd.setHcautoset(1);
				if (CurrentDev.getInstance().getId() != null)
					cd.sendToDevice();
				break;
			}

			super.handleMessage(msg);
		}

	};

	// 退出
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The refresh choice is saved under the same file and key that onCreate reads, so the next
		// screen restores it.
		editor_refresh_time.putInt("refresh_time", refresh_time);
		editor_refresh_time.commit();
		unregisterReceiver(ubroadcast);
		// Cancelling stops the Timer's thread, and the null assignments make openTimer and the
		// refresh rows skip scheduling from then on.
		if (timer != null) {
			timer.cancel();
			timer = null;
			task1.cancel();
			task1 = null;
		}
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_main);

		IntentFilter filter = new IntentFilter();
		// Six actions are registered. Four of them trigger a full repaint in UpdateBroadcast, and
		// the unbind action only resets the power button when no device is selected.
		filter.addAction("AirconditionUpdate_Broadcast_action");
		filter.addAction("NicknameUpdate_Broadcast_action");
		filter.addAction("AirconditionUnbind_Broadcast_action");
		filter.addAction("TransmissionTimeOut_Broadcast_action");
		filter.addAction("AirconditionConnect_Broadcast_action");
		filter.addAction("Aircondition_Query_Broadcast_action");
		registerReceiver(ubroadcast, filter);

		Intent it = new Intent();
		it.setAction("AirconditionClose_RefreshTimer_action");
		sendBroadcast(it);

		sleep_settings = (TextView) findViewById(R.id.sleep_settings);

		t_wind_direction_more = (TextView) findViewById(R.id.t_wind_direction_more);

		t_wind_zuoyou_more = (TextView) findViewById(R.id.t_wind_zuoyou_more);

		t_refresh_time_more = (TextView) findViewById(R.id.t_refresh_time_more);

		sleep_mode = (TableRow) findViewById(R.id.sleep_mode);
		wind_direction_shangxia = (TableRow) findViewById(R.id.wind_direction_shangxia);
		refresh_time_more = (TableRow) findViewById(R.id.refresh_time_more);
		wind_direction_zuoyou = (TableRow) findViewById(R.id.wind_direction_zuoyou);

		L_sleep_more = (TableLayout) findViewById(R.id.L_sleep_more);
		L_sleep_close = (TableLayout) findViewById(R.id.L_sleep_close);
		L_wind_direction_more = (TableLayout) findViewById(R.id.L_wind_direction_more);
		L_wind_zuoyou_more = (TableLayout) findViewById(R.id.L_wind_zuoyou_more);
		L_refresh_time_more = (TableLayout) findViewById(R.id.L_refresh_time_more);

		off_settings = (Button) findViewById(R.id.off_settings);

		cd = new Command();

		// 管理睡眠模式列表
		tr_sleep_mode = new TableRow[5];
		tr_sleep_mode[0] = (TableRow) findViewById(R.id.tr_sleep_1);
		tr_sleep_mode[1] = (TableRow) findViewById(R.id.tr_sleep_2);
		tr_sleep_mode[2] = (TableRow) findViewById(R.id.tr_sleep_3);
		tr_sleep_mode[3] = (TableRow) findViewById(R.id.tr_sleep_4);
		tr_sleep_mode[4] = (TableRow) findViewById(R.id.tr_sleep_colse);

		// 管理上下风向列表
		tr_wind_shangxia_mode = new TableRow[8];
		tr_wind_shangxia_mode[0] = (TableRow) findViewById(R.id.wind_scan_more);
		tr_wind_shangxia_mode[1] = (TableRow) findViewById(R.id.wind_auto_more);
		tr_wind_shangxia_mode[2] = (TableRow) findViewById(R.id.wind_angle_1_more);
		tr_wind_shangxia_mode[3] = (TableRow) findViewById(R.id.wind_angle_2_more);
		tr_wind_shangxia_mode[4] = (TableRow) findViewById(R.id.wind_angle_3_more);
		tr_wind_shangxia_mode[5] = (TableRow) findViewById(R.id.wind_angle_4_more);
		tr_wind_shangxia_mode[6] = (TableRow) findViewById(R.id.wind_angle_5_more);
		tr_wind_shangxia_mode[7] = (TableRow) findViewById(R.id.wind_angle_6_more);

		// 管理左右风向列表
		tr_wind_zuoyou_mode = new TableRow[2];
		tr_wind_zuoyou_mode[0] = (TableRow) findViewById(R.id.wind_zuoyou_scan);
		tr_wind_zuoyou_mode[1] = (TableRow) findViewById(R.id.wind_zuoyou_dingxiang);

		// 管理刷新时间
		tr_refresh_time_mode = new TableRow[5];
		tr_refresh_time_mode[0] = (TableRow) findViewById(R.id.refresh_time_hand);
		tr_refresh_time_mode[1] = (TableRow) findViewById(R.id.refresh_time_1f);
		tr_refresh_time_mode[2] = (TableRow) findViewById(R.id.refresh_time_3f);
		tr_refresh_time_mode[3] = (TableRow) findViewById(R.id.refresh_time_5f);
		tr_refresh_time_mode[4] = (TableRow) findViewById(R.id.refresh_time_close);

		// 管理切换按钮
		splitbutton_mute = (SlipButton) findViewById(R.id.splitbutton_mute);
		splitbutton_double_mode = (SlipButton) findViewById(R.id.splitbutton_double_mode);
		splitbutton_purify = (SlipButton) findViewById(R.id.splitbutton_purify);
		splitbutton_elec_save = (SlipButton) findViewById(R.id.splitbutton_elec_save);

		// 保存设置信息
		preferences_refresh_time = getSharedPreferences("refresh_time", 1);
		refresh_time = preferences_refresh_time.getInt("refresh_time", 1);
		editor_refresh_time = preferences_refresh_time.edit();

		// Needs off_settings already found: it draws the power image from Status.hspoweronoff and
		// shows the device nickname when one exists.
		showButton();

		off_settings.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The choice rests on the cached Status value, not on the button image. The image
				// changes at once, but Status.hspoweronoff is not changed here; showButton
				// repaints from Status on the next update broadcast. Both branches also clear high
				// effect, mute and sleep.
				if (Status.hspoweronoff == 1) {
					cd.setHccommandtype(1);
					cd.setHcpoweronoff(0);
					cd.setHchigheffect(0);
					cd.setHcmute(0);
					cd.setHcsleep(0);
					if (CurrentDev.getInstance().getId() != null)
						cd.sendToDevice();
					off_settings.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.kaiguang_off));
				} else {
					cd.setHccommandtype(1);
					cd.setHcpoweronoff(1);
					cd.setHchigheffect(0);
					cd.setHcmute(0);
					cd.setHcsleep(0);
					if (CurrentDev.getInstance().getId() != null)
						cd.sendToDevice();
					off_settings.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.kaiguang_on));
				}
			}
		});

		// Each row listener finds its own index by comparing the clicked view with the array, so
		// the arrays must be filled before this.
		for (int i = 0; i < tr_sleep_mode.length; i++)
			listenSleepMode(tr_sleep_mode[i]);
		for (int j = 0; j < tr_wind_shangxia_mode.length; j++)
			listenWindShangxia(tr_wind_shangxia_mode[j]);
		for (int k = 0; k < tr_wind_zuoyou_mode.length; k++)
			listenWindZuoyou(tr_wind_zuoyou_mode[k]);
		for (int g = 0; g < tr_refresh_time_mode.length; g++)
			listenRefreshTime(tr_refresh_time_mode[g]);

		// Bounds are set here because setCompoundDrawables draws with the drawable's existing
		// bounds.
		Resources res = this.getResources();
		img_on = res.getDrawable(R.drawable.xiangxia_on);
		img_on.setBounds(0, 0, img_on.getMinimumWidth(),
				img_on.getMinimumHeight());
		img_off = res.getDrawable(R.drawable.xiangxia_off);
		img_off.setBounds(0, 0, img_off.getMinimumWidth(),
				img_off.getMinimumHeight());
		// Paints every list and switch from Status and starts the timer for the saved interval; it
		// runs before the SlipButton listeners below are attached.
		showNewSettings();

		sleep_mode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The sleep list opens only when Status.hsrunmode is neither 0 nor 4. In those two
				// modes a centered toast appears and the panels stay as they are.
				if (Status.hsrunmode != 4 && Status.hsrunmode != 0) {
					if (L_sleep_more.getVisibility() == TableLayout.GONE) {
						L_sleep_more.setVisibility(TableLayout.VISIBLE);
						L_sleep_close.setVisibility(TableLayout.VISIBLE);
						sleep_settings.setCompoundDrawables(null, null,
								img_on, null);
					} else {
						L_sleep_more.setVisibility(TableLayout.GONE);
						L_sleep_close.setVisibility(TableLayout.GONE);
						sleep_settings.setCompoundDrawables(null, null,
								img_off, null);
					}
				} else {
					Toast toast = Toast.makeText(
							SettingActive.this,
							getResources().getString(R.string.unsetting_mode),
							Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			}
		});

		// Unlike the sleep header, the other three headers toggle their panel whatever the run
		// mode is.
		wind_direction_zuoyou.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (L_wind_zuoyou_more.getVisibility() == TableLayout.GONE) {
					L_wind_zuoyou_more.setVisibility(TableLayout.VISIBLE);
					t_wind_zuoyou_more.setCompoundDrawables(null, null, img_on,
							null);
				} else {
					L_wind_zuoyou_more.setVisibility(TableLayout.GONE);
					t_wind_zuoyou_more.setCompoundDrawables(null, null,
							img_off, null);
				}
			}
		});

		wind_direction_shangxia.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (L_wind_direction_more.getVisibility() == TableLayout.GONE) {
					L_wind_direction_more.setVisibility(TableLayout.VISIBLE);
					t_wind_direction_more.setCompoundDrawables(null, null,
							img_on, null);
				} else {
					L_wind_direction_more.setVisibility(TableLayout.GONE);
					t_wind_direction_more.setCompoundDrawables(null, null,
							img_off, null);
				}
			}
		});

		refresh_time_more.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (L_refresh_time_more.getVisibility() == TableLayout.GONE) {
					L_refresh_time_more.setVisibility(TableLayout.VISIBLE);
					t_refresh_time_more.setCompoundDrawables(null, null, img_on,
							null);
				} else {
					L_refresh_time_more.setVisibility(TableLayout.GONE);
					t_refresh_time_more.setCompoundDrawables(null, null,
							img_off, null);
				}
			}
		});

		// 4个按钮监听事件
		splitbutton_mute
				.SetOnChangedListener(new SlipButton.OnChangedListener() {

					@Override
					public void OnChanged(boolean CheckState) {
						// Mute on also sets wind speed 2 and clears high effect in the same
						// command, while mute off sends only the mute flag. Button number 11 goes
						// with both.
						mute = CheckState;
						cd.setHccommandtype(1);
						cd.setHcbuttonsn(11);
						if (mute) {
							cd.setHcmute(1);
							cd.setHcsetwindspeed(2);
							cd.setHchigheffect(0);
						} else {
							cd.setHcmute(0);
						}
						if (CurrentDev.getInstance().getId() != null)
							cd.sendToDevice();
					}
				});

		splitbutton_double_mode
				.SetOnChangedListener(new SlipButton.OnChangedListener() {

					@Override
					public void OnChanged(boolean CheckState) {
						double_mode = CheckState;
						cd.setHccommandtype(1);
						cd.setHcbuttonsn(30);
						// Double mode and power saving exclude each other. Every double-mode
						// command carries savepower 0, and turning double mode on forces the
						// power-saving switch unchecked and redraws it.
						cd.setHcsavepower(0);
						if (double_mode) {
							cd.setHcdualmodeswitch(1);
							splitbutton_elec_save.setCheck(false);
							splitbutton_elec_save.setForce(true);
							splitbutton_elec_save.show();
						} else {
							cd.setHcdualmodeswitch(0);
						}
						if (CurrentDev.getInstance().getId() != null)
							cd.sendToDevice();
					}
				});

		splitbutton_purify
				.SetOnChangedListener(new SlipButton.OnChangedListener() {

					@Override
					public void OnChanged(boolean CheckState) {
						purify = CheckState;
						cd.setHccommandtype(1);
						// Button number 36, with airfresh 1 or 0 following the switch state.
						cd.setHcbuttonsn(36);
						if (purify) {
							cd.setHcairfresh(1);
						} else {
							cd.setHcairfresh(0);
						}
						if (CurrentDev.getInstance().getId() != null)
							cd.sendToDevice();
					}
				});

		splitbutton_elec_save
				.SetOnChangedListener(new SlipButton.OnChangedListener() {

					@Override
					public void OnChanged(boolean CheckState) {
						elec_save = CheckState;
						cd.setHccommandtype(1);
						// The mirror of the double-mode rule: every power-saving command clears
						// dual mode, and turning power saving on forces the double-mode switch
						// unchecked.
						cd.setHcdualmodeswitch(0);
						cd.setHcbuttonsn(12);
						if (elec_save) {
							cd.setHcsavepower(1);
							splitbutton_double_mode.setCheck(false);
							splitbutton_double_mode.setForce(true);
							splitbutton_double_mode.show();
						} else {
							cd.setHcsavepower(0);
						}
						if (CurrentDev.getInstance().getId() != null)
							cd.sendToDevice();
					}
				});
	}

	// 监听睡眠模式
	public void listenSleepMode(final TableRow tr) {
		tr.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Flow shared by all four list listeners: reset every row to the unselect color,
				// find the tapped row's index, update the label, field and command, then highlight
				// the row and collapse its panel.
				String[] sleep_mode = getResources().getStringArray(
						R.array.sleep_mode);
				for (int j = 0; j < tr_sleep_mode.length; j++) {
					tr_sleep_mode[j].setBackgroundColor(getResources()
							.getColor(R.color.unselect));
				}
				for (int i = 0; i < tr_sleep_mode.length; i++) {
					if (v.equals(tr_sleep_mode[i])) {
						sleep_settings.setText(sleep_mode[i]);
						sleep = i;
						cd.setHccommandtype(1);
						// Row index to device value: index 0 sends 1, index 3 sends 4, and index 4
						// (the last row) wraps to 0. showNewSettings applies the inverse, (value +
						// 4) % 5.
						cd.setHcsleep((sleep + 1) % 5);
						// Every sleep row except the last also forces wind speed 2 and clears high
						// effect.
						if (sleep != 4) {
							cd.setHcsetwindspeed(2);
							cd.setHchigheffect(0);
						}
						cd.setHcbuttonsn(20);
						if (CurrentDev.getInstance().getId() != null)
							cd.sendToDevice();
						// The break ends the scan at the first match; v is highlighted afterwards
						// whether or not a row matched.
						break;
					}
				}
				v.setBackgroundColor(getResources().getColor(R.color.select));

				L_sleep_more.setVisibility(TableLayout.GONE);
				L_sleep_close.setVisibility(TableLayout.GONE);
				sleep_settings.setCompoundDrawables(null, null, img_off, null);
			}
		});
	}

	// 监听上下风向
	public void listenWindShangxia(final TableRow tr) {
		tr.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String[] wind_shangxia_mode = getResources().getStringArray(
						R.array.wind_shangxia);
				for (int j = 0; j < tr_wind_shangxia_mode.length; j++) {
					tr_wind_shangxia_mode[j].setBackgroundColor(getResources()
							.getColor(R.color.unselect));
				}
				for (int i = 0; i < tr_wind_shangxia_mode.length; i++) {
					if (v.equals(tr_wind_shangxia_mode[i])) {
						t_wind_direction_more.setText(wind_shangxia_mode[i]);
						wind_shangxia = i;
						cd.setHccommandtype(1);
						cd.setHcbuttonsn(7);
						// The row index is sent as the up/down value with no mapping, using button
						// number 7.
						cd.setHcairdoorupdown(wind_shangxia);
						if (CurrentDev.getInstance().getId() != null)
							cd.sendToDevice();
						break;
					}
				}
				v.setBackgroundColor(getResources().getColor(R.color.select));

				L_wind_direction_more.setVisibility(TableLayout.GONE);
				t_wind_direction_more.setCompoundDrawables(null, null, img_off,
						null);
			}
		});
	}

	// 监听左右两边风向
	public void listenWindZuoyou(final TableRow tr) {
		tr.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String[] wind_zuoyou_mode = getResources().getStringArray(
						R.array.wind_zuoyou);
				for (int j = 0; j < tr_wind_zuoyou_mode.length; j++) {
					tr_wind_zuoyou_mode[j].setBackgroundColor(getResources()
							.getColor(R.color.unselect));
				}
				for (int i = 0; i < tr_wind_zuoyou_mode.length; i++) {
					if (v.equals(tr_wind_zuoyou_mode[i])) {
						t_wind_zuoyou_more.setText(wind_zuoyou_mode[i]);
						wind_zuoyou = i;
						cd.setHccommandtype(1);
						cd.setHcbuttonsn(8);
						// (wind_zuoyou + 1) % 2 swaps 0 and 1: row 0 sends 1 and row 1 sends 0.
						// The same formula maps the device value back in showNewSettings.
						cd.setHcairdoorleftright((wind_zuoyou + 1) % 2);
						if (CurrentDev.getInstance().getId() != null)
							cd.sendToDevice();
						break;
					}
				}
				v.setBackgroundColor(getResources().getColor(R.color.select));

				L_wind_zuoyou_more.setVisibility(TableLayout.GONE);
				t_wind_zuoyou_more.setCompoundDrawables(null, null, img_off,
						null);
			}
		});
	}

	// 监听刷新时间选择
	public void listenRefreshTime(final TableRow tr) {
		tr.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String[] refresh_time_mode = getResources().getStringArray(
						R.array.refresh_time);
				for (int j = 0; j < tr_refresh_time_mode.length; j++) {
					tr_refresh_time_mode[j].setBackgroundColor(getResources()
							.getColor(R.color.unselect));
				}
				for (int i = 0; i < tr_refresh_time_mode.length; i++) {
					if (v.equals(tr_refresh_time_mode[i])) {
						t_refresh_time_more.setText(refresh_time_mode[i]);
						refresh_time = i;
						// Same interval mapping as openTimer: 0 and 4 cancel the task, while 1, 2
						// and 3 start a new one whose first delay and period are both 60, 180 or
						// 300 seconds.
						switch (refresh_time) {
						case 0:
							if (timer != null && task1 != null) {
								task1.cancel();
							}
							break;
						case 1:
							if (timer != null) {
								if (task1 != null) {
									task1.cancel();
								}
								// A fresh TaskSend is needed because the previous one was just
								// cancelled.
								task1 = new TaskSend();
								timer.schedule(task1, 60 * 1000, 60 * 1000);
							}
							break;
						case 2:
							if (timer != null) {
								if (task1 != null) {
									task1.cancel();
								}
								task1 = new TaskSend();
								timer.schedule(task1, 180 * 1000, 180 * 1000);
							}
							break;
						case 3:
							if (timer != null) {
								if (task1 != null) {
									task1.cancel();
								}
								task1 = new TaskSend();
								timer.schedule(task1, 300 * 1000, 300 * 1000);
							}
							break;
						case 4:
							if (timer != null && task1 != null) {
								task1.cancel();
							}
							break;
						}
						// After any choice, including the stop rows, one command of type 0 goes
						// out at once if the timer is alive and a device id exists, instead of
						// waiting a full interval.
						if (timer != null)
							if (CurrentDev.getInstance().getId() != null) {
								cd.setHccommandtype(0);
								cd.sendToDevice();
							}
						break;
					}
				}
				v.setBackgroundColor(getResources().getColor(R.color.select));

				L_refresh_time_more.setVisibility(TableLayout.GONE);
				t_refresh_time_more.setCompoundDrawables(null, null, img_off,
						null);
			}
		});
	}

	// 保存所有信息
	public void refreshSettings() {
		// 保存设置信息
		editor_sleep.putInt("sleep", sleep);
		// Each of the eight values goes through its own editor under a key equal to its field
		// name; nothing is stored until the commits below.
		editor_wind_shangxia.putInt("wind_shangxia", wind_shangxia);
		editor_wind_zuoyou.putInt("wind_zuoyou", wind_zuoyou);
		editor_refresh_time.putInt("refresh_time", refresh_time);

		editor_mute.putBoolean("mute", mute);
		editor_double_mode.putBoolean("double_mode", double_mode);
		editor_purify.putBoolean("purify", purify);
		editor_elec_save.putBoolean("elec_save", elec_save);

		editor_sleep.commit();
		editor_wind_shangxia.commit();
		editor_wind_zuoyou.commit();
		editor_refresh_time.commit();

		editor_mute.commit();
		editor_double_mode.commit();
		editor_purify.commit();
		editor_elec_save.commit();
	}

	private void showButton() {
		// A Status value of 0 shows the off image and any other value shows on. The nickname
		// replaces the button text only when it is non-null.
		if (Status.hspoweronoff == 0) {
			off_settings.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.kaiguang_off));
		} else {
			off_settings.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.kaiguang_on));
		}
		if (CurrentDev.getInstance().getNickName() != null)
			off_settings.setText(CurrentDev.getInstance().getNickName());
	}

	private void showNewSettings() {
		// 睡眠模式
		sleep = (Status.hssleep + 4) % 5;
		String[] sleep_mode = getResources().getStringArray(R.array.sleep_mode);
		sleep_settings.setText(sleep_mode[sleep]);
		for (int j = 0; j < tr_sleep_mode.length; j++) {
			tr_sleep_mode[j].setBackgroundColor(getResources().getColor(
					R.color.unselect));
		}
		tr_sleep_mode[sleep].setBackgroundColor(getResources().getColor(
				R.color.select));

		// 上下风向
		wind_shangxia = Status.hsairdoorupdown;
		String[] wind_shangxia_mode = getResources().getStringArray(
				R.array.wind_shangxia);
		t_wind_direction_more.setText(wind_shangxia_mode[wind_shangxia]);
		for (int j = 0; j < tr_wind_shangxia_mode.length; j++) {
			tr_wind_shangxia_mode[j].setBackgroundColor(getResources()
					.getColor(R.color.unselect));
		}
		tr_wind_shangxia_mode[wind_shangxia].setBackgroundColor(getResources()
				.getColor(R.color.select));

		// 左右风向
		wind_zuoyou = (Status.hsairdoorleftright + 1) % 2;
		String[] wind_zuoyou_mode = getResources().getStringArray(
				R.array.wind_zuoyou);
		t_wind_zuoyou_more.setText(wind_zuoyou_mode[wind_zuoyou]);
		for (int j = 0; j < tr_wind_zuoyou_mode.length; j++) {
			tr_wind_zuoyou_mode[j].setBackgroundColor(getResources().getColor(
					R.color.unselect));
		}
		tr_wind_zuoyou_mode[wind_zuoyou].setBackgroundColor(getResources()
				.getColor(R.color.select));

		// 刷新时间
		String[] refresh_time_mode = getResources().getStringArray(
				R.array.refresh_time);
		// refresh_time comes from preferences or the last row tap, never from Status.
		t_refresh_time_more.setText(refresh_time_mode[refresh_time]);
		for (int j = 0; j < tr_refresh_time_mode.length; j++) {
			tr_refresh_time_mode[j].setBackgroundColor(getResources().getColor(
					R.color.unselect));
		}
		tr_refresh_time_mode[refresh_time].setBackgroundColor(getResources()
				.getColor(R.color.select));

		// This runs on every update broadcast, so the running task is cancelled and restarted, and
		// the next tick falls a full interval after the latest broadcast.
		openTimer();

		// Mute counts as on for any nonzero hsmute, while the other three flags are on only for
		// exactly 1.
		if (Status.hsmute == 0) {
			mute = false;
		} else {
			mute = true;
		}
		if (Status.hsdualmodeswitch == 1) {
			double_mode = true;
		} else {
			double_mode = false;
		}
		if (Status.hsairfresh == 1) {
			purify = true;
		} else {
			purify = false;
		}
		if (Status.hssavepower == 1) {
			elec_save = true;
		} else {
			elec_save = false;
		}

		// In onCreate these calls run before the change listeners are attached.
		splitbutton_mute.setCheck(mute);
		splitbutton_double_mode.setCheck(double_mode);
		splitbutton_purify.setCheck(purify);
		splitbutton_elec_save.setCheck(elec_save);
	}

	public void openTimer() {
		// Interval mapping: 1 gives 60 s, 2 gives 180 s and 3 gives 300 s, each with the same
		// first delay and period; 0 and 4 only cancel the current task. A null timer, as after
		// onDestroy, makes every case do nothing.
		switch (refresh_time) {
		case 0:
			if (timer != null) {
				task1.cancel();
			}
			break;
		case 1:
			if (timer != null) {
				if (task1 != null) {
					task1.cancel();
				}
				// A new task object is needed because the cancelled one cannot be scheduled again.
				task1 = new TaskSend();
				timer.schedule(task1, 60 * 1000, 60 * 1000);
			}
			break;
		case 2:
			if (timer != null) {
				if (task1 != null) {
					task1.cancel();
				}
				task1 = new TaskSend();
				timer.schedule(task1, 180 * 1000, 180 * 1000);
			}
			break;
		case 3:
			if (timer != null) {
				if (task1 != null) {
					task1.cancel();
				}
				task1 = new TaskSend();
				timer.schedule(task1, 300 * 1000, 300 * 1000);
			}
			break;
		case 4:
			if (timer != null) {
				task1.cancel();
			}
			break;
		}
	}

	/**
	 * Runs on the Timer's own thread and only posts a new message 1 to handlerTimer, so the
	 * command is filled and sent on the handler's thread.
	 */
	class TaskSend extends TimerTask {

		@Override
		public void run() {
			Message message = new Message();
			message.what = 1;
			handlerTimer.sendMessage(message);
		}

	}

	/**
	 * onReceive runs on the main thread because the receiver is registered without a handler. Four
	 * actions repaint the whole screen, and unbind touches only the power button.
	 */
	class UpdateBroadcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction()
					.equals("AirconditionUpdate_Broadcast_action")
					|| intent.getAction().equals(
							"TransmissionTimeOut_Broadcast_action")
					|| intent.getAction().equals(
							"AirconditionConnect_Broadcast_action")
					|| intent.getAction().equals(
							"Aircondition_Query_Broadcast_action")) {
				// showButton draws the power state and nickname, then showNewSettings redraws the
				// lists and switches and restarts the timer.
				showButton();
				showNewSettings();
				// When Status reports mute off, the mute switch is forced unchecked and
				// invalidated, on top of the setCheck already done in showNewSettings.
				if (Status.hsmute == 0) {
					splitbutton_mute.setCheck(false);
					splitbutton_mute.setForce(true);
					splitbutton_mute.invalidate();
				}
				// With no device id, the power button shows the off image and the unconnected
				// text, overriding what showButton drew just before.
				if (CurrentDev.getInstance().getId() == null) {
					off_settings.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.kaiguang_off));
					off_settings.setText(getResources().getString(
							R.string.unconnect));
				}
			}

			if (intent.getAction().equals(
					"AirconditionUnbind_Broadcast_action")) {
				// Unbind applies the same reset, and only when CurrentDev no longer has an id.
				if (CurrentDev.getInstance().getId() == null) {
					off_settings.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.kaiguang_off));
					off_settings.setText(getResources().getString(
							R.string.unconnect));
				}
			}
		}
	}

}
