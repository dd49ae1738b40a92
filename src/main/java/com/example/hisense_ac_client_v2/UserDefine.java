/*
 * Shows and edits a preset for an air conditioner: temperature, mode, fan speed, and optional
 * power-on and power-off times, which are then sent as one Command. onCreate binds the views,
 * registers a broadcast receiver, and calls loadValue, which copies the shared Status fields into
 * local state and the widgets. Click, seek bar and time picker handlers then change wendu_value,
 * mode_cd, speed_cd and the timer fields, and the send button packs them into cd. The Calendar
 * mCalendar and the millisecond strings open_cha and close_cha are shared between loadValue and
 * the time picker. Each matching broadcast runs loadValue again, which overwrites any edits not
 * yet sent.
 */
package com.example.hisense_ac_client_v2;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.example.hisense_ac_client_v2.igrs.Command;
import com.example.hisense_ac_client_v2.igrs.Status;
import com.example.hisense_ac_client_v2.util.CurrentDev;
import com.example.hisense_ac_client_v2.util.RandomUtil;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class UserDefine extends Activity {
	
	private TableRow tr_defined_wendu,tr_mode,tr_fengsu,tr_dingshi,tr_dingshi_close,define_open_ac,define_close_ac,unused_open,unused_close;
	private TableLayout more_mode,more_fengsu,more_dingshi,more_dingshi_close;
	private LinearLayout wendu_adjust;	
	private SeekBar seekbar_more;
	private ImageView[] mode_duihao,mode_duihao_fengsu;
	/**
	 * A single Command is created in onCreate and reused for every send, so a field set by one
	 * send keeps its value until a later send sets it again.
	 */
	public Command cd;
	private TableRow[] more_mode_detail,more_fengsu_detail;
	private ImageView define_ig_zhileng,define_ig_fengsu,ig_time_close,ig_time_open;
	private Button define_bt_is_opren;
	private TypedArray background,background_fengsu;
	private TextView current_wendu,time_close,time_open,is_open,
					define_tv_mode,define_tv_wendu,define_tv_fengsu,define_tv_dingshi,define_tv_dingshi_close;
	/**
	 * Temperature in degrees Celsius. The seek bar offsets it by 18, and loadValue replaces 0 with
	 * 18.
	 */
	private int wendu_value;
	/**
	 * Row index into more_mode_detail, converted from a device mode code by getMode.
	 */
	private int mode_value;
	private int speed_value;
	/**
	 * Device mode code that gets sent, converted from a row index by setMode.
	 */
	private int mode_cd ;
	/**
	 * Device fan speed code that gets sent, converted from a row index by setSpeed.
	 */
	private int speed_cd ;
	/**
	 * Power-on and power-off clock times shown to the user, set by loadValue or by the time
	 * picker.
	 */
	private int open_time_hour;
	private int open_time_minute;
	private int close_time_hour;
	private int close_time_minute;
	/**
	 * Clock times that changeTime computes from the device's remaining minutes; loadValue copies
	 * them only when a preset is flagged.
	 */
	private int open_hour;
	private int open_minute;
	private int close_hour;
	private int close_minute;
	private int close_time_hour_init;
	
	private boolean bt_open=false;
	/**
	 * Whether each timer is active. The send button sends -1 for an inactive timer instead of
	 * reading its millisecond string.
	 */
	private boolean is_open_time;
	private boolean is_close_time;
	/**
	 * Tells the shared onTimeSetListener which timer the open dialog belongs to, so it must be set
	 * before showDialog is called.
	 */
	private boolean isOpen;
	private SharedPreferences preferences_open_time_hour , preferences_open_time_minute,
			preferences_close_time_hour , preferences_close_time_minute;
	private SharedPreferences.Editor editor_open_time_hour , editor_open_time_minute,
			editor_close_time_hour , editor_close_time_minute;
	private String [] more_mode_string,more_fengsu_string;
	private String openString = null;
	private String closeString = null;
	private String show = null;
	/**
	 * Epoch milliseconds for today's chosen on and off times, stored as decimal strings and parsed
	 * back with Long.valueOf. loadValue sets both during onCreate, so they are non-null before any
	 * click can parse them.
	 */
	private String open_cha = null;
	private String close_cha = null;
	private boolean is_refresh = true;
	private final static int DATA_PICKER_ID_open =1;
	private final static int DATA_PICKER_ID_close = 2 ;
	
	private UpdateBroadcast ubroadcast = new UpdateBroadcast();
	
	/**
	 * One Calendar is reused and changed in place by changeTime, loadValue and the time picker, so
	 * each user re-sets every field it depends on.
	 */
	Calendar mCalendar = java.util.Calendar.getInstance();
	
	private void storeValue(){
		
		editor_open_time_hour.putInt("open_time_hour", open_time_hour);
		editor_open_time_hour.commit();
		
		editor_open_time_minute.putInt("open_time_minute", open_time_minute);
		editor_open_time_minute.commit();
		
		editor_close_time_hour.putInt("close_time_hour", close_time_hour);
		editor_close_time_hour.commit();
		
		editor_close_time_minute.putInt("close_time_minute", close_time_minute);
		editor_close_time_minute.commit();
	}

	/**
	 * Pairs with the registerReceiver call in onCreate, so the receiver stops calling loadValue
	 * once the views are gone.
	 */
	@Override
	protected void onDestroy() {
		unregisterReceiver(ubroadcast);
		super.onDestroy();
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.define);
		
		
		// Six actions are registered, but UpdateBroadcast reacts to only four of them; the
		// nickname and unbind actions reach onReceive and are ignored there.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("AirconditionUpdate_Broadcast_action");
		intentFilter.addAction("NicknameUpdate_Broadcast_action");
		intentFilter.addAction("AirconditionUnbind_Broadcast_action");
		intentFilter.addAction("TransmissionTimeOut_Broadcast_action");
		intentFilter.addAction("AirconditionConnect_Broadcast_action");
		intentFilter.addAction("Aircondition_Query_Broadcast_action");
		
		registerReceiver(ubroadcast, intentFilter);
		
		cd = new Command();
		
		mCalendar.setTimeInMillis(System.currentTimeMillis());

		
		wendu_adjust = (LinearLayout)findViewById(R.id.wendu_adjust);
		
		more_mode = (TableLayout)findViewById(R.id.more_mode);
		more_fengsu = (TableLayout)findViewById(R.id.more_fengsu);
		more_dingshi = (TableLayout)findViewById(R.id.more_dingshi);
		more_dingshi_close = (TableLayout)findViewById(R.id.more_dingshi_close);
		
		tr_defined_wendu = (TableRow)findViewById(R.id.tr_defined_wendu);
		tr_mode = (TableRow)findViewById(R.id.tr_mode);
		tr_fengsu = (TableRow)findViewById(R.id.tr_fengsu);
		tr_dingshi = (TableRow)findViewById(R.id.tr_dingshi);
		tr_dingshi_close = (TableRow)findViewById(R.id.tr_dingshi_close);
		
		define_open_ac = (TableRow)findViewById(R.id.define_open_ac);
		define_close_ac = (TableRow)findViewById(R.id.define_close_ac);
		
		unused_open = (TableRow)findViewById(R.id.unused_open);
		unused_close = (TableRow)findViewById(R.id.unused_close);
		
		is_open = (TextView)findViewById(R.id.is_open);
		
		current_wendu = (TextView)findViewById(R.id.current_wendu);
		
		define_tv_mode = (TextView)findViewById(R.id.define_tv_mode);
		define_tv_wendu = (TextView)findViewById(R.id.define_tv_wendu);
		define_tv_fengsu = (TextView)findViewById(R.id.define_tv_fengsu);
		define_tv_dingshi = (TextView)findViewById(R.id.define_tv_dingshi);
		define_tv_dingshi_close = (TextView)findViewById(R.id.define_tv_dingshi_close);
		
		time_close = (TextView)findViewById(R.id.time_close);
		time_open = (TextView)findViewById(R.id.time_open);

		
		seekbar_more = (SeekBar)findViewById(R.id.seekbar_more);
		
		define_ig_zhileng = (ImageView)findViewById(R.id.define_ig_zhileng);
		define_ig_fengsu = (ImageView)findViewById(R.id.define_ig_fengsu);
		
		ig_time_close = (ImageView)findViewById(R.id.ig_time_close);
		ig_time_open = (ImageView)findViewById(R.id.ig_time_open);
		
		define_bt_is_opren = (Button)findViewById(R.id.define_bt_is_opren);


		// Row order has to match the checkmark arrays, the index tables in setMode and setSpeed,
		// and the drawable arrays, because one index k selects an entry in all of them.
		more_mode_detail = new TableRow[5];
		more_mode_detail[0] = (TableRow)findViewById(R.id.define_zhileng);
		more_mode_detail[1] = (TableRow)findViewById(R.id.define_zhire);
		more_mode_detail[2] = (TableRow)findViewById(R.id.define_chushi);
		more_mode_detail[3] = (TableRow)findViewById(R.id.define_songfeng);
		more_mode_detail[4] = (TableRow)findViewById(R.id.define_zidong);
		
		mode_duihao = new ImageView[5];
		mode_duihao[0] = (ImageView)findViewById(R.id.define_img_zhileng);
		mode_duihao[1] = (ImageView)findViewById(R.id.define_img_zhire);
		mode_duihao[2] = (ImageView)findViewById(R.id.define_img_chushi);
		mode_duihao[3] = (ImageView)findViewById(R.id.define_img_songfeng);
		mode_duihao[4] = (ImageView)findViewById(R.id.define_img_zidong);
		
		more_fengsu_detail = new TableRow[4];
		more_fengsu_detail[0] = (TableRow)findViewById(R.id.define_disu);
		more_fengsu_detail[1] = (TableRow)findViewById(R.id.define_zhongsu);
		more_fengsu_detail[2] = (TableRow)findViewById(R.id.define_gaosu);
		more_fengsu_detail[3] = (TableRow)findViewById(R.id.define_zidongfeng);
		
		mode_duihao_fengsu = new ImageView[4];
		mode_duihao_fengsu[0] = (ImageView)findViewById(R.id.define_img_disu);
		mode_duihao_fengsu[1] = (ImageView)findViewById(R.id.define_img_zhongsu);
		mode_duihao_fengsu[2] = (ImageView)findViewById(R.id.define_img_gaosu);
		mode_duihao_fengsu[3] = (ImageView)findViewById(R.id.define_img_zidongfeng);
		
		// loadValue runs before the listeners are attached, so the seek bar position it sets does
		// not pass through onProgressChanged on this first load; a later reload from the receiver
		// can.
		loadValue();

		tr_defined_wendu.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// 0 is View.VISIBLE. Any other state, including INVISIBLE, makes the panel visible
				// on this click.
				if(wendu_adjust.getVisibility()==0){
					wendu_adjust.setVisibility(View.GONE);
				}else{
					wendu_adjust.setVisibility(View.VISIBLE);
				}
			}
		});
		
		// The seek bar starts at 18 degrees
		seekbar_more.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Only the summary label changes when the drag ends; wendu_value was already
				// updated while the bar moved.
				int result = seekbar_more.getProgress()+18;
				define_tv_wendu.setText(result+"℃");
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// The seek bar range starts at 0, so progress 12 gives 12 + 18 = 30℃.
				int result = progress+18;	
				current_wendu.setText(result+"℃");
				wendu_value=result;

			}
		});
		
		tr_mode.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
				
				// 8 is View.GONE. A panel in any other state, INVISIBLE included, is hidden on
				// this click.
				if(more_mode.getVisibility()==8){
					more_mode.setVisibility(View.VISIBLE);
				}else{
					more_mode.setVisibility(View.GONE);
				}
			}
		});
		
		tr_fengsu.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(more_fengsu.getVisibility()==8){
					more_fengsu.setVisibility(View.VISIBLE);
				}else{
					more_fengsu.setVisibility(View.GONE);
				}
			}
		});
		
		tr_dingshi.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(more_dingshi.getVisibility()==8){
					more_dingshi.setVisibility(View.VISIBLE);
				}else{
					more_dingshi.setVisibility(View.GONE);
				}
			}
		});
		unused_open.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				define_tv_dingshi.setText(getResources().getString(R.string.unused));
				
				if(more_dingshi.getVisibility()==8){
					more_dingshi.setVisibility(View.VISIBLE);
				}else{
					more_dingshi.setVisibility(View.GONE);
				}
				// Turns the power-on timer off, so the next send carries -1 for it; the stored
				// time strings stay as they were.
				is_open_time = false;
			}
		});
		
		tr_dingshi_close.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				if(more_dingshi_close.getVisibility()==8){
					more_dingshi_close.setVisibility(View.VISIBLE);
				}else{
					more_dingshi_close.setVisibility(View.GONE);
				}
			}
		});
		unused_close.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				define_tv_dingshi_close.setText(getResources().getString(R.string.unused));
				
				if(more_dingshi_close.getVisibility()==8){
					more_dingshi_close.setVisibility(View.VISIBLE);
				}else{
					more_dingshi_close.setVisibility(View.GONE);
				}
				is_close_time = false;
			}
		});
		
		
		define_open_ac.setOnClickListener(new OpenClickListener());
		
		define_close_ac.setOnClickListener(new CloseClickListener());
		
		define_bt_is_opren.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// RandomUtil.timeCha is applied to each timer's millisecond value. When both
				// timers are active and give equal results, a toast is shown and nothing is sent.
				if(is_open_time&&is_close_time&&
						(RandomUtil.timeCha(Long.valueOf(open_cha))==RandomUtil.timeCha(Long.valueOf(close_cha)))){
					Toast.makeText(UserDefine.this, getResources().getString(R.string.same_time), Toast.LENGTH_SHORT).show();

				}else{
					// The temperature, mode and speed values come from the fields the handlers
					// keep up to date, not from the widgets.
					cd.setHccommandtype(0);
					cd.setHcsetdegree(wendu_value);
					cd.setHcsetmode(mode_cd);
					cd.setHcsetwindspeed(speed_cd);
					
					// If the chosen speed or mode differs from the device's running values, the
					// high-effect, mute and sleep options are set to 0 in the command.
					if(Status.hsrunwindspeed != speed_cd || mode_cd != Status.hsrunmode){
						cd.setHchigheffect(0);
						cd.setHcmute(0);
						cd.setHcsleep(0);
					}
					
					// An active timer sends timeCha of its stored milliseconds; an inactive timer
					// sends -1.
					if(is_open_time){
						cd.setHclefttimeminutes(RandomUtil.timeCha(Long.valueOf(open_cha)));
					}else{
						cd.setHclefttimeminutes(-1);
					}
					
					if(is_close_time){
						cd.setHsleftminsoff(RandomUtil.timeCha(Long.valueOf(close_cha)));
					}else{
						cd.setHsleftminsoff(-1);
					}
					cd.setHcpresetenable(1);
					
					cd.setHcpresetflag(1);
					cd.setHcpresetno(1);			
					cd.setHcautoset(0);
					
					// A send is attempted only when CurrentDev holds a device id; otherwise the
					// user gets a toast.
					if(CurrentDev.getInstance().getId() != null){
						cd.sendToDevice();
					}else{
						Toast.makeText(UserDefine.this, getResources().getString(R.string.unconnect), Toast.LENGTH_SHORT).show();
					}

					// The label changes to the open-preset text even when no device was connected
					// and nothing was sent.
					is_open.setText(getResources().getString(R.string.open_define));
				}
			}
		});
		// Gives every row a click listener; each listener finds its own index by comparing views,
		// so k is not used inside it.
		for(int i=0;i<more_mode_detail.length;i++){
			final int k=i;
			listenMode(more_mode_detail[k]);
		}
		
		for(int i=0;i<more_fengsu_detail.length;i++){
			final int k=i;
			listenSpeed(more_fengsu_detail[k]);
		}
		
	}
	
	public void listenMode(TableRow tr){
		tr.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clears every checkmark and row background first, so exactly one row ends up
				// marked.
				for(int j=0;j<more_mode_detail.length;j++){
					mode_duihao[j].setVisibility(View.GONE);
					more_mode_detail[j].setBackgroundColor(getResources().getColor(R.color.unselect));
				}
				// Finds the clicked row's index. For example, index 0 gives mode_cd = setMode(0) =
				// 2 and shows drawable 0 of background, which loadValue loads before any click is
				// possible.
				for(int k=0;k<more_mode_detail.length;k++){
					if(v.equals(more_mode_detail[k])){
						mode_cd = setMode(k);
						mode_duihao[k].setVisibility(View.VISIBLE);
						define_ig_zhileng.setBackgroundDrawable(background.getDrawable(k));
						
						break;
					}
				}
				more_mode.setVisibility(View.GONE);
			}
		});
	}
	
	private void listenSpeed(TableRow tr){
		tr.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				for(int j=0;j<more_fengsu_detail.length;j++){
					mode_duihao_fengsu[j].setVisibility(View.GONE);
					more_fengsu_detail[j].setBackgroundColor(getResources().getColor(R.color.unselect));
				}
				for(int k=0;k<more_fengsu_detail.length;k++){
					if(v.equals(more_fengsu_detail[k])){
						speed_cd = setSpeed(k);
						mode_duihao_fengsu[k].setVisibility(View.VISIBLE);
						define_ig_fengsu.setBackgroundDrawable(background_fengsu.getDrawable(k));
						
						break;
					}
				}
				more_fengsu.setVisibility(View.GONE);
			}
		});
	}
	
	/**
	 * Formats with the default locale and time zone. With "HH:mm" the hour is two digits, for
	 * example 07:05, while the time picker writes 7:05.
	 */
	private String fotmatDate(Date date, String format) {
		SimpleDateFormat formatter = new SimpleDateFormat(format);
		return formatter.format(date);
	}
	/**
	 * Turns a device mode code into a row index: 0→2, 1→1, 2→3, 3→0, 4→4. It is the inverse of
	 * setMode, and any other code gives 0.
	 */
	private int getMode(int i){
		int mode = 0 ;
		switch(i){
		case 0:
			mode = 3;
			break;
		case 1:
			mode = 1;
			break;
		case 2:
			mode = 0;
			break;
		case 3:
			mode = 2;
			break;
		case 4:
			mode = 4;
			break;
		}
		
		return mode ;
	}
	
	/**
	 * Turns a row index into a device mode code, for example row 3 → 0. getMode(setMode(i))
	 * returns i for i in 0..4.
	 */
	private int setMode(int i){
		 int mode = 0 ;
		switch(i){
		case 0:
			mode = 2;
			break;
		case 1:
			mode = 1;
			break;
		case 2:
			mode = 3;
			break;
		case 3:
			mode= 0;
			break;
		case 4:
			mode= 4;
			break;
		}
		
		return mode ;
	}
	
	/**
	 * Turns a fan speed row index into a device code: 0→2, 1→3, 2→1, 3→0. getSpeed reverses it,
	 * for example getSpeed(setSpeed(1)) = getSpeed(3) = 1.
	 */
	private int setSpeed(int i){
		int speed = 0;
		switch(i){
		case 0:
			speed = 2;
			break;
		case 1:
			speed = 3;
			break;
		case 2:
			speed = 1;
			break;
		case 3:
			speed = 0;
			break;	
		}
		return speed ;
	}
	
	/**
	 * Turns a device fan speed code into a row index. An unknown code gives 0, so the first row is
	 * marked.
	 */
	private int getSpeed(int i){
		int speed = 0;
		switch(i){
		case 0:
			speed = 3;
			break;
		case 1:
			speed = 2;
			break;
		case 2:
			speed = 0;
			break;
		case 3:
			speed = 1;
			break;
		}
		return speed ;
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// Managed dialogs are built once for each id, so the starting hour comes from the timer
		// field at the time of the first opening. Both dialogs report through onTimeSetListener,
		// which tells them apart by isOpen.
		Dialog dialog;
		switch(id){
		case DATA_PICKER_ID_open:
			dialog = new TimePickerDialog(this, onTimeSetListener, open_time_hour,mCalendar.get(Calendar.MINUTE), true);
			break;
		case DATA_PICKER_ID_close:
			dialog = new TimePickerDialog(this, onTimeSetListener, close_time_hour, mCalendar.get(Calendar.MINUTE), true);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	
	// Converts the device's remaining minutes into clock times for power on and off
	private void changeTime(){
		// A value of -1 in Status means no timer. In that case the computed time stays at the
		// current minute.
		mCalendar.setTimeInMillis(System.currentTimeMillis());
		int hour = mCalendar.get(Calendar.HOUR_OF_DAY);
		int minute = mCalendar.get(Calendar.MINUTE);		
		
		if(Status.hslefttimeminutes == -1){
			open_minute = minute;
		}else{
			open_minute = Status.hslefttimeminutes + minute;
		}
		
		open_hour = hour ;
		
		// Carries whole hours out of the minute sum. At 22:50 with 100 minutes left, 150 minutes
		// gives hour 24 and minute 30, and the next step wraps hour 24 to 0.
		if(open_minute>60){
			open_hour = open_hour + open_minute/60;
			open_minute = open_minute%60;
		}
		
		// Wraps past midnight, so the result is only a clock time and loses the day.
		if(open_hour > 23){
			open_hour = open_hour%24;
		}
		
		if(Status.hsleftminsoff == -1){
			close_minute = minute;
		}else{
			close_minute = Status.hsleftminsoff + minute;
		}
		
		close_hour = hour ;
		
		if(close_minute>60){
			close_hour = close_hour + close_minute/60;
			close_minute = close_minute%60;
		}
		
		if(close_hour > 23){
			close_hour = close_hour%24;
		}
		
	}
	
	/**
	 * Rebuilds every setting from Status. It runs at creation and on each matching broadcast, and
	 * it discards local edits that have not been sent.
	 */
	private void loadValue(){
			
		// A preset temperature of -1 means none, so the device's current set temperature is used
		// instead.
		if(Status.hspresetdegree == -1){
			wendu_value = Status.hssetdegree;
		}else{
			wendu_value = Status.hspresetdegree;
		}
		
		// A temperature of 0 is replaced by 18, the lowest value the seek bar can show.
		if(wendu_value == 0){
			wendu_value = 18;
		}
		
		// As with temperature, a preset value of -1 means none, so the running mode and speed are
		// used instead.
		if(Status.hspresetmode == -1){
			mode_value = getMode(Status.hsrunmode);
		}else{
			mode_value = getMode(Status.hspresetmode);
		}
		
		if(Status.hspresetwindspeed == -1){
			speed_value = getSpeed(Status.hsrunwindspeed);
		}else{
			speed_value = getSpeed(Status.hspresetwindspeed);
		}
		
		changeTime();
		
		// When no preset is flagged, both timers show the current time rather than times derived
		// from the remaining minutes.
		if(Status.hspresetflag != 0){

			open_time_minute = open_minute;
			open_time_hour = open_hour;

		}else{
			open_time_minute = mCalendar.get(Calendar.MINUTE);
			open_time_hour = mCalendar.get(Calendar.HOUR_OF_DAY);
		}
		
	// Moves mCalendar to today's date at the chosen time with zero seconds, so open_cha is a
	// stable millisecond value for that clock time.
	mCalendar.set(Calendar.HOUR_OF_DAY, open_time_hour);
	mCalendar.set(Calendar.MINUTE, open_time_minute);
	mCalendar.set(Calendar.SECOND, 0);
	mCalendar.set(Calendar.MILLISECOND, 0);
	
	time_open.setText(fotmatDate(new Date(mCalendar.getTimeInMillis()),"HH:mm"));
	
	open_cha = mCalendar.getTimeInMillis()+"";
	
	if(time_open.getText().toString().length()>0){
		ig_time_open.setBackgroundDrawable(getResources().getDrawable(R.drawable.time_on));
	}
		
	if(Status.hspresetflag != 0){

		close_time_minute = close_minute;
		close_time_hour = close_hour;

	}else{
		close_time_minute = mCalendar.get(Calendar.MINUTE);
		close_time_hour = mCalendar.get(Calendar.HOUR_OF_DAY);
	}
		
	mCalendar.set(Calendar.HOUR_OF_DAY, close_time_hour);
	mCalendar.set(Calendar.MINUTE, close_time_minute);
	mCalendar.set(Calendar.SECOND, 0);
	mCalendar.set(Calendar.MILLISECOND, 0);
		
	time_close.setText(fotmatDate(new Date(mCalendar.getTimeInMillis()),"HH:mm"));
	
	close_cha = mCalendar.getTimeInMillis()+"";
	
	if(time_close.getText().toString().length()>0){
		ig_time_close.setBackgroundDrawable(getResources().getDrawable(R.drawable.time_on));
	}
	
	// Timer state follows only the remaining-minute fields, not the preset flag.
	if(Status.hslefttimeminutes == -1){
		is_open_time = false ;
	}else{
		is_open_time = true ;
	}
	
	if(Status.hsleftminsoff == -1){
		is_close_time = false ;
	}else{
		is_close_time = true ;
	}
		
	if(Status.hspresetflag == 0){
		is_open.setText(getResources().getString(R.string.close_define));
	}else{
		is_open.setText(getResources().getString(R.string.open_define));
	}
		
		
	if(!is_open_time){
		define_tv_dingshi.setText(getResources().getString(R.string.unused));
	}else{
		openString = time_open.getText().toString() + getResources().getString(R.string.open);
		if(openString != null){
			define_tv_dingshi.setText(openString);
		}
	}
		
	if(!is_close_time){
		define_tv_dingshi_close.setText(getResources().getString(R.string.unused));
	}else{
		closeString = time_close.getText().toString() + getResources().getString(R.string.close);
		if(closeString != null){
			define_tv_dingshi_close.setText(closeString);
		}
	}
	
	current_wendu.setText(wendu_value+"℃");
		
	define_tv_wendu.setText(wendu_value+"℃");
	seekbar_more.setProgress(wendu_value-18);
	
	// mode_value and speed_value are row indexes, so setMode and setSpeed turn them back into the
	// device codes that get sent.
	mode_cd = setMode(mode_value);
	speed_cd = setSpeed(speed_value);
	
	for(int j=0;j<more_mode_detail.length;j++){
		mode_duihao[j].setVisibility(View.GONE);
		more_mode_detail[j].setBackgroundColor(getResources().getColor(R.color.unselect));
	}
	
	more_mode_string = getResources().getStringArray(R.array.more_mode);
	
	background = getResources().obtainTypedArray(R.array.more_mode_background);
		
	// getMode(mode_cd) returns the row index again, so the right checkmark and icon are shown.
	// Unlike the mode rows, the speed rows keep their background colours.
	mode_duihao[getMode(mode_cd)].setVisibility(View.VISIBLE);
	define_ig_zhileng.setBackgroundDrawable(background.getDrawable(getMode(mode_cd)));
			
	for(int j=0;j<more_fengsu_detail.length;j++){
		mode_duihao_fengsu[j].setVisibility(View.GONE);
	}
		
	more_fengsu_string = getResources().getStringArray(R.array.more_fengsu);
		
	background_fengsu = getResources().obtainTypedArray(R.array.more_fengsu_background);

	mode_duihao_fengsu[getSpeed(speed_cd)].setVisibility(View.VISIBLE);
	define_ig_fengsu.setBackgroundDrawable(background_fengsu.getDrawable(getSpeed(speed_cd)));
		
	}
	
	/**
	 * Each listener sets isOpen before showing its dialog, because the two dialogs share one
	 * OnTimeSetListener.
	 */
	private class OpenClickListener implements OnClickListener{

		@Override
		public void onClick(View view) {
			isOpen = true;
			showDialog(DATA_PICKER_ID_open);
		}
		
	}
	
	private class CloseClickListener implements OnClickListener{

		@Override
		public void onClick(View view) {
			isOpen = false;
			showDialog(DATA_PICKER_ID_close);
		}
		
	}
	
	private void calculateTime(){
		
		Log.v("open_cha",""+open_cha);
		Log.v("close_cha",""+close_cha);
		
		Log.v("hour of time",""+RandomUtil.timeCha(Long.valueOf(open_cha)));
		Log.v("minute of time",""+RandomUtil.timeCha(Long.valueOf(close_cha)));
		
	}
	
	/**
	 * Updates the label, the fields and the millisecond string for whichever timer isOpen selects,
	 * then marks that timer active.
	 */
	TimePickerDialog.OnTimeSetListener onTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			if(isOpen){
				// Only the minute gets a leading zero: 7 and 5 give "7:05", and 14 and 30 give
				// "14:30".
				if(minute > 9){
					time_open.setText(hourOfDay + ":" +minute);
				}else{
					time_open.setText(hourOfDay + ":" + "0" + minute);
				}
					if(time_open.getText().toString().length()>0){
						ig_time_open.setBackgroundDrawable(getResources().getDrawable(R.drawable.time_on));
					}
					
					open_time_hour = hourOfDay;
					open_time_minute = minute;
				
					// Uses today's date with the chosen time, so a time earlier than now still
					// gives a timestamp in the past.
					mCalendar.set(Calendar.HOUR_OF_DAY, open_time_hour);
					mCalendar.set(Calendar.MINUTE, open_time_minute);
					mCalendar.set(Calendar.SECOND, 0);
					mCalendar.set(Calendar.MILLISECOND, 0);
					
					
					open_cha = mCalendar.getTimeInMillis()+"";
					
					// Toggles the timer panel after a time is picked; if the panel is open, this
					// closes it.
					if(more_dingshi.getVisibility()==8){
						more_dingshi.setVisibility(View.VISIBLE);
					}else{
						more_dingshi.setVisibility(View.GONE);
					}

					
					is_open_time = true ;
					
					openString = time_open.getText().toString() + getResources().getString(R.string.open);
					if(openString != null){
						define_tv_dingshi.setText(openString);
					}

			}else{
				if(minute > 9){
					time_close.setText(hourOfDay + ":" + minute);
				}else{
					time_close.setText(hourOfDay + ":" + "0" + minute);
				}
					if(time_close.getText().toString().length()>0){
						ig_time_close.setBackgroundDrawable(getResources().getDrawable(R.drawable.time_on));
					}
					
					close_time_hour = hourOfDay;
					close_time_minute = minute;
					
					mCalendar.set(Calendar.HOUR_OF_DAY, close_time_hour);
					mCalendar.set(Calendar.MINUTE, close_time_minute);
					mCalendar.set(Calendar.SECOND, 0);
					mCalendar.set(Calendar.MILLISECOND, 0);
					
					close_cha = mCalendar.getTimeInMillis()+"";
					
					if(more_dingshi_close.getVisibility()==8){
						more_dingshi_close.setVisibility(View.VISIBLE);
					}else{
						more_dingshi_close.setVisibility(View.GONE);
					}

					is_close_time = true ;
					
					closeString = time_close.getText().toString() + getResources().getString(R.string.close);
					if(closeString != null){
						define_tv_dingshi_close.setText(closeString);
					}
							
			}

		}
	};

	/**
	 * Registered without a Handler, so onReceive runs on the main thread and can update views
	 * directly through loadValue.
	 */
	class UpdateBroadcast extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			
			// The update, timeout, connect and query actions all cause a full reload from Status.
			if(intent.getAction().equals("AirconditionUpdate_Broadcast_action") || 
					intent.getAction().equals("TransmissionTimeOut_Broadcast_action") ||
					intent.getAction().equals("AirconditionConnect_Broadcast_action") ||
					intent.getAction().equals("Aircondition_Query_Broadcast_action")){
				loadValue();
			}
		}
		
	}

}
