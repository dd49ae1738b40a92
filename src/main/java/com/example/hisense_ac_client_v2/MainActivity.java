/*
 * Runs the main tab of an air-conditioner remote. The home page shows the unit's state and the
 * local weather. On the adjust page, dragging a glowing light sets fan speed (horizontal zone) and
 * target temperature (vertical step), and a five-button ring picks the operating mode. Three
 * timers feed the screen: one fetches weather text off the main thread for handler, one posts
 * status queries to handlerTimer, and one posts to handler_home to leave the adjust page after
 * inactivity. Device state arrives in the static Status fields and is applied when UpdateBroadcast
 * receives a registered action, mostly through showNewPage. User changes go out through the shared
 * Command cd, which is sent only while CurrentDev has an id.
 */
package com.example.hisense_ac_client_v2;

import android.app.Activity;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.example.hisense_ac_client_v2.VerticalSeekBar.OnSeekBarChangeListener;
import com.example.hisense_ac_client_v2.igrs.Command;
import com.example.hisense_ac_client_v2.igrs.Status;
import com.example.hisense_ac_client_v2.util.CityInfo;
import com.example.hisense_ac_client_v2.util.CityLocation;
import com.example.hisense_ac_client_v2.util.CityParser;
import com.example.hisense_ac_client_v2.util.CurrentDev;
import com.example.hisense_ac_client_v2.util.DrawableCache;
import com.example.hisense_ac_client_v2.util.PullCitycodeParser;
import com.example.hisense_ac_client_v2.util.WeatherInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Extends TabActivity so that the home layout and the ChangeActive, SettingActive and More
 * activities become tabs of one TabHost.
 */
public class MainActivity extends TabActivity{
	/**
	 * Static, so the TabHost stays reachable through the class; it is assigned in findView and
	 * filled with tabs in onCreate.
	 */
	public static TabHost tabHost;//用TabActivity
	private LinearLayout L_adjust;//调节层
	private LinearLayout L_home;//主界面
	private LinearLayout L_settings,L_change,L_more,L_kongtiao,L_weather;
	private VerticalSeekBar v_bar,v_bar_zhileng,v_bar_zidong,v_bar_songfeng,v_bar_chushi,v_bar_zhire;//温度计
	private TextView wendu_value,didian;//首页左侧
	private TextView tianqi_wendu_t,tianqi_fengxiang_value,tianqi_shidu_value,tianqi_wendu_value,tianqi_pm_value2;//首页当地天气
	private TextView shineiwendu_value,pm_dengji_value;//首页右侧
	private ImageView special;//特效灯
	private ImageView i_progress;//温度进度条
	private ImageView fengsu_line,guangsu,guangsu_yingzi;//风素上方界限,..下方发散环境
	private ImageView guangsu1,guangsu2,guangsu3,guangsu4;//风速光素动画
	private ImageView adjust_button_all,adjust_button_zidong,adjust_button_fengsu_xiao,adjust_button_fengsu_zhong,adjust_button_fengsu_da;//调节界面风速图标/提示功能模式
	private ImageView adjust_button_change_1,adjust_button_change_2,adjust_button_change_3,adjust_button_change_4,adjust_button_change_0;//调节界面5个供功能选择按钮
	private ImageView adjust_button_change;//切换按钮/按钮中心图标(当前功能模式)
	private ImageView yuanpandi;//选择按钮时出现的圆盘背景
	private ImageView tianqi_qihou;//首页天气图标
	private ImageView home_moshi,home_fengsu,home_naozhong;//首页模式
	private Button onOff_home,onOff_adjust;//首页设定/开启/关闭
	private LinearLayout adjust_top_ba,include_bar;//调节界面顶端黑间隔/设定界面底部按钮bar
	private AbsoluteLayout.LayoutParams params_change_1,params_change_2,params_change_3,params_change_4;//动画结束后5个功能按钮的位置
	private AnimationDrawable animationDrawable;
	private SharedPreferences preferences_value,preferences_positon;//温度/温度计位置
	private SharedPreferences.Editor editor_value,editor_position;
	private SharedPreferences preferences_wendu_kongtiao_shang,preferences_wendu_shang,preferences_fengxiang_shang,preferences_jishu_shang,preferences_shidu_shang;//保存输出下温度等数据
	private SharedPreferences.Editor editor_wendu_kongtiao_shang,editor_wendu_shang,editor_fengxiang_shang,editor_jishu_shang,editor_shidu_shang;
	private SharedPreferences preferences_wendu_max_shang,preferences_wendu_min_shang,preferences_qihou_flag_shang,preferences_pm_shang;
	private SharedPreferences.Editor editor_wendu_max_shang,editor_wendu_min_shang,editor_qihou_flag_shang,editor_pm_shang;
	private SharedPreferences preferences_city_name_shang,preferences_city_code_shang;
	private SharedPreferences.Editor editor_city_name_shang,editor_city_code_shang;
	private SharedPreferences preferences_button_goneng;//保存按钮功能数据
	private SharedPreferences.Editor editor_button_gongneng;
	/**
	 * Current pixel bounds of the draggable light special. l picks the fan zone through
	 * refreshWindSpeed and t follows the temperature step through topHeight; storePostion persists
	 * all four.
	 */
	private int l,t,r,b;
	/**
	 * Fan speed in the device's numbering, set by refreshWindSpeed: screen zones 0, 1, 2, 3 from
	 * the left give 0, 2, 3, 1. This is the value ACTION_UP sends.
	 */
	private int wind_value;//风速等级存储
	/**
	 * Seek bar progress from 0 to 140. adjustValue turns it into a step from 0 to 14, and the
	 * shown temperature is step plus 18, so progress 47 gives step 5 and 23 degrees.
	 */
	private int value;//温度
	/**
	 * Fan speed as a screen zone from 0 to 3 counted from the left. setL turns it into a left
	 * coordinate, and getWindSpeed converts a device value into it.
	 */
	private int windSpeed;//风速等级
	private boolean isYingZi = false;//控制发散光素圈显示
	private boolean isAnimation = true;//控制发散光素动画显示
	private TypedArray gongneng_icons;//按钮功能模式图标
	private String info_sk,info_city,info_pm;
	private String cityName,city_name_shang,city_code_shang,fengxiang_shang,jishu_shang,shidu_shang,wendu_max_shang,wendu_min_shang;
	private int wendu_shang,qihou_flag_shang,pm_shang;
	private int wendu_kongtiao_shang;
	/**
	 * Position 0 is the selected mode shown in the centre. setChange and the selection handlers
	 * keep a single 0 entry, and changeUnvisible, setWenduji, specialLight, showToast and
	 * changeIcon find the current mode by searching for it.
	 */
	private int[] change = {0,1,2,3,4};//标示动画结束后各按钮位置状态(数组位置表示按钮编号，值表示位置编号)
	private Animation three_four,two_three,one_two,zero_one;
	private Animation rotateAnimation_1,rotateAnimation_2,rotateAnimation_3,rotateAnimation_4,rotateAnimation_5;//5个按钮旋转动画
	private Animation pingyi_one,pingyi_two,pingyi_three,pingyi_four;//mode移动的不同的动画方式
	private TypedArray wentu_icons,background;//温度图标/选择功能时屏幕蒙层(背景)
	private Animation disappear,show,disappear_yingzi,show_yingzi;//温度调节进入退出时动画
	private int streamVolume;
	private SoundPool soundPool;// SoundPool对象
	private HashMap<Integer, Integer> soundPoolMap;// 建立HashMap来管理声音
	/**
	 * Index from 0 to 4 of the current mode. The same index selects entries in change,
	 * gongneng_icons, huxideng_anim and the mode backgrounds, and storeMode persists it on
	 * destroy.
	 */
	private int button_gongneng;//按钮当前功能模式编号
	/**
	 * Fifteen top coordinates for the light, one for each temperature step from adjustValue;
	 * filled in onCreate from dimens.
	 */
	private int[] topHeight;
	/**
	 * Gate for the five ring buttons. It is set once the ring has opened and cleared on the first
	 * tap, so a second tap is ignored until the shift animations finish.
	 */
	private boolean open = false;//中心按钮是否可按
	/**
	 * Reset when zero_one starts and cleared after its end shows the mode toast, so each selection
	 * shows the toast only once.
	 */
	private boolean toastshow = true;//对切换按钮于选择过程中显示用toast一直显示的控制
	/**
	 * Fan-out animations for ring positions 1 to 4; entry n-1 is loaded into rotateAnimation_n and
	 * plays for whichever button holds position n.
	 */
	private int[] anim = new int[]{R.anim.one,R.anim.two,R.anim.three,R.anim.four};
	/**
	 * Breathing-light animation lists indexed by mode index, so the light takes the colour of the
	 * current mode.
	 */
	private int[] huxideng_anim = new int[]{R.anim.huxideng_zhileng,R.anim.huxideng_zidong,
			R.anim.huxideng_songfeng,R.anim.huxideng_chushi,R.anim.huxideng_zhire};//呼吸灯动画
	/**
	 * Weather-fetch timer. resetTimer replaces it with a new instance each time the fetch schedule
	 * changes.
	 */
	private Timer timer = new Timer();
	/**
	 * Status-polling timer. It is kept for the life of the activity, and only its TaskSend is
	 * swapped by openTimer.
	 */
	private Timer timer_query = new Timer();
	SharedPreferences preferences_refresh_time;//刷新间隔数据保存
	SharedPreferences.Editor editor_refresh_time;
	/**
	 * Polling choice from 0 to 4 read by openTimer. This initial value is overwritten in onCreate
	 * by the saved choice, whose default is 1.
	 */
	private int refresh_time = 3;
	public Command cd;
	TaskSend task_query = new TaskSend();
	
	/**
	 * Runs on the main thread. TaskSend posts what 1 from the timer_query thread, so the query
	 * command is built and sent here instead of on the timer thread.
	 */
	Handler handlerTimer = new Handler(){//定时查询handler
        public void handleMessage(android.os.Message msg) {
            switch(msg.what){
            //case表示执行哪个方法 1是执行查询方法
                case 1:
                    cd.setHccommandtype(0);//设置命令类型为状态查询
                    cd.setHcautoset(1);
                    // While no device is bound nothing is sent, so each poll does nothing.
                    if(CurrentDev.getInstance().getId()!=null)cd.sendToDevice();
                break;
                default:
                break;
            }
        super.handleMessage(msg);
        };
	};
	
	/**
	 * Walks the view tree depth first. Each background's callback is cleared so the drawable no
	 * longer references its view, children are handled before their group, and then the group is
	 * emptied.
	 */
	private void unbindDrawables(View view)//图形内存回收
	{
		if (view.getBackground() != null) 
		{
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup) 
		{
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) 
			{
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			((ViewGroup) view).removeAllViews();
		}
	}
	
	/**
	 * Idle timer that drives handler_home. resetTimer_home rebuilds it on every interaction, so it
	 * only fires after 10 s without a touch.
	 */
	private Timer timer_home = new Timer();
	/**
	 * False from ACTION_DOWN to ACTION_UP on the light. UpdateBroadcast skips its whole refresh
	 * while it is false, so a status update cannot reposition the light under the user's finger.
	 */
	private boolean isShow = true;
	/**
	 * Read by UpdateBroadcast: a plain AirconditionUpdate broadcast redraws the page only while
	 * this is true. The mode handlers and the end of a drag set it to true.
	 */
	private boolean isSpecialMode = true;//控制首页特效灯颜色
	
	/**
	 * Paired with setEnable around page fades and ring animations, so a tap cannot start a second
	 * transition halfway through the first.
	 */
	private void setUnenable()//非可点状态设置
	{
		onOff_home.setEnabled(false);
		onOff_adjust.setEnabled(false);
		L_adjust.setEnabled(false);
		special.setEnabled(false);
		adjust_button_change.setEnabled(false);
	}
	
	private void setEnable()//可点状态设置
	{
		onOff_home.setEnabled(true);
		onOff_adjust.setEnabled(true);
		L_adjust.setEnabled(true);
		special.setEnabled(true);
		adjust_button_change.setEnabled(true);
	}
	
	/**
	 * A cancelled TimerTask cannot be scheduled again, so every case that restarts polling cancels
	 * the old task and schedules a fresh TaskSend on the same timer_query. Choices 1, 2 and 3 poll
	 * every 1, 3 or 5 minutes, with the first run one period later. Choices 0 and 4 only cancel.
	 * Any other value leaves the current task running.
	 */
	public void openTimer(){//（开始/恢复）定时查询方法
		switch (refresh_time) {
		case 0:
			if(timer_query!=null&&task_query!=null){
				task_query.cancel();//手动刷新，无自动刷新
			}
			break;
		case 1:
			if(timer_query!=null){
				if(task_query!=null){
					task_query.cancel();
					}
				task_query = new TaskSend();
				timer_query.schedule(task_query, 60*1000, 60*1000);//1min之后，每隔1min刷新一次
			}
			break;
		case 2:
			if(timer_query!=null){
				if(task_query!=null){
					task_query.cancel();
				}
				task_query = new TaskSend();
				timer_query.schedule(task_query, 180*1000, 180*1000);//3min之后，每隔3min刷新一次
			}
			break;
		case 3:
			if(timer_query!=null){
				if(task_query!=null){
					task_query.cancel();
				}
				task_query = new TaskSend();
				timer_query.schedule(task_query, 300*1000, 300*1000);//5min之后，每隔5min刷新一次
			}
			break;
		case 4:
			if(timer_query!=null&&task_query!=null){
				task_query.cancel();//不自动刷新
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Cancels only the current query task. openTimer can restart polling later because it always
	 * creates a new TaskSend.
	 */
	public void closeTimer(){//暂停定时查询
		if(timer!=null&&task_query!=null){
			task_query.cancel();
		}
	}
	
	/**
	 * Runs on the timer_query thread and only posts what 1, so all work happens in handlerTimer on
	 * the main thread.
	 */
	class TaskSend extends TimerTask{

        @Override
        public void run() {
            handlerTimer.sendEmptyMessage(1);
        }
    }

	/**
	 * A cancelled Timer cannot accept new tasks, so the timer and its task are both replaced. Each
	 * call moves the first fire 10 s into the future. If no touch follows, handler_home fires then
	 * and every 20 s after that.
	 */
	private void resetTimer_home()//重置首页黄色变白色计时器
	{
		if (timer_home != null) 
		{
			timer_home.cancel();
			timer_home = null;
			task_home.cancel();
			task_home = null;
		}
		// A new Timer starts a new background thread, which is why the old one is cancelled above
		// before it is dropped.
		timer_home = new Timer();
		task_home = new TimerTask() {
			public void run() {
				handler_home.sendEmptyMessage(1);
			}
		};
		timer_home.schedule(task_home, 10 * 1000, 20 * 1000);
	}
	
	/**
	 * Replaces timer and task with a fetch task that uses the stored city code and name, but does
	 * not schedule it; refreshInfo and resetWeather each schedule it with their own delays. Unlike
	 * the task built in onCreate, this task does not refresh the city from CityInfo. The three raw
	 * responses are left in info_sk, info_city and info_pm and are parsed on the main thread by
	 * handler.
	 */
	private void resetTimer()//重置天气查询计时器
	{
		if (timer != null) 
		{
			timer.cancel();
			timer = null;
			task.cancel();
			task = null;
		}
		timer = new Timer();
		task = new TimerTask() {
			public void run() {
				info_sk = WeatherInfo.connServerForResult("http://www.weather.com.cn/data/sk/"+city_code_shang+".html");
		        info_city = WeatherInfo.connServerForResult("http://www.weather.com.cn/data/cityinfo/"+city_code_shang+".html");
		        info_pm = WeatherInfo.connServerForResult("http://www.pm25.in/api/querys/pm2_5.json?city="+city_name_shang+"&token=YOUR_PM25_TOKEN&stations=no");
		        handler.sendEmptyMessage(1);
			}
		};
	}
	
	/**
	 * Current weather-fetch task on timer; it is always replaced together with timer.
	 */
	TimerTask task;
	TimerTask task_home;
	
	/**
	 * Both handlers are built in the instance initializers near the end of the class.
	 */
	Handler handler;
	Handler handler_home;
	/**
	 * Country code of the current locale. CN selects the Chinese layout and live weather text; any
	 * other code selects the alternate layout and the fixed weather text in refreshInfo.
	 */
	public String language;
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);	
		language = getResources().getConfiguration().locale.getCountry();
		if(language.equalsIgnoreCase("CN"))
			setContentView(R.layout.maintabs);
		else
			setContentView(R.layout.maintabs_en);
		// The receiver is registered before the AirconditionOnCreat broadcast that ends onCreate,
		// so this activity also handles that broadcast.
		IntentFilter intentFilter = new IntentFilter();//注册监听者
		intentFilter.addAction("AirconditionUpdate_Broadcast_action");
		intentFilter.addAction("NicknameUpdate_Broadcast_action");
		intentFilter.addAction("AirconditionUnbind_Broadcast_action");
		intentFilter.addAction("TransmissionTimeOut_Broadcast_action");
		intentFilter.addAction("AirconditionConnect_Broadcast_action");
		intentFilter.addAction("AirconditionConnectBreak_Broadcast_action");
		intentFilter.addAction("Aircondition_CityChanged_Broadcast_action");
		intentFilter.addAction("Aircondition_WeatherChanged_Broadcast_action");
		intentFilter.addAction("AirconditionOnCreat_Broadcast_action");
		intentFilter.addAction("AirconditionSmart_Broadcast_action");
		intentFilter.addAction("AirconditionClose_RefreshTimer_action");
		intentFilter.addAction("Aircondition_Query_Broadcast_action");
		// The flags parameter exists only from API 33. RECEIVER_NOT_EXPORTED keeps broadcasts sent
		// by other apps out, and older releases take the two-argument form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(ubroadcast, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(ubroadcast, intentFilter);
		}
		preferences_refresh_time = getSharedPreferences("refresh_time", Context.MODE_PRIVATE);
		refresh_time = preferences_refresh_time.getInt("refresh_time", 1);
		editor_refresh_time = preferences_refresh_time.edit();
		// Polling starts before the views exist. This does not matter because the first post comes
		// at least one full period later.
		openTimer();
		initSounds();
		// findView must run before any code below that touches a view, and setAnimation before the
		// ring handlers use the loaded animations.
		findView();
		setAnimation();
		cd = new Command();
		// Converted once here so that the drag and refresh code can index by temperature step
		// without looking up resources.
		topHeight = new int[]{DimensChange(R.dimen.topHeight_1),DimensChange(R.dimen.topHeight_2),DimensChange(R.dimen.topHeight_3),
		                      DimensChange(R.dimen.topHeight_4),DimensChange(R.dimen.topHeight_5),DimensChange(R.dimen.topHeight_6),
		                      DimensChange(R.dimen.topHeight_7),DimensChange(R.dimen.topHeight_8),DimensChange(R.dimen.topHeight_9),
		                      DimensChange(R.dimen.topHeight_10),DimensChange(R.dimen.topHeight_11),DimensChange(R.dimen.topHeight_12),
		                      DimensChange(R.dimen.topHeight_13),DimensChange(R.dimen.topHeight_14),DimensChange(R.dimen.topHeight_15)};
		setLayoutParams();//调节界面最末5个按钮位置参数
		Intent intentSetting = new Intent();
		intentSetting.setClass(this, SettingActive.class);
		Intent intentChange = new Intent();
		intentChange.setClass(this, ChangeActive.class);
		Intent intentMore = new Intent();
		intentMore.setClass(this, More.class);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		final int screenWidth = dm.widthPixels;
		final int screenHeight = dm.heightPixels;
		// initWeather must run before refreshInfo and before the default for value below, because
		// both read the *_shang fields it loads.
		initWeather();//初始化默认读入的天气等信息
		refreshInfo();//天气等信息
		if(CityInfo.IsAuto){CityLocation.getInstance(getApplicationContext()).startLocation(5000);}//自动定位模式下，如果没有定位（或定位不成功），延时获取定位
		// First weather task. On each run it refreshes the city from CityInfo when automatic
		// location is on, then fetches. It runs every 2 s, starting after 1 s, until a parsed
		// result lets refreshInfo replace it with the slower task built by resetTimer.
		task = new TimerTask()//查询天气等信息
		{
		    public void run() 
		    {	
		        if (CityInfo.IsAuto) {
		            city_name_shang = CityInfo.CityName;
		            changeCityCode();
		            city_code_shang = CityInfo.CityCode;
		        }
		        info_sk = WeatherInfo.connServerForResult("http://www.weather.com.cn/data/sk/"+city_code_shang+".html");
		        info_city = WeatherInfo.connServerForResult("http://www.weather.com.cn/data/cityinfo/"+city_code_shang+".html");
		        info_pm = WeatherInfo.connServerForResult("http://www.pm25.in/api/querys/pm2_5.json?city="+city_name_shang+"&token=YOUR_PM25_TOKEN&stations=no");
		        handler.sendEmptyMessage(1);
		    }
		};
		timer.schedule(task, 1 * 1000, 2 * 1000);//1sec后，每2sec刷新一次
		task_home = new TimerTask() //特效灯黄变白
		{	
			public void run()
			{
				handler_home.sendEmptyMessage(1);
			}
		};
		// First run of the idle timer. After this, resetTimer_home reschedules it on every touch.
		timer_home.schedule(task_home, 10 * 1000, 20 * 1000);//10sec后，每20sec刷新一次
		// Must come before the centre icon and home mode icon are set, since both read the
		// button_gongneng it restores.
		initMode();//初始化按钮功能
		adjust_button_change.setBackgroundDrawable(gongneng_icons.getDrawable(button_gongneng));//功能模式图标
		setModeIcon();//首页模式图标
		preferences_value = getSharedPreferences("value", Context.MODE_PRIVATE);
		// Default when no progress is saved: the last target temperature mapped back to progress.
		// For example, 26 degrees gives (26-18)*10 = 80.
		value = preferences_value.getInt("value", (wendu_kongtiao_shang-18)*10);//默认设定温度
		editor_value = preferences_value.edit();
		// When the device has not reported a target, the saved progress is discarded and rebuilt
		// from wendu_kongtiao_shang. The bars then start exactly on a step boundary.
		if (Status.hssetdegree == 0) {//空调未返回设定温度时使用上次保存的温度
            value = (wendu_kongtiao_shang-18)*10;
        }
		setWenduji();//温度计显示 
		// v_bar gets a 1 by 1 pixel thumb. Only the five mode bars show a visible thumb, sized
		// from the thumb dimens.
		v_bar.setThumb(getNewDrawable(MainActivity.this, R.drawable.wenduzhishi_zhileng,1,1));
		v_bar_zhileng.setThumb(getNewDrawable(MainActivity.this, R.drawable.wenduzhishi_zhileng,
				DimensChange(R.dimen.thumb_width),DimensChange(R.dimen.thumb_height)));
		v_bar_zidong.setThumb(getNewDrawable(MainActivity.this, R.drawable.wenduzhishi_zidong,
				DimensChange(R.dimen.thumb_width),DimensChange(R.dimen.thumb_height)));
		v_bar_songfeng.setThumb(getNewDrawable(MainActivity.this, R.drawable.wenduzhishi_songfeng,
				DimensChange(R.dimen.thumb_width),DimensChange(R.dimen.thumb_height)));
		v_bar_chushi.setThumb(getNewDrawable(MainActivity.this, R.drawable.wenduzhishi_chushi,
				DimensChange(R.dimen.thumb_width),DimensChange(R.dimen.thumb_height)));
		v_bar_zhire.setThumb(getNewDrawable(MainActivity.this, R.drawable.wenduzhishi_zhire,
				DimensChange(R.dimen.thumb_width),DimensChange(R.dimen.thumb_height)));//进度滑块显示
		i_progress.setVisibility(View.GONE);//开始时隐藏
		// Progress 0 and the maximum each get their own thumb offset; any value in between keeps
		// the bars' current offset.
		if (value == 0) 
		{
			setThumbOffset(DimensChange(R.dimen.thumboffset_min));
		}
		if (value == v_bar_zhileng.getMax()) 
		{	
			setThumbOffset(DimensChange(R.dimen.thumboffset_max));//再次进入应用初始设置偏移量
		}
		v_bar_setProgress();//再次启动进入应用进度正确显示
		preferences_positon = getSharedPreferences("position", Context.MODE_PRIVATE);
		editor_position = preferences_positon.edit();
		// Left defaults to the zone for the device's reported fan speed, and a saved left takes
		// precedence when present. Right and bottom fall back to fixed dimens.
		l = preferences_positon.getInt("left", setL(getWindSpeed(Status.hsrunwindspeed)));//保存位置信息
		t = preferences_positon.getInt("top", DimensChange(R.dimen.ball_top));//默认右中位置
		r = preferences_positon.getInt("right", DimensChange(R.dimen.ball_right));
		b = preferences_positon.getInt("bottom", DimensChange(R.dimen.ball_bottom));
		// Top is always rebuilt from the temperature step, so any saved top is overridden. For
		// example, progress 80 gives step 8 and topHeight[8].
		t = topHeight[adjustValue(v_bar_zhileng.getProgress())];
		refreshWindSpeed(l);
		setWindIcon(windSpeed,button_gongneng);//开始界面时风速图标
		// Resting placement of the light: its bounds shifted by ball_x and ball_y.
		AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
				DimensChange(R.dimen.ball_width_normal), DimensChange(R.dimen.ball_height_normal),
				l + DimensChange(R.dimen.ball_x), t + DimensChange(R.dimen.ball_y));
		special.setLayoutParams(params);
		// Errors during tab setup are printed and swallowed, so the listeners below are still
		// attached.
		try 
		{
			TabWidget tabWidget = tabHost.getTabWidget();
			// setup with the local activity manager is required before adding tabs whose content
			// is an Intent.
			tabHost.setup(getLocalActivityManager());
			tabHost.addTab(tabHost.newTabSpec(getString(R.string.home)).setContent(R.id.L_home).setIndicator(getString(R.string.home), getResources().getDrawable(R.drawable.home_tab)));//用TabActivity导入TabHost和布局文件
			tabHost.addTab(tabHost.newTabSpec(getString(R.string.change)).setContent(intentChange).setIndicator(getString(R.string.change), getResources().getDrawable(R.drawable.change_tab)));
			tabHost.addTab(tabHost.newTabSpec(getString(R.string.settings)).setContent(intentSetting).setIndicator(getString(R.string.settings), getResources().getDrawable(R.drawable.settings_tab)));
			tabHost.addTab(tabHost.newTabSpec(getString(R.string.more)).setContent(intentMore).setIndicator(getString(R.string.more), getResources().getDrawable(R.drawable.more_tab)));//新建tab
			setUnvisible();
			specialLight();
			// The indicator views exist only after addTab, so they are fetched here to be restyled
			// by setTab.
			tabs0 = tabWidget.getChildAt(0);
			tabs1 = tabWidget.getChildAt(1);
			tabs2 = tabWidget.getChildAt(2);
			tabs3 = tabWidget.getChildAt(3);
			setTab();
			tabHost.setCurrentTab(0);
			// Replaces the first tab's default click handling. It selects the home tab itself,
			// then shows home or adjust by power state and restarts the idle timer.
			tabs0.setOnClickListener(new OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					tabHost.setCurrentTab(0);
					showPage();
					resetTimer_home();
				}
			});
			// Every tab change broadcasts AirconditionUpdate, which this activity's own receiver
			// also handles, then hides the adjust page and reapplies the tab images.
			tabHost.setOnTabChangedListener(new OnTabChangeListener()
			{
				@Override
				public void onTabChanged(String arg0) 
				{
					Intent it = new Intent();
					it.setAction("AirconditionUpdate_Broadcast_action");
					sendBroadcast(it);
					setUnvisible();
					setTab();
				}
			});
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			}
		onOff_home.setOnClickListener(new OnClickListener() //首页开关空调键传输状态
		{		
			@Override
			public void onClick(View v) 
			{
				// If power is reported on, the handler sends off and stays on home. Otherwise it
				// opens the adjust page and sends on. The button images change locally before any
				// reply arrives.
				if (Status.hspoweronoff == 1) 
				{
					cd.setHccommandtype(1);
					cd.setHcpoweronoff(0);
					cd.setHchigheffect(0);
					cd.setHcmute(0);
					cd.setHcsleep(0);
					if(CurrentDev.getInstance().getId() != null) cd.sendToDevice();
					onOff_home.setBackgroundDrawable(getResources().getDrawable(R.drawable.kaiguang_off));
				}
				else
				
				{
					resetTimer_home();
					L_home.setVisibility(View.GONE);
					L_adjust.setVisibility(View.VISIBLE);
					cd.setHccommandtype(1);
					cd.setHcpoweronoff(1);
					cd.setHchigheffect(0);
					cd.setHcmute(0);
					cd.setHcsleep(0);
					if(CurrentDev.getInstance().getId() != null) cd.sendToDevice();
					onOff_adjust.setBackgroundDrawable(getResources().getDrawable(R.drawable.kaiguang_on));
				}
			}
		});
		// Always returns to home and sends power off, whatever state the device last reported.
		onOff_adjust.setOnClickListener(new OnClickListener() //点击调节界面返回主界面并关空调键传输状态
		{		
			@Override
			public void onClick(View v) 
			{
				L_home.setVisibility(View.VISIBLE);
				L_adjust.setVisibility(View.GONE);
				cd.setHccommandtype(1);
				cd.setHcpoweronoff(0);
				cd.setHchigheffect(0);
				cd.setHcmute(0);
				cd.setHcsleep(0);
				if(CurrentDev.getInstance().getId() != null) cd.sendToDevice();
				onOff_home.setBackgroundDrawable(getResources().getDrawable(R.drawable.kaiguang_off));
			}
		});
		// Returns false so the touch continues to the adjust page's children. Any touch still
		// closes an open ring and restarts the idle countdown.
		L_adjust.setOnTouchListener(new OnTouchListener() 
		{
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				if (yuanpandi.getVisibility() == View.VISIBLE) //当功能模式选择时，点击调节界面盖住特效灯的其它位置，功能选择取消。
				{
					yuanpandi.setVisibility(View.GONE);
					setButtonGone();
				}
				resetTimer_home();
				return false;
			}
		});
		// Opens the adjust page only while power is on. Controls are disabled around showAdjust,
		// and its own listener disables them again for the length of the fade.
		L_home.setOnTouchListener(new OnTouchListener() //首页调节关
		{
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				setUnenable();
				if (Status.hspoweronoff == 1) 
				{
					showAdjust();
				}
				setEnable();
				return false;
			}
		});
		adjust_button_change.setOnClickListener(new OnClickListener() //调节界面功能模式选择关
		{
			public void onClick(View v) 
			{
				// disappear and show are assigned only together, in showAdjust and showHome, so
				// both are null until the first page switch. After that the ring reacts only once
				// both fades have ended.
				if ((disappear == null && show == null) || (disappear.hasEnded() && show.hasEnded())) 
				{
					resetTimer_home();
					if (yuanpandi.getVisibility() != View.VISIBLE) 
					{
						// All five buttons are first stacked on position 1; the selected one is
						// then hidden so it does not cover the centre icon.
						setBeginPosition();//设置5个功能按钮上限重合显示状态
						setButtonVisible();//设置5个按钮是否全部一起出现，在选择中范围背景出现时不动画
						// The centre disc turns from 270 to 360 degrees over 500 ms as it appears.
						Animation rotateAnimation = new RotateAnimation(270, 360);
						rotateAnimation.setDuration(500);
						yuanpandi.setVisibility(View.VISIBLE);
						yuanpandi.startAnimation(rotateAnimation);
						// The rate of 2 plays the clip at double speed, the fastest SoundPool
						// allows. Every play call in this class uses the same rate.
						soundPool.play(3, 1, 1, 0, 0, 2);//打开功能模式选择声音
						// Starts the fan-out for each unselected button by its position. The
						// listeners attached next clear each finished animation and apply the
						// resting layout params.
						setButtonAnimation();
						rotateAnimation_1.start();
						// rotateAnimation_n is shared by whichever button holds position n. Its
						// end therefore clears that position's button and then snaps every button
						// to its resting params.
						rotateAnimation_1.setAnimationListener(new AnimationListener() 
						{	
							@Override
							public void onAnimationStart(Animation animation) 
							{
								
							}
							
							@Override
							public void onAnimationRepeat(Animation animation)
							{
						
							}
							
							@Override
							public void onAnimationEnd(Animation animation)
							{
								clearAnim(1);
								setButtonPosition();
							}
						});
						rotateAnimation_2.start();
						rotateAnimation_2.setAnimationListener(new AnimationListener() 
						{
							@Override
							public void onAnimationStart(Animation animation)
							{
								
							}

							@Override
							public void onAnimationRepeat(Animation animation)
							{
								
							}
							
							@Override
							public void onAnimationEnd(Animation animation) 
							{
								clearAnim(2);
								setButtonPosition();
							}
						});
						rotateAnimation_3.start();
						rotateAnimation_3.setAnimationListener(new AnimationListener() 
						{
							@Override
							public void onAnimationStart(Animation animation)
							{
								
							}

							@Override
							public void onAnimationRepeat(Animation animation) 
							{
								
							}
							
							@Override
							public void onAnimationEnd(Animation animation) 
							{
								clearAnim(3);
								setButtonPosition();
							}
						});
						rotateAnimation_4.start();
						rotateAnimation_4.setAnimationListener(new AnimationListener() 
						{
							@Override
							public void onAnimationStart(Animation animation)
							{
								
							}
							
							@Override
							public void onAnimationRepeat(Animation animation)
							{
								
							}
							@Override
							public void onAnimationEnd(Animation animation) 
							{
								clearAnim(4);
								setButtonPosition();
								// Position 4's end also restarts the idle timer, so the 10 s
								// countdown starts only after the ring has fully opened.
								resetTimer_home();
							}
						});
						open = true;//打开标志
					} 
					else 
					{
						// Closing the ring only hides it. change keeps the positions, so the next
						// opening uses the same order.
						yuanpandi.setVisibility(View.GONE);
						setButtonGone();
						soundPool.play(1,1, 1, 0, 0, 2);//关闭功能模式选择声音
					}
				}
			}
		});
		// Selection sequence, shared by all five handlers: slide the tapped button to the centre
		// with move, which returns its old position as flag; mark it selected; repaint the mode
		// background and fan icon; then shift the other buttons to close the gap. For example,
		// tapping button 3 in {0,1,2,3,4} gives flag 3. Button 0 goes from 0 to 1, buttons 1 and 2
		// move up one, and button 4 stays, giving {1,2,3,0,4}.
		adjust_button_change_1.setOnClickListener(new OnClickListener()//调节界面功能模式1号圈选择
		{
			public void onClick(View v) 
			{
				if (open) 
				{
					open = false;
					resetTimer_home();
					soundPool.play(3, 1, 1, 0, 0, 2);//功能选择声音
					// move reads the old position, so it has to run before the entry is cleared.
					int flag = move(1, change[1]);
					change[1] = 0;
					changeBackground(1);
					button_gongneng = 1;
					refreshWindSpeed(l);
					setWindIcon(windSpeed,button_gongneng);
					// Arms the slide animations so the centre icon changes only after the tapped
					// button has finished sliding.
					listen();
					// Buttons below flag move up one, the previous selection at 0 returns to
					// position 1, and buttons above flag stay where they are.
					changeButtonAnimation(0, change[0], flag);
					changeButtonAnimation(2, change[2], flag);
					changeButtonAnimation(3, change[3], flag);
					changeButtonAnimation(4, change[4], flag);
					isSpecialMode = true;//首页变色
					
					// Only the mode and the three flags are set in this handler; other Command
					// fields are not touched here.
					cd.setHccommandtype(1);//设置命令类型为传输命令
					cd.setHcsetmode(4);//自动
					cd.setHchigheffect(0);
					cd.setHcmute(0);
					cd.setHcsleep(0);
					if(CurrentDev.getInstance().getId() != null) cd.sendToDevice();
				}
			}
		});
		adjust_button_change_2.setOnClickListener(new OnClickListener() 
		{
			public void onClick(View v) 
			{
				if (open) 
				{
					open = false;
					resetTimer_home();
					soundPool.play(3, 1, 1, 0, 0, 2);
					int flag = move(2, change[2]);
					change[2] = 0;
					changeBackground(2);
					button_gongneng = 2;
					refreshWindSpeed(l);
					setWindIcon(windSpeed,button_gongneng);
					listen();
					changeButtonAnimation(0, change[0], flag);
					changeButtonAnimation(1, change[1], flag);
					changeButtonAnimation(3, change[3], flag);
					changeButtonAnimation(4, change[4], flag);
					isSpecialMode = true;
					
					cd.setHccommandtype(1);//设置命令类型为传输命令
					cd.setHcsetmode(0);//送风
					cd.setHchigheffect(0);
					cd.setHcmute(0);
					cd.setHcsleep(0);
					if(CurrentDev.getInstance().getId() != null) cd.sendToDevice();
				}
			}
		});
		adjust_button_change_3.setOnClickListener(new OnClickListener() 
		{
			public void onClick(View v)
			{
				if (open)
				{
					open = false;
					resetTimer_home();
					soundPool.play(3, 1, 1, 0, 0, 2);
					int flag = move(3, change[3]);
					change[3] = 0;
					changeBackground(3);
					button_gongneng = 3;
					refreshWindSpeed(l);
					setWindIcon(windSpeed,button_gongneng);
					listen();
					changeButtonAnimation(0, change[0], flag);
					changeButtonAnimation(1, change[1], flag);
					changeButtonAnimation(2, change[2], flag);
					changeButtonAnimation(4, change[4], flag);
					isSpecialMode = true;
					
					cd.setHccommandtype(1);//设置命令类型为传输命令
					cd.setHcsetmode(3);//除湿
					cd.setHchigheffect(0);
					cd.setHcmute(0);
					cd.setHcsleep(0);
					if(CurrentDev.getInstance().getId() != null) cd.sendToDevice();
				}
			}
		});
		adjust_button_change_4.setOnClickListener(new OnClickListener() 
		{
			public void onClick(View v)
			{
				if (open)
				{
					open = false;
					resetTimer_home();
					soundPool.play(3, 1, 1, 0, 0, 2);
					int flag = move(4, change[4]);
					change[4] = 0;
					changeBackground(4);
					button_gongneng = 4;
					refreshWindSpeed(l);
					setWindIcon(windSpeed,button_gongneng);
					listen();
					changeButtonAnimation(0, change[0], flag);
					changeButtonAnimation(1, change[1], flag);
					changeButtonAnimation(2, change[2], flag);
					changeButtonAnimation(3, change[3], flag);
					isSpecialMode = true;
					
					cd.setHccommandtype(1);//设置命令类型为传输命令
					cd.setHcsetmode(1);//制热
					// The heating choice also sets 23 degrees and fan 0 in the same command; the
					// cooling handler below sets 26 degrees.
					cd.setHcsetdegree(23);
					cd.setHcsetwindspeed(0);
					cd.setHchigheffect(0);
					cd.setHcmute(0);
					cd.setHcsleep(0);
					if(CurrentDev.getInstance().getId() != null) cd.sendToDevice();
				}
			}
		});
		adjust_button_change_0.setOnClickListener(new OnClickListener() 
		{
			public void onClick(View v) 
			{
				if (open)
				{
					open = false;
					resetTimer_home();
					soundPool.play(3, 1, 1, 0, 0, 2);
					int flag = move(0, change[0]);
					change[0] = 0;
					changeBackground(0);
					button_gongneng = 0;
					refreshWindSpeed(l);
					setWindIcon(windSpeed,button_gongneng);
					listen();
					changeButtonAnimation(1, change[1], flag);
					changeButtonAnimation(2, change[2], flag);
					changeButtonAnimation(3, change[3], flag);
					changeButtonAnimation(4, change[4], flag);
					isSpecialMode = true;
					
					cd.setHccommandtype(1);//设置命令类型为传输命令
					cd.setHcsetdegree(26);
					cd.setHcsetwindspeed(0);
					cd.setHcsetmode(2);//制冷
					cd.setHchigheffect(0);
					cd.setHcmute(0);
					cd.setHcsleep(0);
					if(CurrentDev.getInstance().getId() != null) cd.sendToDevice();
				}
			}
		});
		// The five mode bars are stacked, and only the current mode's bar is visible. Each
		// listener stores the new progress in value and writes it to preferences at once, and
		// gives the thumb a separate offset at the maximum. The maximum is read from v_bar.
		v_bar_zhileng.setOnSeekBarChangeListener(new OnSeekBarChangeListener() //调节界面温度计
		{
			public void onProgressChanged(VerticalSeekBar vBar, int progress,boolean fromUser) 
			{
				if (progress == v_bar.getMax())
				{
					v_bar_zhileng.setThumbOffset(DimensChange(R.dimen.thumboffset_mid_max));
				}
				else
				{
					v_bar_zhileng.setThumbOffset(DimensChange(R.dimen.thumboffset_mid));//进度条在空闲状态时偏移量转换
				}
				value = progress;
				editor_value.putInt("value", value);
				editor_value.commit();
			}

			@Override
			public void onStartTrackingTouch(VerticalSeekBar vBar) 
			{
				
			}

			@Override
			public void onStopTrackingTouch(VerticalSeekBar vBar) 
			{
				// When tracking ends, the bar is set back to the stored value.
				v_bar_zhileng.setProgress(value);//进度条显示同步
			}
		});
		
		v_bar_zidong.setOnSeekBarChangeListener(new OnSeekBarChangeListener() 
		{
			public void onProgressChanged(VerticalSeekBar vBar, int progress,
					boolean fromUser) 
			{
				if (progress == v_bar.getMax()) 
				{
					v_bar_zidong.setThumbOffset(DimensChange(R.dimen.thumboffset_mid_max));
				} 
				else 
				{
					v_bar_zidong.setThumbOffset(DimensChange(R.dimen.thumboffset_mid));
				}
				value = progress;
				editor_value.putInt("value", value);
				editor_value.commit();
			}

			@Override
			public void onStartTrackingTouch(VerticalSeekBar vBar) 
			{

			}

			@Override
			public void onStopTrackingTouch(VerticalSeekBar vBar) 
			{
				v_bar_zidong.setProgress(value);
			}
		});
		
		v_bar_songfeng.setOnSeekBarChangeListener(new OnSeekBarChangeListener() 
		{
			public void onProgressChanged(VerticalSeekBar vBar, int progress,boolean fromUser) 
			{
				if (progress == v_bar.getMax())
				{
					v_bar_songfeng.setThumbOffset(DimensChange(R.dimen.thumboffset_mid_max));
				} 
				else 
				{
					v_bar_songfeng.setThumbOffset(DimensChange(R.dimen.thumboffset_mid));
				}
				value = progress;
				editor_value.putInt("value", value);
				editor_value.commit();
			}

			@Override
			public void onStartTrackingTouch(VerticalSeekBar vBar) 
			{

			}

			@Override
			public void onStopTrackingTouch(VerticalSeekBar vBar) 
			{
				v_bar_songfeng.setProgress(value);
			}
		});
		
		v_bar_chushi.setOnSeekBarChangeListener(new OnSeekBarChangeListener() 
		{
			public void onProgressChanged(VerticalSeekBar vBar, int progress,boolean fromUser) 
			{
				if (progress == v_bar.getMax())
				{
					v_bar_chushi.setThumbOffset(DimensChange(R.dimen.thumboffset_mid_max));
				} 
				else 
				{
					v_bar_chushi.setThumbOffset(DimensChange(R.dimen.thumboffset_mid));
				}
				value = progress;
				editor_value.putInt("value", value);
				editor_value.commit();
			}

			@Override
			public void onStartTrackingTouch(VerticalSeekBar vBar) 
			{

			}

			@Override
			public void onStopTrackingTouch(VerticalSeekBar vBar)
			{
				v_bar_chushi.setProgress(value);
			}
		});
		
		v_bar_zhire.setOnSeekBarChangeListener(new OnSeekBarChangeListener() 
		{
			public void onProgressChanged(VerticalSeekBar vBar, int progress,boolean fromUser) 
			{
				if (progress == v_bar.getMax())
				{
					v_bar_zhire.setThumbOffset(DimensChange(R.dimen.thumboffset_mid_max));
				} 
				else 
				{
					v_bar_zhire.setThumbOffset(DimensChange(R.dimen.thumboffset_mid));
				}
				value = progress;
				editor_value.putInt("value", value);
				editor_value.commit();
			}

			@Override
			public void onStartTrackingTouch(VerticalSeekBar vBar) 
			{

			}

			@Override
			public void onStopTrackingTouch(VerticalSeekBar vBar) 
			{
				v_bar_zhire.setProgress(value);
			}
		});//以上：盖住整个屏幕温度计移动及位置的显示
		// Drag handler for the light. DOWN enlarges it and shows the fan glow and temperature
		// badge. MOVE follows the finger and updates the fan zone and temperature step live. UP
		// snaps both to the nearest step, saves them and sends them. It returns true so the
		// gesture keeps coming here, except for a DOWN that arrives during a page fade.
		special.setOnTouchListener(new OnTouchListener() //整个屏幕特效灯
		{
			@SuppressWarnings("deprecation")
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				int dx, dy;
				int action = event.getAction();
				switch (action & MotionEvent.ACTION_MASK) 
				{
				case MotionEvent.ACTION_MOVE:
				
					// Moves by the delta in raw screen coordinates since the last event. These
					// coordinates do not shift when the view itself moves, so the offsets do not
					// feed back into each other.
					dx = (int) event.getRawX() - lastx;
					dy = (int) event.getRawY() - lasty;
					l = v.getLeft() + dx;
					b = v.getBottom() + dy;
					r = v.getRight() + dx;
					t = v.getTop() + dy;
					
					// Each edge is clamped while the view keeps its width or height, so dragging
					// past a side pins the light against that side.
					if (l<0) 
					{
						l = 0;
						r = l + v.getWidth();//当移到左右边界进行重置
					}
					if (t<0) 
					{
						t = 0;
						b = t + v.getHeight();
					}
					if (r>screenWidth) 
					{
						r = screenWidth;
						l = r - v.getWidth();
					}
					if (b>screenHeight) 
					{
						b = screenHeight;
						t = b - v.getHeight();
					}
					
					if (isAnimation) 
					{
						// The four fan labels track the light only between position_80 and
						// position_540. Outside that band only the glow is faded.
						if (l>DimensChange(R.dimen.position_80) && l<DimensChange(R.dimen.position_540)) //显示风速变化动画
						{	
							// guangsu1 narrows by half of, and shifts right by a quarter of, the
							// distance past position_80. For example, 40 px past it gives a beam
							// 20 px narrower drawn 10 px further right.
							AbsoluteLayout.LayoutParams params0_guangsu1 = new AbsoluteLayout.LayoutParams(//因风速名称显示位置而定
									DimensChange(R.dimen.guansu_width)-(l-DimensChange(R.dimen.position_80))/2, 
									screenHeight, 
									(DimensChange(R.dimen.position_80)+((l-DimensChange(R.dimen.position_80))/4)), 0);
							guangsu1.setLayoutParams(params0_guangsu1);
							// guangsu2, guangsu3 and guangsu4 use the absolute distance from their
							// own anchor, so each is widest with the light over its anchor and
							// narrower on either side; the _more dimens nudge guangsu2 and
							// guangsu3 sideways.
							AbsoluteLayout.LayoutParams params0_guangsu2 = new AbsoluteLayout.LayoutParams(
									DimensChange(R.dimen.guansu_width)-Math.abs(l-DimensChange(R.dimen.position_240))/2+DimensChange(R.dimen.position_240_more), 
									screenHeight, 
									(DimensChange(R.dimen.position_240)+Math.abs((l-DimensChange(R.dimen.position_240))/4)-DimensChange(R.dimen.position_240_more)), 0);//guangsu2中间，所以+-
							guangsu2.setLayoutParams(params0_guangsu2);
							AbsoluteLayout.LayoutParams params0_guangsu3 = new AbsoluteLayout.LayoutParams(
									DimensChange(R.dimen.guansu_width)-Math.abs((l-DimensChange(R.dimen.position_390)))/2, 
									screenHeight, 
									(DimensChange(R.dimen.position_390) +Math.abs((l-DimensChange(R.dimen.position_390)))/4+DimensChange(R.dimen.position_390_more)), 0);
							guangsu3.setLayoutParams(params0_guangsu3);
							AbsoluteLayout.LayoutParams params0_guangsu4 = new AbsoluteLayout.LayoutParams(
									DimensChange(R.dimen.guansu_width)-Math.abs((l-DimensChange(R.dimen.position_540)))/2, 
									screenHeight,
									(DimensChange(R.dimen.position_540) + Math.abs((l-DimensChange(R.dimen.position_540)))/4), 0);
							guangsu4.setLayoutParams(params0_guangsu4);
							// The comparisons are strict, so with l exactly on a zone boundary
							// none of the four labels remains visible.
							guangsu1.setVisibility(View.GONE);//初始风速名称隐藏
							guangsu2.setVisibility(View.GONE);
							guangsu3.setVisibility(View.GONE);
							guangsu4.setVisibility(View.GONE);
							if (l<DimensChange(R.dimen.speed_1_left)) //风速等级1动画
							{
								guangsu.getBackground().setAlpha(0);
								guangsu1.setVisibility(View.VISIBLE);
							}
							if (l>DimensChange(R.dimen.speed_1_left) && l<DimensChange(R.dimen.speed_2_left))
							{
								guangsu.getBackground().setAlpha(0);
								guangsu2.setVisibility(View.VISIBLE);
							}
							if (l>DimensChange(R.dimen.speed_2_left) & l<DimensChange(R.dimen.speed_3_left)) 
							{
								guangsu.getBackground().setAlpha(0);
								guangsu3.setVisibility(View.VISIBLE);
							}
							if (l>DimensChange(R.dimen.speed_3_left))
							{
								guangsu.getBackground().setAlpha(0);
								guangsu4.setVisibility(View.VISIBLE);
							}
						}
						else
						{
							guangsu.getBackground().setAlpha(0);
						}
					}
					
					// The light's vertical centre is mapped to progress 0 to 140, with higher
					// positions on screen giving larger values. The bars and the badge update only
					// when that value changes.
					int lastValue = v_bar_zhileng.getProgress();//温度对应不同功能模式的值
					if (lastValue != adjustHeight(DimensChange(R.dimen.v_bar_low), DimensChange(R.dimen.v_bar_high), 140, 
							(t+special.getHeight()/2))) 
					{
						int newValue = adjustHeight(DimensChange(R.dimen.v_bar_low), DimensChange(R.dimen.v_bar_high), 140, 
								(t+special.getHeight()/2));
						// 5, 15, 25 and so on are exactly the thresholds in adjustValue, so the
						// click marks a change of the shown temperature step whenever the new
						// value lands on one.
						if (newValue%5 == 0 && newValue%10!=0) //进度为5的奇数倍时播放声音
						{
							soundPool.play(3, 1, 1, 0, 0, 2);//拖动温度计声音
						}
						// All six bars are kept in step. v_bar's bottom and progress position the
						// badge.
						v_bar.setProgress(newValue);
						v_bar_zhileng.setProgress(newValue);
						v_bar_zidong.setProgress(newValue);
						v_bar_songfeng.setProgress(newValue);
						v_bar_chushi.setProgress(newValue);
						v_bar_zhire.setProgress(newValue);
						// The badge top is the bar bottom minus progress scaled by
						// progress_y1/140, plus 0.3 px per progress unit. At progress 70, for
						// example, it sits half of progress_y1 above the bottom, moved down 21 px.
						i_progress.layout(DimensChange(R.dimen.progress_x), v_bar.getBottom()-v_bar.getProgress()*DimensChange(R.dimen.progress_y1)/140+(int)(v_bar.getProgress()*0.3), 
								DimensChange(R.dimen.progress_x)+i_progress.getWidth(), v_bar.getBottom()-v_bar.getProgress()*DimensChange(R.dimen.progress_y1)/140+(int)(v_bar.getProgress()*0.3)+i_progress.getHeight());
						i_progress.setBackgroundDrawable(wentu_icons.getDrawable(adjustValue(newValue)));//进度条数字显示
					}
					
					
					// Saves the zone before recomputing it, so the icon update, sound and glow run
					// only when the zone actually changes.
					int temp_windspeed = windSpeed;
					refreshWindSpeed(l);
					if (windSpeed != temp_windspeed) 
					{
						setWindIcon(windSpeed,button_gongneng);
						soundPool.play(2, 1, 1, 0, 0, 2);//风速变化声音
						if (isYingZi) //风速变化动画
						{	
							AbsoluteLayout.LayoutParams params0_yingzi = new AbsoluteLayout.LayoutParams(
								DimensChange(R.dimen.guansu_width), screenHeight, 
								(setL(windSpeed)+DimensChange(R.dimen.guansu_x)-DimensChange(R.dimen.guansu_x_more)), 0);
							guangsu_yingzi.setLayoutParams(params0_yingzi);
							showGuangsuYingzi();
						}
					}
					
					// setLayoutParams keeps the enlarged light in place across later layout
					// passes, while the layout call below moves it on screen at once.
					AbsoluteLayout.LayoutParams params3 = new AbsoluteLayout.LayoutParams(
							DimensChange(R.dimen.ball_width_big), DimensChange(R.dimen.ball_height_big), l, t);
					v.setLayoutParams(params3);
					
					AbsoluteLayout.LayoutParams params4 = new AbsoluteLayout.LayoutParams(
							DimensChange(R.dimen.guansu_width), guangsu.getHeight(), l + DimensChange(R.dimen.guansu_left), 0);//设置发散光素大小
					guangsu.setLayoutParams(params4);
					
					AbsoluteLayout.LayoutParams params_u = new AbsoluteLayout.LayoutParams(
							DimensChange(R.dimen.progress_width),
				DimensChange(R.dimen.progress_height),
							DimensChange(R.dimen.progress_x),
							v_bar.getBottom()-v_bar.getProgress()*DimensChange(R.dimen.progress_y1)/140+(int)(v_bar.getProgress()*0.3));
					i_progress.setLayoutParams(params_u);
					
					v.layout(l, t, r, b);//位置更新
					guangsu.layout(l + DimensChange(R.dimen.guansu_left), 0, r - DimensChange(R.dimen.guansu_right), screenHeight);//发散光素
					
					// These become the reference for the next MOVE delta.
					lastx = (int) event.getRawX();
					lasty = (int) event.getRawY();
					
					v.invalidate();
					
					resetTimer_home();
					break;
				case MotionEvent.ACTION_DOWN:
					// While a page fade is running, the DOWN is not consumed here.
					if ((disappear == null && show == null) || (disappear.hasEnded() && show.hasEnded())) 
					{
						// Suspends broadcast-driven refreshes until ACTION_UP sets this back.
						isShow = false;
						
						lastx = (int) event.getRawX();
						lasty = (int) event.getRawY();
						// The glow is centred on the light's current left, adjusted by the guansu
						// offsets.
						AbsoluteLayout.LayoutParams params0 = new AbsoluteLayout.LayoutParams(
								DimensChange(R.dimen.guansu_width), screenHeight, l+DimensChange(R.dimen.guansu_x)-DimensChange(R.dimen.guansu_x_more), 0);
						guangsu.setVisibility(View.VISIBLE);
						guangsu.setLayoutParams(params0);
						
						if (isYingZi) 
						{
							guangsu_yingzi.setVisibility(View.VISIBLE);
							guangsu_yingzi.setLayoutParams(params0);
							showGuangsuYingzi();
						}
						
						if (isAnimation) //点下风速初始化
						{
							guangsu.getBackground().setAlpha(0);
							// Shows the label for the device fan value; this mapping is the
							// inverse of the one refreshWindSpeed uses.
							switch (wind_value) 
							{
							case 0:
								guangsu1.setVisibility(View.VISIBLE);
								break;
							case 1:
								guangsu4.setVisibility(View.VISIBLE);
								break;
							case 2:
								guangsu2.setVisibility(View.VISIBLE);
								break;
							case 3:
								guangsu3.setVisibility(View.VISIBLE);
								break;
							default:
								break;
							}
						}
						
						// At the maximum the thumb uses the touch offset; any other value uses the
						// middle offset.
						if (value == v_bar.getMax()) 
						{
							setThumbOffset(DimensChange(R.dimen.thumboffset_touch_max));
						} 
						else 
						{
							setThumbOffset(DimensChange(R.dimen.thumboffset_mid));
						}
						
						i_progress.setVisibility(View.VISIBLE);
						AbsoluteLayout.LayoutParams params_d = new AbsoluteLayout.LayoutParams(
								DimensChange(R.dimen.progress_width),
								DimensChange(R.dimen.progress_height),
								DimensChange(R.dimen.progress_x),
								v_bar.getBottom()-v_bar.getProgress()*DimensChange(R.dimen.progress_y1)/140+(int)(v_bar.getProgress()*0.3));
						i_progress.setLayoutParams(params_d);
						i_progress.setBackgroundDrawable(wentu_icons.getDrawable(adjustValue(value)));
						
						// The enlarged light shifts by -ball_x plus ball_x_add horizontally and by
						// -ball_y vertically from l and t.
						AbsoluteLayout.LayoutParams params1 = new AbsoluteLayout.LayoutParams(
								DimensChange(R.dimen.ball_width_big), DimensChange(R.dimen.ball_height_big), 
								l - DimensChange(R.dimen.ball_x)+DimensChange(R.dimen.ball_x_add), t - DimensChange(R.dimen.ball_y));
						v.setLayoutParams(params1);//手指移动到中心位置(选中则相反)
						
						
						resetTimer_home();
					}else{
						return false;
					}
					break;
				case MotionEvent.ACTION_UP:
					if (isAnimation) //各风速名称隐藏
					{	
						guangsu1.setVisibility(View.GONE);
						guangsu2.setVisibility(View.GONE);
						guangsu3.setVisibility(View.GONE);
						guangsu4.setVisibility(View.GONE);
					}
					// Near the left or top edge the light is pushed to position_60. r and b are
					// increased by position_60 rather than recomputed from the size.
					if (l<DimensChange(R.dimen.position_80)) //位置重置
					{
						l = DimensChange(R.dimen.position_60);
						r = r + DimensChange(R.dimen.position_60);
						v.layout(l, t, r, b);//位置更新
					}
					if (t<DimensChange(R.dimen.position_60)) 
					{
						t = DimensChange(R.dimen.position_60);
						b = b + DimensChange(R.dimen.position_60);
						v.layout(l, t, r, b);
					}
					
					// l is still the released drag position, so the zone chosen is where the
					// finger let go.
					refreshWindSpeed(l);//温度功能不同功能模式的值最终确定
					setWindIcon(windSpeed,button_gongneng);
					// Snaps the left edge to the resting coordinate of that zone.
					l = setL(windSpeed);//位置具体化且四舍五入到对应风速的位置
					// The saved target temperature also becomes the default progress on the next
					// launch.
					wendu_value.setText(""+(adjustValue(value)+18));
					editor_wendu_kongtiao_shang.putInt("wendu_kongtiao_shang",(adjustValue(value)+18));
					editor_wendu_kongtiao_shang.commit();
					t = topHeight[adjustValue(v_bar_zhileng.getProgress())];
					// Progress snaps to the step's multiple of 10; for example, 47 becomes step 5
					// and progress 50.
					v_bar_setProgress(adjustValue(v_bar_zhileng.getProgress())*10);
					
				    i_progress.layout(DimensChange(R.dimen.progress_x), 
				    		v_bar.getBottom()-v_bar.getProgress()*DimensChange(R.dimen.progress_y1)/140+(int)(v_bar.getProgress()*0.3), 
				    		DimensChange(R.dimen.progress_x)+i_progress.getWidth(), 
				    		v_bar.getBottom()-v_bar.getProgress()*DimensChange(R.dimen.progress_y1)/140+(int)(v_bar.getProgress()*0.3)+i_progress.getHeight());
					
					// The saved left is the snapped zone position, while right and bottom are the
					// values from the drag.
					storePostion();
					AbsoluteLayout.LayoutParams params2 = new AbsoluteLayout.LayoutParams(
							DimensChange(R.dimen.ball_width_normal), DimensChange(R.dimen.ball_height_normal), 
							l + DimensChange(R.dimen.ball_x)+DimensChange(R.dimen.ball_x_more), t);
					v.setLayoutParams(params2);
					
					guangsu.setVisibility(View.GONE);
					if (isYingZi) 
					{	
						disapperaGuangsuYingzi();
						guangsu_yingzi.setVisibility(View.GONE);
					}
					
					i_progress.setVisibility(View.GONE);

					cd.setHccommandtype(1);//设置命令类型为传输命令
					// The fan field is written only when it differs from the speed the device last
					// reported.
					if (Status.hsrunwindspeed != wind_value) 
					{
						cd.setHcsetwindspeed(wind_value);
						cd.setHcmute(0);
						cd.setHcsleep(0);
					}
					
					// wind_value 1 is the rightmost zone (windSpeed 3). Both high-effect cases
					// also set the power flag to 1; any other combination clears high effect.
					if (wind_value == 1  && (adjustValue(value)+18) == 32 && button_gongneng == 4) //制热32度且最大风速时进入高效模式
					{
						cd.setHchigheffect(1);
						cd.setHcpoweronoff(1);
						Toast.makeText(MainActivity.this, getResources().getString(R.string.enter_sure), Toast.LENGTH_SHORT).show();
					}
					else if((wind_value == 1  && (adjustValue(value)+18) == 18 && button_gongneng == 0))
					{
						cd.setHchigheffect(1);
						cd.setHcpoweronoff(1);
						Toast.makeText(MainActivity.this, getResources().getString(R.string.enter_suleng), Toast.LENGTH_SHORT).show();
					}
					else 
					{
						cd.setHchigheffect(0);
					}
					// The target temperature is always included, as step plus 18, from 18 to 32.
					cd.setHcsetdegree(adjustValue(value)+18);
					
					// Lets the next plain update broadcast redraw the page from the device's
					// reply.
					isSpecialMode = true;
					if(CurrentDev.getInstance().getId() != null) cd.sendToDevice();
					isShow = true;
					
					resetTimer_home();
					break;
				}
				return true;
			}
		});
		
		// Sent last, once the receiver and all views are ready. UpdateBroadcast treats it like a
		// status update and runs showNewPage.
		Intent it = new Intent();
		it.setAction("AirconditionOnCreat_Broadcast_action");
		sendBroadcast(it);
    }
	
	/**
	 * Raw pointer position from the last DOWN or MOVE on the light.
	 */
	private int lastx, lasty;
	private View tabs0;
	private View tabs1;
	private View tabs2;
	private View tabs3;
	
	/**
	 * The mode is stored before teardown. System.exit then ends the whole process, so static state
	 * such as Status and tabHost starts fresh on the next launch.
	 */
	@Override
	protected void onDestroy()//程序结束时回收图形内存
	{
		super.onDestroy();
		
		storeMode();
		
		unregisterReceiver(ubroadcast);
		soundPool.release();
		
		if (timer_home != null) 
		{
			timer_home.cancel();
			timer_home = null;
			task_home.cancel();
			task_home = null;
		}
		if (timer != null)
		{
			timer.cancel();
			timer = null;
			task.cancel();
			task = null;
		}
		// Only the adjust page's view tree is unbound.
		unbindDrawables(findViewById(R.id.L_adjust));
		System.gc();
		System.exit(0);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
	}
	
	/**
	 * The lookups depend on the layout chosen in onCreate, so both maintabs variants need every id
	 * used here; a missing id leaves its field null.
	 */
	private void findView()//初始化控件
	{
		tabHost = (TabHost) findViewById(android.R.id.tabhost);//id.tabhost 通过系统方式获取
		
		L_adjust = (LinearLayout) findViewById(R.id.L_adjust);
		L_home = (LinearLayout) findViewById(R.id.L_home);
		L_settings = (LinearLayout) findViewById(R.id.L_settings);
		L_change = (LinearLayout) findViewById(R.id.L_change);
		L_more = (LinearLayout) findViewById(R.id.L_more);
		L_kongtiao = (LinearLayout) findViewById(R.id.kongtiao);
		L_weather = (LinearLayout) findViewById(R.id.weather);
		v_bar = (VerticalSeekBar) findViewById(R.id.v_bar);
		v_bar_zhileng = (VerticalSeekBar) findViewById(R.id.v_bar_zhileng);
		v_bar_zidong = (VerticalSeekBar) findViewById(R.id.v_bar_zidong);
		v_bar_songfeng = (VerticalSeekBar) findViewById(R.id.v_bar_songfeng);
		v_bar_chushi = (VerticalSeekBar) findViewById(R.id.v_bar_chushi);
		v_bar_zhire = (VerticalSeekBar) findViewById(R.id.v_bar_zhire);
		wendu_value = (TextView) findViewById(R.id.wendu_value);
		didian = (TextView) findViewById(R.id.didian);
		tianqi_wendu_t = (TextView) findViewById(R.id.tianqi_wendu_t);
		tianqi_fengxiang_value = (TextView) findViewById(R.id.tianqi_fengxiang_value);
		tianqi_shidu_value = (TextView) findViewById(R.id.tianqi_shidu_value);
		tianqi_wendu_value = (TextView) findViewById(R.id.tianqi_wendu_value);
		tianqi_pm_value2 = (TextView) findViewById(R.id.tianqi_pm_value2);
		shineiwendu_value = (TextView) findViewById(R.id.shineiwendu_value);
		pm_dengji_value = (TextView) findViewById(R.id.pm_dengji_value);
		special = (ImageView) findViewById(R.id.special);
		i_progress = (ImageView) findViewById(R.id.i_progress);
		guangsu = (ImageView) findViewById(R.id.guangsu);
		adjust_button_all = (ImageView) findViewById(R.id.adjust_button_all);
		adjust_button_zidong = (ImageView) findViewById(R.id.adjust_button_zidong);
		adjust_button_fengsu_xiao = (ImageView) findViewById(R.id.adjust_button_fengsu_xiao);
		adjust_button_fengsu_zhong = (ImageView) findViewById(R.id.adjust_button_fengsu_zhong);
		adjust_button_fengsu_da = (ImageView) findViewById(R.id.adjust_button_fengsu_da);
		yuanpandi = (ImageView) findViewById(R.id.yuanpandi);
		adjust_button_change = (ImageView) findViewById(R.id.adjust_button_change);
		adjust_button_change_1 = (ImageView) findViewById(R.id.adjust_button_change_1);
		adjust_button_change_2 = (ImageView) findViewById(R.id.adjust_button_change_2);
		adjust_button_change_3 = (ImageView) findViewById(R.id.adjust_button_change_3);
		adjust_button_change_4 = (ImageView) findViewById(R.id.adjust_button_change_4);
		adjust_button_change_0 = (ImageView) findViewById(R.id.adjust_button_change_0);
		tianqi_qihou = (ImageView) findViewById(R.id.tianqi_qihou);
		home_moshi = (ImageView) findViewById(R.id.home_moshi);
		home_fengsu = (ImageView) findViewById(R.id.home_fengsu);
		home_naozhong = (ImageView) findViewById(R.id.home_naozhong);
		guangsu_yingzi = (ImageView) findViewById(R.id.guangsu_yingzi);
		adjust_top_ba = (LinearLayout) findViewById(R.id.L_biankuang);
		onOff_home = (Button) findViewById(R.id.on_off_home);
		onOff_adjust = (Button) findViewById(R.id.on_off_adjust);
		// Drawable arrays indexed by temperature step and by mode index respectively.
		wentu_icons = getResources().obtainTypedArray(R.array.wendu_picture);
		gongneng_icons = getResources().obtainTypedArray(R.array.gongneng_picture);
		background = getApplication().getResources().obtainTypedArray(R.array.background);
		fengsu_line = (ImageView) findViewById(R.id.fengsu_line1);
		// isAnimation starts true and is not reassigned, so the four fan label views are looked
		// up.
		if (isAnimation) //光素动画
		{	
			guangsu1 = (ImageView) findViewById(R.id.guangsu1);
			guangsu2 = (ImageView) findViewById(R.id.guangsu2);
			guangsu3 = (ImageView) findViewById(R.id.guangsu3);
			guangsu4 = (ImageView) findViewById(R.id.guangsu4);

		}
	}

	private void setUnvisible() //调节关
	{
		L_adjust.setVisibility(View.GONE);
	}
	
	/**
	 * Loaded once. The same instances are started and given new listeners on every ring
	 * interaction.
	 */
	private void setAnimation() //功能模式选择5个按键位置动画
	{
		rotateAnimation_1 = AnimationUtils.loadAnimation(this, anim[0]);
		rotateAnimation_2 = AnimationUtils.loadAnimation(this, anim[1]);
		rotateAnimation_3 = AnimationUtils.loadAnimation(this, anim[2]);
		rotateAnimation_4 = AnimationUtils.loadAnimation(this, anim[3]);
		pingyi_one = AnimationUtils.loadAnimation(this, R.anim.pingyi_one);
		pingyi_two = AnimationUtils.loadAnimation(this, R.anim.pingyi_two);
		pingyi_three = AnimationUtils.loadAnimation(this, R.anim.pingyi_three);
		pingyi_four = AnimationUtils.loadAnimation(this, R.anim.pingyi_four);
		zero_one = AnimationUtils.loadAnimation(this, R.anim.zero_one);
		one_two = AnimationUtils.loadAnimation(this, R.anim.one_two);
		two_three = AnimationUtils.loadAnimation(this, R.anim.two_three);
		three_four = AnimationUtils.loadAnimation(this, R.anim.three_four);
	}
	
	/**
	 * Returns the index of the selected button, or 5 when no entry is 0.
	 */
	private int changeUnvisible() //中心按钮消隐
	{
		int i = 0;
		for (i = 0; i < change.length; i++) 
		{
			if (change[i] == 0) 
			{
				break;
			}
		}
		return i;
	}
	
	/**
	 * All five are shown, and then the selected one is hidden, since the centre icon already shows
	 * that mode.
	 */
	private void setButtonVisible() 
	{
		adjust_button_change_0.setVisibility(View.VISIBLE);
		adjust_button_change_1.setVisibility(View.VISIBLE);
		adjust_button_change_2.setVisibility(View.VISIBLE);
		adjust_button_change_3.setVisibility(View.VISIBLE);
		adjust_button_change_4.setVisibility(View.VISIBLE);
		switch (changeUnvisible()) 
		{
		case 0:
			adjust_button_change_0.setVisibility(View.GONE);
			break;
		case 1:
			adjust_button_change_1.setVisibility(View.GONE);
			break;
		case 2:
			adjust_button_change_2.setVisibility(View.GONE);
			break;
		case 3:
			adjust_button_change_3.setVisibility(View.GONE);
			break;
		case 4:
			adjust_button_change_4.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
	
	private void setButtonGone() 
	{
		adjust_button_change_0.setVisibility(View.GONE);
		adjust_button_change_1.setVisibility(View.GONE);
		adjust_button_change_2.setVisibility(View.GONE);
		adjust_button_change_3.setVisibility(View.GONE);
		adjust_button_change_4.setVisibility(View.GONE);
	}
	
	/**
	 * Resting params for ring positions 1 to 4. The centre position 0 has none, so
	 * setButtonPosition parks a selected button on params_change_1 and hides it.
	 */
	private void setLayoutParams() //最终功能模式选择5个位置动画
	{
		params_change_1 = new AbsoluteLayout.LayoutParams(
				DimensChange(R.dimen.button_width), DimensChange(R.dimen.button_height), 
				DimensChange(R.dimen.button_x1), DimensChange(R.dimen.button_y1));
		params_change_2 = new AbsoluteLayout.LayoutParams(
				DimensChange(R.dimen.button_width), DimensChange(R.dimen.button_height),
				DimensChange(R.dimen.button_x2), DimensChange(R.dimen.button_y2));
		params_change_3 = new AbsoluteLayout.LayoutParams(
				DimensChange(R.dimen.button_width), DimensChange(R.dimen.button_height),
				DimensChange(R.dimen.button_x3), DimensChange(R.dimen.button_y3));
		params_change_4 = new AbsoluteLayout.LayoutParams(
				DimensChange(R.dimen.button_width), DimensChange(R.dimen.button_height), 
				DimensChange(R.dimen.button_x4), DimensChange(R.dimen.button_y4));
	}
	
	/**
	 * Finds which button currently holds ring position flag and clears its animation. With no
	 * match, i ends at 5 and nothing is cleared.
	 */
	private void clearAnim(int flag) //功能模式按钮动画结束后清除
	{
		int i = 0;
		for (i = 0; i < change.length; i++) 
		{
			if (change[i] == flag) 
			{
				break;
			}
		}
		switch (i) 
		{
		case 0:
			adjust_button_change_0.clearAnimation();
			break;
		case 1:
			adjust_button_change_1.clearAnimation();
			break;
		case 2:
			adjust_button_change_2.clearAnimation();
			break;
		case 3:
			adjust_button_change_3.clearAnimation();
			break;
		case 4:
			adjust_button_change_4.clearAnimation();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Stacking every button on position 1 lets the fan-out animations spread them from one spot.
	 */
	private void setBeginPosition() 
	{
		adjust_button_change_0.setLayoutParams(params_change_1);
		adjust_button_change_1.setLayoutParams(params_change_1);
		adjust_button_change_2.setLayoutParams(params_change_1);
		adjust_button_change_3.setLayoutParams(params_change_1);
		adjust_button_change_4.setLayoutParams(params_change_1);
	}
	
	/**
	 * Position n plays rotateAnimation_n. The selected button at 0 matches no case and stays
	 * still.
	 */
	private void setButtonAnimation() 
	{
		switch (change[1]) 
		{
		case 1:
			adjust_button_change_1.startAnimation(rotateAnimation_1);
			break;
		case 2:
			adjust_button_change_1.startAnimation(rotateAnimation_2);
			break;
		case 3:
			adjust_button_change_1.startAnimation(rotateAnimation_3);
			break;
		case 4:
			adjust_button_change_1.startAnimation(rotateAnimation_4);
			break;
		default:
			break;
		}
		switch (change[2]) 
		{
		case 1:
			adjust_button_change_2.startAnimation(rotateAnimation_1);
			break;
		case 2:
			adjust_button_change_2.startAnimation(rotateAnimation_2);
			break;
		case 3:
			adjust_button_change_2.startAnimation(rotateAnimation_3);
			break;
		case 4:
			adjust_button_change_2.startAnimation(rotateAnimation_4);
			break;
		default:
			break;
		}
		switch (change[3]) 
		{
		case 1:
			adjust_button_change_3.startAnimation(rotateAnimation_1);
			break;
		case 2:
			adjust_button_change_3.startAnimation(rotateAnimation_2);
			break;
		case 3:
			adjust_button_change_3.startAnimation(rotateAnimation_3);
			break;
		case 4:
			adjust_button_change_3.startAnimation(rotateAnimation_4);
			break;
		default:
			break;
		}
		switch (change[4]) 
		{
		case 1:
			adjust_button_change_4.startAnimation(rotateAnimation_1);
			break;
		case 2:
			adjust_button_change_4.startAnimation(rotateAnimation_2);
			break;
		case 3:
			adjust_button_change_4.startAnimation(rotateAnimation_3);
			break;
		case 4:
			adjust_button_change_4.startAnimation(rotateAnimation_4);
			break;
		default:
			break;
		}
		switch (change[0]) 
		{
		case 1:
			adjust_button_change_0.startAnimation(rotateAnimation_1);
			break;
		case 2:
			adjust_button_change_0.startAnimation(rotateAnimation_2);
			break;
		case 3:
			adjust_button_change_0.startAnimation(rotateAnimation_3);
			break;
		case 4:
			adjust_button_change_0.startAnimation(rotateAnimation_4);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Arms the four shift animations used by changeButtonAnimation. setAnimationListener replaces
	 * any earlier listener, so repeated calls leave one listener per animation. zero_one, which
	 * the previous selection plays, also does the bookkeeping. On start it redraws the light and
	 * thermometer for the new mode and locks the controls; on end it shows the mode toast once,
	 * closes the ring and unlocks.
	 */
	private void rotateListen() //填充5个按钮动画结束后到最终功能模式选择位置变化
	{
		zero_one.start();//开始播放动画
		zero_one.setAnimationListener(new AnimationListener() 
		{	
			@Override
			public void onAnimationStart(Animation animation)
			{
				// change already holds the new selection here, so the light and the visible bar
				// switch to the new mode as the animation begins.
				specialLight();
				setWenduji();
				open = false;
				toastshow = true;
				setUnenable();
			}
			
			@Override
			public void onAnimationRepeat(Animation animation)
			{
				open = false;
			}
			
			@Override
			public void onAnimationEnd(Animation animation) 
			{	
				// Guarded because the shared listener can run more than once per selection.
				if (toastshow) 
				{	
					showToast();//中心显示功能模式
					toastshow = false;
				}
				clearAnim(1);
				setButtonPosition();
				open = true;
				setButtonGone();
				yuanpandi.setVisibility(View.GONE);
				soundPool.play(1, 1, 1, 0, 0, 2);//完成功能选择声音
				setEnable();
			}
		});
	
		one_two.start();//开始播放动画
		one_two.setAnimationListener(new AnimationListener() 
		{
			@Override
			public void onAnimationStart(Animation animation) 
			{
				open = false;
			}
			
			@Override
			public void onAnimationEnd(Animation animation)
			{
				clearAnim(2);
				setButtonPosition();
				open = true;
				setButtonGone();
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) 
			{
				open = false;
			}
		});
		
		two_three.start();
		two_three.setAnimationListener(new AnimationListener() 
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
				open = false;
			}
			
			@Override
			public void onAnimationRepeat(Animation animation)
			{
				open = false;
			}
			
			@Override
			public void onAnimationEnd(Animation animation) 
			{
				clearAnim(3);
				setButtonPosition();
				open = true;
				setButtonGone();
			}
		});
		
		three_four.start();
		three_four.setAnimationListener(new AnimationListener() 
		{
			@Override
			public void onAnimationStart(Animation animation) 
			{
				open = false;
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) 
			{
				open = false;
			}
			
			@Override
			public void onAnimationEnd(Animation animation) 
			{
				clearAnim(4);
				setButtonPosition();
				open = true;
				setButtonGone();
			}
		});
	}
	
	/**
	 * Shifts one button after a selection whose tapped button came from position flag. A button at
	 * 0, the previous mode, moves to 1. A button at 1, 2 or 3 moves up one only if flag is higher.
	 * A button at 4 never moves, since flag is at most 4. change is updated before the animation
	 * starts, so the end listeners position buttons by their new slots.
	 */
	private void changeButtonAnimation(int button,int state,int flag) //5个按钮位置填充
	{
		switch (button) 
		{
		case 0:
			switch (state) 
			{
			case 0:
				change[0] = 1;
				adjust_button_change_0.setVisibility(View.VISIBLE);
				adjust_button_change_0.startAnimation(zero_one);
				break;
			case 1:
				if (flag > 1) 
				{
					change[0] = 2;
					adjust_button_change_0.startAnimation(one_two);
				}
				break;
			case 2:
				if (flag > 2) 
				{
					change[0] = 3;
					adjust_button_change_0.startAnimation(two_three);
				}
				break;
			case 3:
				if (flag > 3) 
				{
					change[0] = 4;
					adjust_button_change_0.startAnimation(three_four);
				}
				break;
			default:
				break;
			}
			break;
		case 1:
			switch (state) 
			{
			case 0:
				change[1] = 1;
				adjust_button_change_1.setVisibility(View.VISIBLE);
				adjust_button_change_1.startAnimation(zero_one);
				break;
			case 1:
				if (flag > 1) 
				{
					change[1] = 2;
					adjust_button_change_1.startAnimation(one_two);
				}
				break;
			case 2:
				if (flag > 2) 
				{
					change[1] = 3;
					adjust_button_change_1.startAnimation(two_three);
				}
				break;
			case 3:
				if (flag > 3) 
				{
					change[1] = 4;
					adjust_button_change_1.startAnimation(three_four);
				}
				break;
			default:
				break;
			}
			break;
		case 2:
			switch (state)
			{
			case 0:
				change[2] = 1;
				adjust_button_change_2.setVisibility(View.VISIBLE);
				adjust_button_change_2.startAnimation(zero_one);
				break;
			case 1:
				if (flag > 1) 
				{
					change[2] = 2;
					adjust_button_change_2.startAnimation(one_two);
				}
				break;
			case 2:
				if (flag > 2) 
				{
					change[2] = 3;
					adjust_button_change_2.startAnimation(two_three);
				}
				break;
			case 3:
				if (flag > 3) 
				{
					change[2] = 4;
					adjust_button_change_2.startAnimation(three_four);
				}
				break;
			default:
				break;
			}
			break;
		case 3:
			switch (state) 
			{
			case 0:
				change[3] = 1;
				adjust_button_change_3.setVisibility(View.VISIBLE);
				adjust_button_change_3.startAnimation(zero_one);
				break;
			case 1:
				if (flag > 1) 
				{
					change[3] = 2;
					adjust_button_change_3.startAnimation(one_two);
				}
				break;
			case 2:
				if (flag > 2) 
				{
					change[3] = 3;
					adjust_button_change_3.startAnimation(two_three);
				}
				break;
			case 3:
				if (flag > 3) 
				{
					change[3] = 4;
					adjust_button_change_3.startAnimation(three_four);
				}
				break;
			default:
				break;
			}
			break;
		case 4:
			switch (state) 
			{
			case 0:
				change[4] = 1;
				adjust_button_change_4.setVisibility(View.VISIBLE);
				adjust_button_change_4.startAnimation(zero_one);
				break;
			case 1:
				if (flag > 1) 
				{
					change[4] = 2;
					adjust_button_change_4.startAnimation(one_two);
				}
				break;
			case 2:
				if (flag > 2) 
				{
					change[4] = 3;
					adjust_button_change_4.startAnimation(two_three);
				}
				break;
			case 3:
				if (flag > 3) 
				{
					change[4] = 4;
					adjust_button_change_4.startAnimation(three_four);
				}
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
		// Runs on every call, so one selection re-arms the listeners four times.
		rotateListen();
	}
	
	/**
	 * Plays the slide that matches the tapped button's old position and returns that position, or
	 * 0 if it lies outside 1 to 4. setButtonPosition here still sees the old change values,
	 * because the caller clears the entry afterwards.
	 */
	private int move(int button,int state) // 5个按钮移动
	{
		int flag = 0;
		switch (button) 
		{
		case 0:
			switch (state) 
			{
			case 1:
				adjust_button_change_0.startAnimation(pingyi_one);
				flag = 1;
				break;
			case 2:
				adjust_button_change_0.startAnimation(pingyi_two);
				flag = 2;
				break;
			case 3:
				adjust_button_change_0.startAnimation(pingyi_three);
				flag = 3;
				break;
			case 4:
				adjust_button_change_0.startAnimation(pingyi_four);
				flag = 4;
				break;
			default:
				break;
			}
			break;
		case 1:
			switch (state) 
			{
			case 1:
				adjust_button_change_1.startAnimation(pingyi_one);
				flag = 1;
				break;
			case 2:
				adjust_button_change_1.startAnimation(pingyi_two);
				flag = 2;
				break;
			case 3:
				adjust_button_change_1.startAnimation(pingyi_three);
				flag = 3;
				break;
			case 4:
				adjust_button_change_1.startAnimation(pingyi_four);
				flag = 4;
				break;
			default:
				break;
			}
			break;
		case 2:
			switch (state) 
			{
			case 1:
				adjust_button_change_2.startAnimation(pingyi_one);
				flag = 1;
				break;
			case 2:
				adjust_button_change_2.startAnimation(pingyi_two);
				flag = 2;
				break;
			case 3:
				adjust_button_change_2.startAnimation(pingyi_three);
				flag = 3;
				break;
			case 4:
				adjust_button_change_2.startAnimation(pingyi_four);
				flag = 4;
				break;
			default:
				break;
			}
			break;
		case 3:
			switch (state) 
			{
			case 1:
				adjust_button_change_3.startAnimation(pingyi_one);
				flag = 1;
				break;
			case 2:
				adjust_button_change_3.startAnimation(pingyi_two);
				flag = 2;
				break;
			case 3:
				adjust_button_change_3.startAnimation(pingyi_three);
				flag = 3;
				break;
			case 4:
				adjust_button_change_3.startAnimation(pingyi_four);
				flag = 4;
				break;
			default:
				break;
			}
			break;
		case 4:
			switch (state)
			{
			case 1:
				adjust_button_change_4.startAnimation(pingyi_one);
				flag = 1;
				break;
			case 2:
				adjust_button_change_4.startAnimation(pingyi_two);
				flag = 2;
				break;
			case 3:
				adjust_button_change_4.startAnimation(pingyi_three);
				flag = 3;
				break;
			case 4:
				adjust_button_change_4.startAnimation(pingyi_four);
				flag = 4;
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
		setButtonPosition();
		return flag;
	}
	
	/**
	 * Applies resting params from change. Positions 1 to 4 use params_change_1 to _4, and 0 parks
	 * the button on position 1 and hides it. Entries outside 0 to 4 leave the button as it is.
	 */
	private void setButtonPosition() //功能模式选择5个按钮最终位置
	{
		switch (change[1]) 
		{
		case 0:
			adjust_button_change_1.setLayoutParams(params_change_1);
			adjust_button_change_1.setVisibility(View.GONE);
			break;
		case 1:
			adjust_button_change_1.setLayoutParams(params_change_1);
			break;
		case 2:
			adjust_button_change_1.setLayoutParams(params_change_2);
			break;
		case 3:
			adjust_button_change_1.setLayoutParams(params_change_3);
			break;
		case 4:
			adjust_button_change_1.setLayoutParams(params_change_4);
			break;
		default:
			break;
		}
		switch (change[2]) 
		{
		case 0:
			adjust_button_change_2.setLayoutParams(params_change_1);
			adjust_button_change_2.setVisibility(View.GONE);
			break;
		case 1:
			adjust_button_change_2.setLayoutParams(params_change_1);
			break;
		case 2:
			adjust_button_change_2.setLayoutParams(params_change_2);
			break;
		case 3:
			adjust_button_change_2.setLayoutParams(params_change_3);
			break;
		case 4:
			adjust_button_change_2.setLayoutParams(params_change_4);
			break;
		default:
			break;
		}
		switch (change[3]) 
		{
		case 0:
			adjust_button_change_3.setLayoutParams(params_change_1);
			adjust_button_change_3.setVisibility(View.GONE);
			break;
		case 1:
			adjust_button_change_3.setLayoutParams(params_change_1);
			break;
		case 2:
			adjust_button_change_3.setLayoutParams(params_change_2);
			break;
		case 3:
			adjust_button_change_3.setLayoutParams(params_change_3);
			break;
		case 4:
			adjust_button_change_3.setLayoutParams(params_change_4);
			break;
		default:
			break;
		}
		switch (change[4]) 
		{
		case 0:
			adjust_button_change_4.setLayoutParams(params_change_1);
			adjust_button_change_4.setVisibility(View.GONE);
			break;
		case 1:
			adjust_button_change_4.setLayoutParams(params_change_1);
			break;
		case 2:
			adjust_button_change_4.setLayoutParams(params_change_2);
			break;
		case 3:
			adjust_button_change_4.setLayoutParams(params_change_3);
			break;
		case 4:
			adjust_button_change_4.setLayoutParams(params_change_4);
			break;
		default:
			break;
		}
		switch (change[0]) 
		{
		case 0:
			adjust_button_change_0.setLayoutParams(params_change_1);
			adjust_button_change_0.setVisibility(View.GONE);
			break;
		case 1:
			adjust_button_change_0.setLayoutParams(params_change_1);
			break;
		case 2:
			adjust_button_change_0.setLayoutParams(params_change_2);
			break;
		case 3:
			adjust_button_change_0.setLayoutParams(params_change_3);
			break;
		case 4:
			adjust_button_change_0.setLayoutParams(params_change_4);
			break;
		default:
			break;
		}
	}
	
	/**
	 * An index outside 0 to 4 leaves drawable null, which clears the adjust page background.
	 */
	private void changeBackground(int mode) //改变当前功能模式背景
	{
		Drawable drawable = null;
		switch (mode) 
		{
		case 0:
			drawable = DrawableCache.getInstance().getDrawable(R.drawable.zhileng_background, MainActivity.this);
			break;
		case 1:
			drawable = DrawableCache.getInstance().getDrawable(R.drawable.zidong_background, MainActivity.this);
			break;
		case 2:
			drawable = DrawableCache.getInstance().getDrawable(R.drawable.songfeng_background, MainActivity.this);
			break;
		case 3:
			drawable = DrawableCache.getInstance().getDrawable(R.drawable.chushi_background, MainActivity.this);
			break;
		case 4:
			drawable = DrawableCache.getInstance().getDrawable(R.drawable.zhire_background, MainActivity.this);
			break;
		default:
			break;
		}
		L_adjust.setBackgroundDrawable(drawable);
	}
	
	/**
	 * The text is the moshi string at the selected index. The toast is placed just right of, and
	 * below, adjust_button_all.
	 */
	private void showToast() //调节界面选择完功能模式中间
	{	
		View view_toast = getLayoutInflater().inflate(R.layout.toast_fudong, null);
		TextView moshixiaoxi = (TextView) view_toast.findViewById(R.id.moshixiaoxi);//模式切换提示
		String[] moshi = getResources().getStringArray(R.array.moshi);
		int i = 0;
		for (i = 0; i < change.length; i++) 
		{
			if (change[i] == 0) 
			{
				break;
			}
		}
		moshixiaoxi.setText(moshi[i]);
		Toast toast = new Toast(MainActivity.this);
		toast.setGravity(Gravity.TOP|Gravity.LEFT,adjust_button_all.getLeft()+adjust_button_all.getWidth(), adjust_button_all.getBottom()+adjust_button_all.getHeight()+DimensChange(R.dimen.toast_adjust));
		// 0 is the value of Toast.LENGTH_SHORT.
		toast.setDuration(0);
		toast.setView(view_toast);
		toast.show();
	}
	
	/**
	 * Finds the selected button and hands its index to setUnvisibleOfChange. With no 0 entry the
	 * index is 5 and nothing changes.
	 */
	private void changeIcon() //消隐功能模式名称
	{
		int i = 0;
		for (i = 0; i < change.length; i++) 
		{
			if (change[i] == 0) 
			{
				break;
			}
		}
		setUnvisibleOfChange(i);
	}
	
	/**
	 * Stops and hides the selected ring button and shows that mode's icon in the centre.
	 */
	private void setUnvisibleOfChange(int index) //选择对应功能模式响应图标
	{
		switch(index)
		{
		case 0:
			adjust_button_change_0.clearAnimation();
			adjust_button_change_0.setVisibility(View.GONE);
			adjust_button_change.setBackgroundDrawable(gongneng_icons.getDrawable(0)); 
			break;
		case 1:
			adjust_button_change_1.clearAnimation();
			adjust_button_change_1.setVisibility(View.GONE);
			adjust_button_change.setBackgroundDrawable(gongneng_icons.getDrawable(1)); 
			break;
		case 2:
			adjust_button_change_2.clearAnimation();
			adjust_button_change_2.setVisibility(View.GONE);
			adjust_button_change.setBackgroundDrawable(gongneng_icons.getDrawable(2)); 
			break;
		case 3:
			adjust_button_change_3.clearAnimation();
			adjust_button_change_3.setVisibility(View.GONE);
			adjust_button_change.setBackgroundDrawable(gongneng_icons.getDrawable(3)); 
			break;
		case 4:
			adjust_button_change_4.clearAnimation();
			adjust_button_change_4.setVisibility(View.GONE);
			adjust_button_change.setBackgroundDrawable(gongneng_icons.getDrawable(4)); 
			break;
		default:
			break;
		}
	}
	
	/**
	 * Whichever slide the tapped button played, its end calls changeIcon. The centre icon
	 * therefore changes, and the selected button hides, only after the slide finishes.
	 */
	private void listen() //changeIcon调用
	{
		pingyi_one.start();
		pingyi_one.setAnimationListener(new AnimationListener() 
		{	
			@Override
			public void onAnimationStart(Animation animation) 
			{
			
			}
			@Override
			public void onAnimationRepeat(Animation animation) 
			{
			
			}
			@Override
			public void onAnimationEnd(Animation animation) 
			{
				changeIcon();
			}
		});
		pingyi_two.start();
		pingyi_two.setAnimationListener(new AnimationListener() 
		{	
			@Override
			public void onAnimationStart(Animation animation) 
			{
				
			}
			@Override
			public void onAnimationRepeat(Animation animation) 
			{
				
			}
			@Override
			public void onAnimationEnd(Animation animation) 
			{
				changeIcon();
			}
		});
		pingyi_three.start();
		pingyi_three.setAnimationListener(new AnimationListener() 
		{	
			@Override
			public void onAnimationStart(Animation animation) 
			{
				
			}
			@Override
			public void onAnimationRepeat(Animation animation) 
			{
			
			}
			@Override
			public void onAnimationEnd(Animation animation) 
			{
				changeIcon();
			}
		});
		pingyi_four.start();
		pingyi_four.setAnimationListener(new AnimationListener() 
		{	
			@Override
			public void onAnimationStart(Animation animation) 
			{
			
			}
			@Override
			public void onAnimationRepeat(Animation animation)
			{
				
			}
			@Override
			public void onAnimationEnd(Animation animation) 
			{
				changeIcon();
			}
		});
	}
	
	/**
	 * The listener removes itself on its first callback, so the measured height is toasted once,
	 * after the next layout pass.
	 */
	private void testMeasure(){//测试调节界面顶端栏的高度
		ViewTreeObserver vto2 = adjust_top_ba.getViewTreeObserver(); 
        vto2.addOnGlobalLayoutListener(new OnGlobalLayoutListener() { 
            @Override 
            public void onGlobalLayout() { 
            	adjust_top_ba.getViewTreeObserver().removeGlobalOnLayoutListener(this); 
                // 这里可以操作view，view已经调用measure方法 
                makeToast(""+adjust_top_ba.getHeight());
            } 
        }); 
	}
	
	/**
	 * commit writes synchronously, so the bounds are on disk before the command is built.
	 */
	private void storePostion() 
	{
		editor_position.putInt("left", l);
		editor_position.putInt("top", t);
		editor_position.putInt("right", r);
		editor_position.putInt("bottom", b);
		editor_position.commit();
	}
	
	/**
	 * Rounds progress to the nearest multiple of 10, divides by 10 and caps the result at 14. 0 to
	 * 4 give 0, 5 to 14 give 1, and 135 and above give 14; negative input gives 0. Adding 18 gives
	 * degrees, so the range is 18 to 32.
	 */
	private int adjustValue(int value) 
	{	
		int i;
		i = 0;
		if(value>=0 && value<5) {i = 0;};
		if(value>=5 && value<15) {i = 1;};
		if(value>=15 && value<25) {i = 2;};
		if(value>=25 && value<35) {i = 3;};
		if(value>=35 && value<45) {i = 4;};
		if(value>=45 && value<55) {i = 5;};
		if(value>=55 && value<65) {i = 6;};
		if(value>=65 && value<75) {i = 7;};
		if(value>=75 && value<85) {i = 8;};
		if(value>=85 && value<95) {i = 9;};
		if(value>=95 && value<105) {i = 10;};
		if(value>=105 && value<115) {i = 11;};
		if(value>=115 && value<125) {i = 12;};
		if(value>=125 && value<135) {i = 13;};
		if(value>=135) {i = 14;};
		return i;
	}
	
	/**
	 * Splits the band from start to start+height into total slices of per = height/total pixels,
	 * counted up from the bottom. Returns how many boundaries y is at or above on screen, from 0
	 * to total. Example with start 100, height 700, total 140: per is 5 and end is 800; y = 790
	 * passes 800, 795 and 790 and fails at 785, giving 3.
	 */
	private int adjustHeight(int start,int height,int total,int y) 
	{
		int i = 0;
		int end;
		int per;
		int[] qujian;
		end = start + height;
		// Integer division: when height is less than total, per is 0, every boundary equals end,
		// and the result is either 0 or total.
		per = height/total;
		qujian = new int[total];
		for (i = 0; i < total; i++) 
		{
			qujian[i] = end - (per*i);
		}
		for (i = 0; i < total; i++) 
		{
			if (y<=qujian[i]) 
			{
				continue;
			}
			else
			{
				break;
			}
		}
		return i;
	}
	

	/**
	 * Device fan value to screen zone: 0→0, 1→3, 2→1, 3→2. This inverts refreshWindSpeed; unknown
	 * values give 0.
	 */
	private int getWindSpeed(int runWindSpeed) 
	{
		int tempWindSpeed = 0;
		switch (runWindSpeed) 
		{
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
	
	/**
	 * Turns all four adjust fan icons off, then lights the one for speedLevel in the colour of
	 * mode and sets the white home icon for the same level. A speedLevel outside 0 to 3 leaves all
	 * four off and the home icon unchanged.
	 */
	private void setWindIcon(int speedLevel,int mode) 
	{
		adjust_button_zidong.setBackgroundDrawable(getResources().getDrawable(R.drawable.fengsu_zidong_off));
		adjust_button_fengsu_xiao.setBackgroundDrawable(getResources().getDrawable(R.drawable.fengsu_xiao_off));
		adjust_button_fengsu_zhong.setBackgroundDrawable(getResources().getDrawable(R.drawable.fengsu_zhong_off));
		adjust_button_fengsu_da.setBackgroundDrawable(getResources().getDrawable(R.drawable.fengsu_da_off));
		
		switch (speedLevel) 
		{
		case 0:
			home_fengsu.setBackgroundDrawable(getResources().getDrawable(R.drawable.fengsu_zidong_bai));
			switch (mode) 
			{
			case 0:
				adjust_button_zidong.setBackgroundDrawable(getResources().getDrawable(R.drawable.fengsu_zidong_zhileng));
				break;
			case 1:
				adjust_button_zidong.setBackgroundDrawable(getResources().getDrawable(R.drawable.fengsu_zidong_zidong));
				break;
			case 2:
				adjust_button_zidong.setBackgroundDrawable(getResources().getDrawable(R.drawable.fengsu_zidong_songfeng));
				break;
			case 3:
				adjust_button_zidong.setBackgroundDrawable(getResources().getDrawable(R.drawable.fengsu_zidong_chushi));
				break;
			case 4:
				adjust_button_zidong.setBackgroundDrawable(getResources().getDrawable(R.drawable.fengsu_zidong_zhire));
				break;
			default:
				break;
			}
			break;
		case 1:
			home_fengsu.setBackgroundDrawable(getResources().getDrawable(R.drawable.fengsu_xiao_bai));
			switch (mode) 
			{
			case 0:
				adjust_button_fengsu_xiao.setBackgroundDrawable(getResources().getDrawable(R.drawable.fengsu_xiao_zhileng));
				break;
			case 1:
				adjust_button_fengsu_xiao.setBackgroundDrawable(getResources().getDrawable(R.drawable.fengsu_xiao_zidong));
				break;
			case 2:
				adjust_button_fengsu_xiao.setBackgroundDrawable(getResources().getDrawable(R.drawable.fengsu_xiao_songfeng));
				break;
			case 3:
				adjust_button_fengsu_xiao.setBackgroundDrawable(getResources().getDrawable(R.drawable.fengsu_xiao_chushi));
				break;
			case 4:
				adjust_button_fengsu_xiao.setBackgroundDrawable(getResources().getDrawable(R.drawable.fengsu_xiao_zhire));
				break;
			default:
				break;
			}
			break;
		case 2:
			home_fengsu.setBackgroundDrawable(getResources().getDrawable(R.drawable.fengsu_zhong_bai));
			switch (mode) 
			{
			case 0:
				adjust_button_fengsu_zhong.setBackgroundDrawable(getResources().getDrawable(R.drawable.fengsu_zhong_zhileng));
				break;
			case 1:
				adjust_button_fengsu_zhong.setBackgroundDrawable(getResources().getDrawable(R.drawable.fengsu_zhong_zidong));
				break;
			case 2:
				adjust_button_fengsu_zhong.setBackgroundDrawable(getResources().getDrawable(R.drawable.fengsu_zhong_songfeng));
				break;
			case 3:
				adjust_button_fengsu_zhong.setBackgroundDrawable(getResources().getDrawable(R.drawable.fengsu_zhong_chushi));
				break;
			case 4:
				adjust_button_fengsu_zhong.setBackgroundDrawable(getResources().getDrawable(R.drawable.fengsu_zhong_zhire));
				break;
			default:
				break;
			}
			break;
		case 3:
			home_fengsu.setBackgroundDrawable(getResources().getDrawable(R.drawable.fengsu_da_bai));
			switch (mode) 
			{
			case 0:
				adjust_button_fengsu_da.setBackgroundDrawable(getResources().getDrawable(R.drawable.fengsu_da_zhileng));
				break;
			case 1:
				adjust_button_fengsu_da.setBackgroundDrawable(getResources().getDrawable(R.drawable.fengsu_da_zidong));
				break;
			case 2:
				adjust_button_fengsu_da.setBackgroundDrawable(getResources().getDrawable(R.drawable.fengsu_da_songfeng));
				break;
			case 3:
				adjust_button_fengsu_da.setBackgroundDrawable(getResources().getDrawable(R.drawable.fengsu_da_chushi));
				break;
			case 4:
				adjust_button_fengsu_da.setBackgroundDrawable(getResources().getDrawable(R.drawable.fengsu_da_zhire));
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * The comparisons are strict. A left exactly on a speed_*_left boundary matches no zone, so
	 * windSpeed and wind_value keep their previous values.
	 */
	private void refreshWindSpeed(int left) 
	{
		if (left < DimensChange(R.dimen.speed_1_left)) 
		{
			windSpeed = 0;
			wind_value = 0;
		}
		if (left > DimensChange(R.dimen.speed_1_left) && left < DimensChange(R.dimen.speed_2_left)) 
		{
			windSpeed = 1;
			wind_value = 2;
		}
		if (left > DimensChange(R.dimen.speed_2_left) && left < DimensChange(R.dimen.speed_3_left)) 
		{
			windSpeed= 2;
			wind_value = 3;
		}
		if (left > DimensChange(R.dimen.speed_3_left)) 
		{
			windSpeed = 3;
			wind_value = 1;
		}
	}
	
	/**
	 * Adds 0.5 before truncating, which rounds to the nearest value; for example, 11 dp at density
	 * 1.5 is 16.5 and gives 17.
	 */
	private int dp2px(int dp) 
	{
		float scale = getResources().getDisplayMetrics().density;
		return (int) ((dp*scale)+0.5f);
	}
	
	/**
	 * Rounds the same way as dp2px; for example, 17 px at density 1.5 is about 11.33 and gives 11.
	 */
	private int px2dp(int px) 
	{
		float scale = getResources().getDisplayMetrics().density;
		return (int) ((px/scale)+0.5f);
	}
	
	private void makeToast(String str) 
	{
		Toast toast = Toast.makeText(this, ""+str, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	
	/**
	 * Decodes the resource at full size and scales it with filtering to exactly the requested
	 * pixel size. It sizes the bar thumbs from the thumb dimens and shrinks v_bar's thumb to 1 by
	 * 1.
	 */
	private BitmapDrawable getNewDrawable(Activity context,int restId,int dstWidth,int dstHeight)//改变温度计滑块大小代码
	{
		Bitmap bmp = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), restId), dstWidth, dstHeight, true);
		BitmapDrawable d = new BitmapDrawable(bmp);
		return d;
	}
	
	/**
	 * Shows only the thermometer of the selected mode, found by searching for the 0 entry.
	 */
	private void setWenduji() //选择设置显示温度计
	{
		int i = 0;
		for (i = 0; i < change.length; i++) 
		{
			if (change[i] == 0) 
			{
				break;
			}
		}
		setBarVisible(i);
	}
	
	/**
	 * An index of 5, meaning no selection was found, leaves all five bars hidden.
	 */
	private void setBarVisible(int index) 
	{
		v_bar_zhileng.setVisibility(View.GONE);
		v_bar_zidong.setVisibility(View.GONE);
		v_bar_songfeng.setVisibility(View.GONE);
		v_bar_chushi.setVisibility(View.GONE);
		v_bar_zhire.setVisibility(View.GONE);
		
		switch(index) {
		case 0:
			v_bar_zhileng.setVisibility(View.VISIBLE);
			break;
		case 1:
			v_bar_zidong.setVisibility(View.VISIBLE);
			break;
		case 2:
			v_bar_songfeng.setVisibility(View.VISIBLE);
			break;
		case 3:
			v_bar_chushi.setVisibility(View.VISIBLE);
			break;
		case 4:
			v_bar_zhire.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Reapplied after every tab change as well as at startup.
	 */
	private void setTab() //用图片代替tab
	{
		tabs0.setBackgroundDrawable(getResources().getDrawable(R.drawable.bar_bottom_1));
		tabs1.setBackgroundDrawable(getResources().getDrawable(R.drawable.bar_bottom_2));
		tabs2.setBackgroundDrawable(getResources().getDrawable(R.drawable.bar_bottom_3));
		tabs3.setBackgroundDrawable(getResources().getDrawable(R.drawable.bar_bottom_4));
	}
	
	/**
	 * All six bars get the same offset so they line up when another mode's bar is shown.
	 */
	private void setThumbOffset(int offset) 
	{
		v_bar.setThumbOffset(offset);
		v_bar_zhileng.setThumbOffset(offset);
		v_bar_zidong.setThumbOffset(offset);
		v_bar_songfeng.setThumbOffset(offset);
		v_bar_chushi.setThumbOffset(offset);
		v_bar_zhire.setThumbOffset(offset);
	}
	
	/**
	 * Sets all six bars at once, so whichever bar is visible and v_bar agree.
	 */
	private void v_bar_setProgress(int progress) 
	{
		v_bar.setProgress(progress);
		v_bar_zhileng.setProgress(progress);
		v_bar_zidong.setProgress(progress);
		v_bar_songfeng.setProgress(progress);
		v_bar_chushi.setProgress(progress);
		v_bar_zhire.setProgress(progress);
	}
	
	private void v_bar_setProgress() 
	{
		v_bar.setProgress(value);
		v_bar_zhileng.setProgress(value);
		v_bar_zidong.setProgress(value);
		v_bar_songfeng.setProgress(value);
		v_bar_chushi.setProgress(value);
		v_bar_zhire.setProgress(value);
	} 
	
	/**
	 * Swaps the light's image to the current mode's animation list and starts it. The cast needs
	 * each huxideng resource to be an animation list.
	 */
	private void specialLight() //呼吸灯动画
	{
		int i = 0;
		for (i = 0; i < change.length; i++) 
		{
			if (change[i] == 0) 
			{
				break;
			}
		}
		special.setImageResource(huxideng_anim[i]);
		animationDrawable = (AnimationDrawable) special.getDrawable();
		animationDrawable.start();
	}
	
	/**
	 * Device run mode to UI index: 0→2, 1→4, 2→0, 3→3, 4→1. This inverts the codes the ring
	 * handlers send (button 0 sends 2, button 1 sends 4, and so on); unknown values give 0.
	 */
	private int getMode(int runMode)//接收空调工作模式
	{
		int temp_gongneng = 0;
		switch (runMode) 
		{
    	case 0:
    		temp_gongneng = 2;
    		break;
    	case 1:
    		temp_gongneng = 4;
    		break;
    	case 2:
    		temp_gongneng = 0;
    		break;
    	case 3:
    		temp_gongneng = 3;
    		break;
    	case 4:
    		temp_gongneng = 1;
    		break;
		default:
			break;
		}
		return temp_gongneng;
	}
	
	/**
	 * Rebuilds change so the chosen mode sits at the centre and the other four fill positions 1 to
	 * 4 in button order; for example, mode 2 gives {1,2,0,3,4}. An index outside 0 to 4 leaves
	 * change unchanged.
	 */
	private void setChange(int mode) //选择功能按钮内容改变
	{
		switch (mode) 
		{
		case 0:
			change[0] = 0;
			change[1] = 1;
			change[2] = 2;
			change[3] = 3;
			change[4] = 4;
			break;
		case 1:
			change[0] = 1;
			change[1] = 0;
			change[2] = 2;
			change[3] = 3;
			change[4] = 4;
			break;
		case 2:
			change[0] = 1;
			change[1] = 2;
			change[2] = 0;
			change[3] = 3;
			change[4] = 4;
			break;
		case 3:
			change[0] = 1;
			change[1] = 2;
			change[2] = 3;
			change[3] = 0;
			change[4] = 4;
			// Only this case also writes the mode into cd, and nothing is sent here.
			cd.setHcsetmode(3);//除湿
			break;
		case 4:
			change[0] = 1;
			change[1] = 2;
			change[2] = 3;
			change[3] = 4;
			change[4] = 0;
			break;
		default:
			break;
		}
	}
	
	/**
	 * With nothing saved, the mode is getMode(0), which is index 2.
	 */
	private void initMode() //工作功能模式读入
	{
		preferences_button_goneng = getSharedPreferences("button_gongneng", Context.MODE_PRIVATE);
		button_gongneng = preferences_button_goneng.getInt("button_gongneng", getMode(0));
		editor_button_gongneng = preferences_button_goneng.edit();
		setChange(button_gongneng);
		changeBackground(button_gongneng);
	}
	
	private void storeMode() //工作功能模式写入
	{
		editor_button_gongneng.putInt("button_gongneng", button_gongneng);
		editor_button_gongneng.commit();
	}
	
	/**
	 * Each cached value lives in its own preference file under a key of the same name. Defaults
	 * apply on first run, and the city name and code fall back to CityInfo.
	 */
	private void initWeather() //初始历史数据读入
	{
		preferences_wendu_kongtiao_shang = getSharedPreferences("wendu_kongtiao_shang", Context.MODE_PRIVATE);
		preferences_wendu_shang = getSharedPreferences("wendu_shang", Context.MODE_PRIVATE);
		preferences_fengxiang_shang = getSharedPreferences("fengxiang_shang", Context.MODE_PRIVATE);
		preferences_jishu_shang = getSharedPreferences("jishu_shang", Context.MODE_PRIVATE);
		preferences_shidu_shang = getSharedPreferences("shidu_shang", Context.MODE_PRIVATE);
		preferences_wendu_max_shang = getSharedPreferences("wendu_max_shang", Context.MODE_PRIVATE);
		preferences_wendu_min_shang = getSharedPreferences("wendu_min_shang", Context.MODE_PRIVATE);
		preferences_qihou_flag_shang = getSharedPreferences("qihou_flag_shang", Context.MODE_PRIVATE);
		preferences_pm_shang = getSharedPreferences("pm_shang", Context.MODE_PRIVATE);
		preferences_city_name_shang = getSharedPreferences("city_name_shang", Context.MODE_PRIVATE);
		preferences_city_code_shang = getSharedPreferences("city_code_shang", Context.MODE_PRIVATE);
		wendu_kongtiao_shang = preferences_wendu_kongtiao_shang.getInt("wendu_kongtiao_shang", 18);
		wendu_shang = preferences_wendu_shang.getInt("wendu_shang",0);
		fengxiang_shang = preferences_fengxiang_shang.getString("fengxiang_shang","--");
		jishu_shang = preferences_jishu_shang.getString("jishu_shang","--");
		shidu_shang = preferences_shidu_shang.getString("shidu_shang","----");
		wendu_max_shang = preferences_wendu_max_shang.getString("wendu_max_shang","--");
		wendu_min_shang = preferences_wendu_min_shang.getString("wendu_min_shang","--");
		qihou_flag_shang = preferences_qihou_flag_shang.getInt("qihou_flag_shang",0);
		pm_shang = preferences_pm_shang.getInt("pm_shang",0);
		city_name_shang = preferences_city_name_shang.getString("city_name_shang", CityInfo.CityName);
		city_code_shang = preferences_city_code_shang.getString("city_code_shang", CityInfo.CityCode);
		
		editor_wendu_kongtiao_shang = preferences_wendu_kongtiao_shang.edit();
		editor_wendu_shang = preferences_wendu_shang.edit();
		editor_fengxiang_shang = preferences_fengxiang_shang.edit();
		editor_jishu_shang = preferences_jishu_shang.edit();
		editor_shidu_shang = preferences_shidu_shang.edit();
		editor_wendu_max_shang = preferences_wendu_max_shang.edit();
		editor_wendu_min_shang = preferences_wendu_min_shang.edit();
		editor_qihou_flag_shang = preferences_qihou_flag_shang.edit();
		editor_pm_shang = preferences_pm_shang.edit();
		editor_city_name_shang = preferences_city_name_shang.edit();
		editor_city_code_shang = preferences_city_code_shang.edit();
	}
	
	/**
	 * wendu_kongtiao_shang is not written here; the drag handler saves it when a drag ends.
	 */
	private void storeWeather() //当前天气数据写入
	{
		editor_wendu_shang.putInt("wendu_shang", wendu_shang);
		editor_fengxiang_shang.putString("fengxiang_shang", fengxiang_shang);
		editor_jishu_shang.putString("jishu_shang", jishu_shang);
		editor_shidu_shang.putString("shidu_shang", shidu_shang);
		editor_wendu_max_shang.putString("wendu_max_shang", wendu_max_shang);
		editor_wendu_min_shang.putString("wendu_min_shang", wendu_min_shang);
		editor_qihou_flag_shang.putInt("qihou_flag_shang", qihou_flag_shang);
		editor_pm_shang.putInt("pm_shang", pm_shang);
		editor_city_name_shang.putString("city_name_shang", city_name_shang);
		editor_city_code_shang.putString("city_code_shang", city_code_shang);
		editor_wendu_shang.commit();
		editor_fengxiang_shang.commit();
		editor_jishu_shang.commit();
		editor_shidu_shang.commit();
		editor_wendu_max_shang.commit();
		editor_wendu_min_shang.commit();
		editor_qihou_flag_shang.commit();
		editor_pm_shang.commit();
		editor_city_name_shang.commit();
		editor_city_code_shang.commit();
	}
	
	/**
	 * Copies WeatherInfo's parsed values only once fengxiang is set. Each such call also restarts
	 * the fetch timer with a 3-minute delay. Because every fetch ends in this method through
	 * handler, fetches settle at one every three minutes. Afterwards it redraws the home page's
	 * weather and the Status-based fields.
	 */
	private void refreshInfo() //刷新当前天气数据
	{
		if(WeatherInfo.fengxiang != null){
	        wendu_shang = WeatherInfo.temp_wendu;//WeatherInfo帮助信息类
	        fengxiang_shang = WeatherInfo.fengxiang;
	        jishu_shang = WeatherInfo.jishu;
	        shidu_shang = WeatherInfo.temp_shidu;
	        wendu_max_shang = WeatherInfo.wendu_max;
	        wendu_min_shang = WeatherInfo.wendu_min;
	        qihou_flag_shang = WeatherInfo.flag_tianqi;
	        pm_shang = WeatherInfo.temp_pm;
	        resetTimer();
	        timer.schedule(task,3*60*1000,200*1000);//3min后，每200sec刷新一次
	    }
	    if (CityInfo.IsAuto) {
	        city_name_shang = CityInfo.CityName;
	        changeCityCode();
	        city_code_shang = CityInfo.CityCode;
	    }
		// Runs even when nothing new was copied, so the cached values are rewritten unchanged.
		storeWeather();

		// 0 means the device has not reported a target, so the last saved temperature is shown
		// instead.
		if (Status.hssetdegree != 0) 
		{
			wendu_value.setText(""+Status.hssetdegree);
		} 
		else
		{
			wendu_value.setText(""+wendu_kongtiao_shang);
		}
		if (Status.hspresetflag == 0) 
		{
			home_naozhong.setVisibility(View.GONE);
		} 
		else 
		{
			home_naozhong.setVisibility(View.VISIBLE);
		}
		// 0 leaves the previous text, and readings above 200 show the unavailable string.
		if (Status.hsdegreeofindoor != 0) 
		{
			if (Status.hsdegreeofindoor>200) 
			{
				shineiwendu_value.setText(""+getResources().getString(R.string.unget));
			} 
			else 
			{
				shineiwendu_value.setText(Status.hsdegreeofindoor+"℃");
			}
		}
		// Air quality codes 0 to 3 each choose a label; other values leave the label unchanged.
		switch (Status.hsairquality) 
		{
		case 0:
			pm_dengji_value.setText(""+getResources().getString(R.string.gao));
			break;
		case 1:
			pm_dengji_value.setText(""+getResources().getString(R.string.zhong));
			break;
		case 2:
			pm_dengji_value.setText(""+getResources().getString(R.string.di));
			break;
		case 3:
			pm_dengji_value.setText(""+getResources().getString(R.string.wu));
			break;

		default:
			break;
		}
		
		// Weather flags 0 to 5 pick an icon, with 0 and 2 sharing one; other values keep the
		// current icon.
		switch (qihou_flag_shang)
		{
		case 0:
			tianqi_qihou.setBackgroundDrawable(getResources().getDrawable(R.drawable.duoyun));
			break;
		case 1:
			tianqi_qihou.setBackgroundDrawable(getResources().getDrawable(R.drawable.xiaoyu));
			break;
		case 2:
			tianqi_qihou.setBackgroundDrawable(getResources().getDrawable(R.drawable.duoyun));
			break;
		case 3:
			tianqi_qihou.setBackgroundDrawable(getResources().getDrawable(R.drawable.xiaoxue));
			break;
		case 4:
			tianqi_qihou.setBackgroundDrawable(getResources().getDrawable(R.drawable.qing));
			break;
		case 5:
			tianqi_qihou.setBackgroundDrawable(getResources().getDrawable(R.drawable.wu));
			break;
		default:
			break;
		}
		if(language.equalsIgnoreCase("CN")){
			didian.setText(city_name_shang);
			tianqi_wendu_t.setText(wendu_shang+"℃");
			tianqi_fengxiang_value.setText(fengxiang_shang+jishu_shang);
			tianqi_shidu_value.setText(shidu_shang);
			tianqi_wendu_value.setText(wendu_max_shang+" / "+wendu_min_shang);
			tianqi_pm_value2.setText(""+pm_shang);
		}
		else{
			// Locales other than CN get fixed literal weather text and icon instead of the fetched
			// values.
			didian.setText("Las Vegas");
			tianqi_wendu_t.setText(7+"℃");
			tianqi_fengxiang_value.setText("<12km/h");
			tianqi_shidu_value.setText(49+"%");
			tianqi_wendu_value.setText(13+"℃ / "+3+"℃");
			tianqi_pm_value2.setText(10+"");
			tianqi_qihou.setBackgroundDrawable(getResources().getDrawable(R.drawable.wu));
		}
	}
	
	/**
	 * Chooses the page from the power state alone, with no fade.
	 */
	private void showPage() //按开关状态显示首页或调节界面
	{
		if (Status.hspoweronoff == 0) 
		{
			L_home.setVisibility(View.VISIBLE);
			L_adjust.setVisibility(View.GONE);
		} 
		else 
		{
			L_home.setVisibility(View.GONE);
			L_adjust.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * getDimension returns pixels as a float, and the cast truncates it; for example, 12.7 px
	 * becomes 12.
	 */
	private int DimensChange(int id) 
	{
		return (int) getResources().getDimension(id);
	}
	
	/**
	 * Zone 0 to 3 to the resting left coordinate. Any other level gets position_80, the same as
	 * zone 0.
	 */
	private int setL(int windSpeedLevel)//风速设置
	{
		int tempL = DimensChange(R.dimen.position_80);
		if (windSpeedLevel == 0)
		{
			tempL = DimensChange(R.dimen.position_80);
		}
		if (windSpeedLevel == 1) 
		{
			tempL = DimensChange(R.dimen.position_240);
		}
		if (windSpeedLevel == 2) 
		{
			tempL = DimensChange(R.dimen.position_390);
		}
		if (windSpeedLevel == 3) 
		{
			tempL = DimensChange(R.dimen.position_540);
		}
		return tempL;
	}
	
	/**
	 * Rebuilds both pages from Status: target temperature and progress, light position and
	 * breathing animation, mode background and ring order, the visible bar, fan icons and home
	 * icons. UpdateBroadcast calls it for device updates.
	 */
	private void showNewPage() //各个变量改变刷新页面
	{
		// For example, a reported 25 degrees gives progress 70.
		if (Status.hssetdegree>0) 
		{
			wendu_value.setText(""+Status.hssetdegree);
			value = (Status.hssetdegree-18)*10;
			v_bar_setProgress(value);
		}
		if (Status.hspresetflag == 0) 
		{
			home_naozhong.setVisibility(View.GONE);;
		}
		else
		{
			home_naozhong.setVisibility(View.VISIBLE);;			
		}
		AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
				DimensChange(R.dimen.ball_width_normal), DimensChange(R.dimen.ball_height_normal), 
				setL(getWindSpeed(Status.hsrunwindspeed))+DimensChange(R.dimen.ball_x)+DimensChange(R.dimen.ball_x_more), 
				topHeight[adjustValue(v_bar_zhileng.getProgress())] + DimensChange(R.dimen.ball_y));
		special.setLayoutParams(params);
		
		special.setImageResource(huxideng_anim[getMode(Status.hsrunmode)]);
		animationDrawable = (AnimationDrawable) special.getDrawable();
		animationDrawable.start();
		
		// The ring order and background are rebuilt only when the reported mode differs from the
		// current one.
		if (button_gongneng != getMode(Status.hsrunmode)) {
			changeBackground(getMode(Status.hsrunmode));
			setChange(getMode(Status.hsrunmode));
		}
		button_gongneng = getMode(Status.hsrunmode);
		adjust_button_change.setBackgroundDrawable(gongneng_icons.getDrawable(getMode(Status.hsrunmode)));
		setBarVisible(getMode(Status.hsrunmode));
		setWindIcon(getWindSpeed(Status.hsrunwindspeed),getMode(Status.hsrunmode));
		// l here includes the ball_x offset, and refreshWindSpeed classifies it as it stands. The
		// second setWindIcon call below draws the zone derived from this l.
		l = setL(getWindSpeed(Status.hsrunwindspeed))+DimensChange(R.dimen.ball_x);
		t = topHeight[adjustValue(v_bar_zhileng.getProgress())] + DimensChange(R.dimen.ball_y);
		windSpeed = getWindSpeed(Status.hsrunwindspeed);
		refreshWindSpeed(l);
		setWindIcon(windSpeed,button_gongneng);
		setModeIcon();
		if (Status.hssetdegree != 0) 
		{
			wendu_value.setText(""+Status.hssetdegree);
		} 
		else
		{
			wendu_value.setText(""+wendu_kongtiao_shang);
		}
		if (Status.hspresetflag == 0) 
		{
			home_naozhong.setVisibility(View.GONE);
		} 
		else 
		{
			home_naozhong.setVisibility(View.VISIBLE);
		}
		if (Status.hsdegreeofindoor != 0) 
		{
			if (Status.hsdegreeofindoor>200) 
			{
				shineiwendu_value.setText(""+getResources().getString(R.string.unget));
			} 
			else 
			{
				shineiwendu_value.setText(Status.hsdegreeofindoor+"℃");
			}
		}
		switch (Status.hsairquality) 
		{
		case 0:
			pm_dengji_value.setText(""+getResources().getString(R.string.gao));
			break;
		case 1:
			pm_dengji_value.setText(""+getResources().getString(R.string.zhong));
			break;
		case 2:
			pm_dengji_value.setText(""+getResources().getString(R.string.di));
			break;
		case 3:
			pm_dengji_value.setText(""+getResources().getString(R.string.wu));
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * A new animation is loaded on each call, so every fade starts from the beginning.
	 */
	private void disapperaGuangsuYingzi() 
	{
		disappear_yingzi = AnimationUtils.loadAnimation(this, R.anim.disappear);
		guangsu_yingzi.setAnimation(disappear_yingzi);
		guangsu_yingzi.startAnimation(disappear_yingzi);
	}
	
	private void showGuangsuYingzi() 
	{
		show_yingzi = AnimationUtils.loadAnimation(this, R.anim.yingzi_show);
		guangsu_yingzi.setAnimation(show_yingzi);
		guangsu_yingzi.startAnimation(show_yingzi);
		// Alpha 60 out of 255 leaves the shadow faint.
		guangsu_yingzi.getBackground().setAlpha(60);
	}
	
	/**
	 * index is a device fan value, using the same label mapping as the ACTION_DOWN switch.
	 */
	@SuppressWarnings("unused")
	private void showAnimation(int index) 
	{
		show_yingzi = AnimationUtils.loadAnimation(this, R.anim.yingzi_show);
		if (isAnimation) 
		{	
			switch (index)
			{
			case 0:
				guangsu1.setAnimation(show_yingzi);
				guangsu1.startAnimation(show_yingzi);
				break;
			case 1:
				guangsu4.setAnimation(show_yingzi);
				guangsu4.startAnimation(show_yingzi);
				break;
			case 2:
				guangsu2.setAnimation(show_yingzi);
				guangsu2.startAnimation(show_yingzi);
				break;
			case 3:
				guangsu3.setAnimation(show_yingzi);
				guangsu3.startAnimation(show_yingzi);
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Home fades out while adjust is given the show animation. The adjust page becomes visible
	 * only when the fade-out ends, and the controls stay disabled in between.
	 */
	private void showAdjust() 
	{
		disappear = AnimationUtils.loadAnimation(this, R.anim.disappear);
		show = AnimationUtils.loadAnimation(this, R.anim.show);
		L_home.setAnimation(disappear);
		L_home.startAnimation(disappear);
		L_adjust.setAnimation(show);
		disappear.setAnimationListener(new AnimationListener() 
		{	
			@Override
			public void onAnimationStart(Animation animation) 
			{
				setUnenable();
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) 
			{
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) 
			{
				L_home.setVisibility(View.GONE);
				L_adjust.setVisibility(View.VISIBLE);
				setEnable();
			}
		});
	}
	
	/**
	 * The reverse of showAdjust: adjust fades out and home becomes visible when the fade ends.
	 */
	private void showHome() 
	{
		disappear = AnimationUtils.loadAnimation(this, R.anim.disappear);
		show = AnimationUtils.loadAnimation(this, R.anim.show);
		L_adjust.setAnimation(disappear);
		L_adjust.startAnimation(disappear);
		L_home.setAnimation(show);
		disappear.setAnimationListener(new AnimationListener() 
		{
			@Override
			public void onAnimationStart(Animation animation) 
			{
				setUnenable();
			}
			
			@Override
			public void onAnimationRepeat(Animation animation)
			{
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) 
			{
				L_adjust.setVisibility(View.GONE);
				L_home.setVisibility(View.VISIBLE);
				setEnable();
			}
		});
	}

	/**
	 * Index 0 to 4 picks the white home icon for the mode; other values leave it unchanged.
	 */
	private void setModeIcon() //首页模式图标
	{
		switch (button_gongneng)
		{
		case 0:
			home_moshi.setBackgroundDrawable(getResources().getDrawable(R.drawable.zhileng_mode_bai)); 
			break;
		case 1:
			home_moshi.setBackgroundDrawable(getResources().getDrawable(R.drawable.zidong_mode_bai)); 
			break;
		case 2:
			home_moshi.setBackgroundDrawable(getResources().getDrawable(R.drawable.songfeng_mode_bai)); 
			break;
		case 3:
			home_moshi.setBackgroundDrawable(getResources().getDrawable(R.drawable.chushi_mode_bai)); 
			break;
		case 4:
			home_moshi.setBackgroundDrawable(getResources().getDrawable(R.drawable.zhire_mode_bai)); 
			break;
		default:
			break;
		}
	}
	
	/**
	 * Takes the located city name, looks up its code, shows it, and restarts location with a
	 * 30-minute interval.
	 */
	private void resetCity() 
	{
		CityInfo.CityName = CityLocation.getInstance(getApplicationContext()).getCityName();
		city_name_shang = CityInfo.CityName;
		changeCityCode();
		city_code_shang = CityInfo.CityCode;
		didian.setText(city_name_shang);
		CityLocation.getInstance(getApplicationContext()).StopLocation();
		CityLocation.getInstance(getApplicationContext()).startLocation(1000 * 60 * 30);//半小时重新定位
	}
	
	/**
	 * Returns to the fast 2-second fetch until the next parsed result lets refreshInfo slow it
	 * down again.
	 */
	private void resetWeather() 
	{
		resetTimer();
		timer.schedule(task, 1 * 1000, 2 * 1000);
	}
	
	/**
	 * Exceptions are printed and swallowed, so if parsing fails CityInfo.CityCode keeps its
	 * current value. Callers read CityInfo.CityCode right after this returns.
	 */
	private void changeCityCode() //按城市名查找城市代码
	{
		try{
	  	    InputStream in = getAssets().open("city.xml");
	  	    CityParser parser = new PullCitycodeParser();
	  	    parser.parse(in);
	      }catch(IOException e){
	  	e.printStackTrace();
	      }catch(Exception e){
	  	e.printStackTrace();
	      }
	}
	
	/**
	 * Up to three streams can play at once. Loading is asynchronous, so a play call made before a
	 * clip has loaded produces no sound.
	 */
	private void initSounds()//音效库
	{
		soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 100);
		soundPoolMap = new HashMap<Integer, Integer>();
		soundPoolMap.put(1, soundPool.load(this, R.raw.sound_back, 1));
		soundPoolMap.put(2, soundPool.load(this, R.raw.sound_special, 1));
		soundPoolMap.put(3, soundPool.load(this, R.raw.sound_wendu, 1));
		AudioManager mgr = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
		streamVolume = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
	}
	
	{
        // Instance initializer: the handler is built while the activity is constructed, so it
        // binds to the main thread's looper and refreshInfo can update views.
        handler = new Handler()//定义handler（更新天气数据）
        {
        	public void handleMessage(android.os.Message msg) 
        	{
        		if (msg.what == 1) {
        			WeatherInfo.parseJson_sk(info_sk);
        			WeatherInfo.parseJson_city(info_city);
                    WeatherInfo.parseJson_pm(info_pm);
                    refreshInfo();
        		}
        		super.handleMessage(msg);
        	};
        };
    }
	
	{
		// Returns to home only if the adjust page is showing. Each idle fire while home is already
		// showing does nothing visible.
		handler_home = new Handler()	
		{
			@Override
			public void handleMessage(Message msg) 
			{
				if (msg.what == 1) 
				{	
					setUnenable();
					if(L_adjust.getVisibility() == View.VISIBLE)//如果还在调节界面就变
						showHome();
					setEnable();
				}			
				super.handleMessage(msg);
			}
		};
	}
	
	/**
	 * Only touches that no child view consumed reach this method.
	 */
	@Override
    public boolean onTouchEvent(MotionEvent event){//当屏幕触摸时，重置计时
		resetTimer_home();
		return super.onTouchEvent(event);
    };
	
    /**
     * Actions are checked with separate ifs, not else-if, so every matching branch for an action
     * runs.
     */
    private UpdateBroadcast ubroadcast = new UpdateBroadcast();//通知主程序状态更新
    class	UpdateBroadcast extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// On a connection break the buttons first show the no-unit text. If no device id is
			// set either, the text is replaced by the unconnected one.
			if(intent.getAction().equals("AirconditionConnectBreak_Broadcast_action")){
				Toast.makeText(MainActivity.this, getResources().getString(R.string.connection_break), Toast.LENGTH_SHORT).show();
				onOff_home.setBackgroundDrawable(getResources().getDrawable(R.drawable.kaiguang_off));
				onOff_adjust.setBackgroundDrawable(getResources().getDrawable(R.drawable.kaiguang_off));
				onOff_home.setText(getResources().getString(R.string.nokongtiao));
				onOff_adjust.setText(getResources().getString(R.string.nokongtiao));
				if(CurrentDev.getInstance().getId() == null){
					onOff_home.setBackgroundDrawable(getResources().getDrawable(R.drawable.kaiguang_off));
					onOff_home.setText(getResources().getString(R.string.unconnect));
					
					onOff_adjust.setBackgroundDrawable(getResources().getDrawable(R.drawable.kaiguang_off));
					onOff_adjust.setText(getResources().getString(R.string.unconnect));
			}
			
			}
			
			if(intent.getAction().equals("AirconditionUnbind_Broadcast_action")){
				if(CurrentDev.getInstance().getId() == null){
					onOff_home.setBackgroundDrawable(getResources().getDrawable(R.drawable.kaiguang_off));
					onOff_home.setText(getResources().getString(R.string.unconnect));
					onOff_adjust.setBackgroundDrawable(getResources().getDrawable(R.drawable.kaiguang_off));
					onOff_adjust.setText(getResources().getString(R.string.unconnect));
				}
			}

			// A city change updates the city and its code, then restarts the fast weather fetch.
			if (intent.getAction().equals("Aircondition_CityChanged_Broadcast_action")) 
			{			
				resetCity();
				resetWeather();
			}
			if (intent.getAction().equals("Aircondition_WeatherChanged_Broadcast_action")) 
			{
				city_name_shang = CityInfo.CityName;
				changeCityCode();
				city_code_shang = CityInfo.CityCode;
				didian.setText(city_name_shang);
				resetWeather();
			}
			if (intent.getAction().equals("AirconditionClose_RefreshTimer_action")) {//暂停定时查询
				closeTimer();
			}
			// Status-type actions. The block runs only while the light is not being dragged, and
			// the light is disabled while the page is rewritten.
			if(intent.getAction().equals("AirconditionUpdate_Broadcast_action")||
			   intent.getAction().equals("TransmissionTimeOut_Broadcast_action")||intent.getAction().equals("AirconditionConnect_Broadcast_action")
			   ||intent.getAction().equals("AirconditionOnCreat_Broadcast_action")||intent.getAction().equals("AirconditionSmart_Broadcast_action")||intent.getAction().equals("Aircondition_Query_Broadcast_action")){
				if(isShow){
					special.setEnabled(false);
				if(CurrentDev.getInstance().getNickName() != null){
					onOff_home.setText(CurrentDev.getInstance().getNickName());
					onOff_adjust.setText(CurrentDev.getInstance().getNickName());
			    }
				if(Status.hspoweronoff==0){
					onOff_home.setBackgroundDrawable(getResources().getDrawable(R.drawable.kaiguang_off));
					onOff_adjust.setBackgroundDrawable(getResources().getDrawable(R.drawable.kaiguang_off));
					}
				else{
					onOff_home.setBackgroundDrawable(getResources().getDrawable(R.drawable.kaiguang_on));
					onOff_adjust.setBackgroundDrawable(getResources().getDrawable(R.drawable.kaiguang_on));					
				}
				if (Status.hspresetflag == 0) 
				{
					home_naozhong.setVisibility(View.GONE);
				} 
				else 
				{
					home_naozhong.setVisibility(View.VISIBLE);
				}
				
				// showNewPage runs for every listed action except an AirconditionUpdate broadcast
				// that arrives while isSpecialMode is false.
				if(intent.getAction().equals("AirconditionUpdate_Broadcast_action")&&isSpecialMode==false&&
				!intent.getAction().equals("AirconditionSmart_Broadcast_action")&&
				!intent.getAction().equals("Aircondition_Query_Broadcast_action")){//非特效模式下的普通更新不刷新页面
				}
				else{
				showNewPage();
				}
				
				if (intent.getAction().equals("TransmissionTimeOut_Broadcast_action")) {
					Toast.makeText(MainActivity.this, getResources().getString(R.string.timeout), Toast.LENGTH_SHORT).show();
				}
				// Checked last, so the unconnected label replaces any nickname set above when no
				// device is bound.
				if(CurrentDev.getInstance().getId() == null){
					onOff_home.setBackgroundDrawable(getResources().getDrawable(R.drawable.kaiguang_off));
					onOff_home.setText(getResources().getString(R.string.unconnect));
					
					onOff_adjust.setBackgroundDrawable(getResources().getDrawable(R.drawable.kaiguang_off));
					onOff_adjust.setText(getResources().getString(R.string.unconnect));;
				}
				special.setEnabled(true);
			}
			}
			// Applied whatever isShow is, since it only changes the button text.
			if(intent.getAction().equals("NicknameUpdate_Broadcast_action")){
				
				onOff_home.setText(CurrentDev.getInstance().getNickName());
				onOff_adjust.setText(CurrentDev.getInstance().getNickName());
			}
		}
    	
    }
}
