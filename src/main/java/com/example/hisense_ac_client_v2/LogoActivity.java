/*
 * Splash screen shown at startup. If CityInfo.isRemainAutoFirst is set, it first restores the
 * saved location-mode choice into CityInfo.IsAuto. It then either offers to install the IGRS base
 * service, when isInstalled reports it missing, or binds to it. Next it fades in a half-resolution
 * background image over two seconds. When the fade ends, it checks connectivity: with a network it
 * starts MainActivity and finishes, and without one it shows a dialog leading to the Wi-Fi
 * settings. setWirelessDialog builds both prompts, type 0 for the missing service and type 1 for
 * no network.
 */
package com.example.hisense_ac_client_v2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;

import com.example.hisense_ac_client_v2.igrs.IgrsInterface;
import com.example.hisense_ac_client_v2.util.CityInfo;

public class LogoActivity extends Activity {
	Bitmap bitmap;
	private ImageView imgLogo;//INDEX的LOGO
	private SharedPreferences preferences_atuo_location;
	private SharedPreferences.Editor editor_atuo_location;
	protected void onCreate(Bundle savedInstanceState) {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);//全屏
		super.onCreate(savedInstanceState);  
		setContentView(R.layout.logo); 
		getResources().getConfiguration().locale.getCountry();
		if (CityInfo.isRemainAutoFirst == true) //是否记录定位首次选择
		{
			// 记住上次选定的定位方式
			preferences_atuo_location = getSharedPreferences("is_auto_location",
					Activity.MODE_PRIVATE);
			// getBoolean falls back to the current CityInfo.IsAuto, so the flag changes only when
			// a value was saved under "is_auto_location" earlier.
			CityInfo.IsAuto = preferences_atuo_location.getBoolean(
					"is_auto_location",
					CityInfo.IsAuto);
			editor_atuo_location = preferences_atuo_location.edit();
		}
		
		// Showing the install prompt does not block, so onCreate goes on to load the image and
		// start the fade either way.
		if(!IgrsInterface.getInstance().isInstalled(LogoActivity.this ,"com.beltenor.base"))//检测IGRS基础服务是否安装
			setWirelessDialog(LogoActivity.this,0);
		else
		{//若已安装则运行服务
			IgrsInterface.getInstance().bindBasicService(LogoActivity.this);//运行IGRS服务		
		}
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// inSampleSize 2 decodes at half width and half height, a quarter of the pixels; for
		// example a 1080x1920 image becomes 540x960.
		opt.inSampleSize = 2;
		bitmap = BitmapFactory.decodeStream(getResources().
				openRawResource(R.drawable.loading_bg_img), null, opt);
		imgLogo = (ImageView) findViewById(R.id.logo);
		imgLogo.setImageBitmap(bitmap);
		// With false, each child animation keeps its own interpolator instead of sharing the
		// set's.
		AnimationSet animat = new AnimationSet(false);
		AlphaAnimation ani = new AlphaAnimation(0.0f, 1.0f);
		ani.setDuration(2000);
		animat.addAnimation(ani);
		imgLogo.startAnimation(animat);
		ani.setAnimationListener(new Animation.AnimationListener(){
			public void onAnimationStart(Animation animation){
				
			}
			
			public void onAnimationRepeat(Animation animation)
			{
				
			}

			// The rest of startup is driven from here, after the 2000 ms fade has finished.
			public void onAnimationEnd(Animation animation)
			{
				// Without a network the type-1 dialog appears and the splash stays open;
				// MainActivity is started only when detectNetwork returns true.
				if(!detectNetwork(LogoActivity.this))
					setWirelessDialog(LogoActivity.this, 1);
				else
				{                         
					//启动内部模块
					Intent it = new Intent(Intent.ACTION_MAIN);
					it.setClass(getApplication(), MainActivity.class);
					it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(it);					
					finish();//finish必须要有，否则当INDEX页点击返回将来logo界面
					// 动画结束后释放内存
					if (bitmap.isRecycled()) {
						bitmap = null;
						bitmap.recycle();
					}			
				}
			}
		});
		
	}//end onCreate
	
	/*
	 *  网络检测
	 */
	private boolean detectNetwork(Context context){
		// Returns true only when a ConnectivityManager exists and reports an active network that
		// isAvailable. A null NetworkInfo, meaning no active network, leaves the result false.
		boolean isNetOk = false;
		ConnectivityManager connManager = (ConnectivityManager)context.getApplicationContext().
				getSystemService(CONNECTIVITY_SERVICE);
		if(connManager != null){
			NetworkInfo info = connManager.getActiveNetworkInfo();
			if (info != null && info.isAvailable())
				isNetOk = true;
		}
		return isNetOk;	
	}
	
	/*
	 * 提示对话框：0 未安装IG基础服务，1 网络未开启
	 */
	private void setWirelessDialog(Activity act,int type){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Only types 0 and 1 set a message, a title and buttons; any other value shows an empty
		// dialog.
		if(type == 0){
			builder.setMessage(""+getResources().getString(R.string.install_rigs));
			builder.setTitle(""+getResources().getString(R.string.or_sure));
			builder.setPositiveButton(""+getResources().getString(R.string.yes) , new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog , int which){
					// Passes the file name "igrs.apk" to installIgrsBase.
					IgrsInterface.getInstance().installIgrsBase(LogoActivity.this,"igrs.apk");//安装IG基础服务
				}
			});
			// The empty handler leaves it to the dialog's default behaviour of dismissing on
			// click.
			builder.setNegativeButton("" + getResources().getString(R.string.cannel) , new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog , int which){
				}
			});
		}
		else if(type == 1){
			builder.setMessage(""+getResources().getString(R.string.open_internet));
			builder.setTitle(""+getResources().getString(R.string.or_sure));
			builder.setPositiveButton(""+getResources().getString(R.string.yes) , new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog , int which){
					// Opening the system Wi-Fi settings pauses this activity, and onPause then
					// finishes it, so the splash does not resume on return.
					startActivityForResult(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS),0);
				}
			});
			builder.setNegativeButton("" + getResources().getString(R.string.cannel), new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog , int which){
				}
			});
		}
		builder.create().show();
	}
	
	
	/**
	 * Any pause, including the install flow or the Wi-Fi settings screen opened from the dialogs,
	 * ends the splash.
	 */
	protected void onPause() { 
		super.onPause();		
		finish();//当切换到别的应用或锁屏时，activity finish
	}
}
