/*
 * Singleton that connects the app to a remote service in the package com.beltenor.base and relays
 * connection events to one IgrsBaseConnectListener. connectBaseService first checks whether
 * ProviderRemoteService is running. If it is, it starts and binds it, or notifies the listener at
 * once when a binder is already held. If it is not running and no activity answers the
 * IGRSBaseServiceEntry.foo action, a dialog offers to install a bundled APK. Cancelling, or a
 * completed copy and installer launch, ends the process. onServiceConnected stores the interface
 * returned by getIgrsBaseService, and unbindService or a disconnect clears it.
 */
package com.example.hisense_ac_client_v2.igrs;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;

import com.beltenor.base.IProviderExporterService;
import com.beltenor.base.IgrsBaseConnectListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

/**<h2>服务基类</h2>
 * <br> 
 */
public class BaseServiceController implements ServiceConnection {
	
	private static BaseServiceController instance = null;
	private IProviderExporterService igrsBaseService = null;
	/**
	 * Only the most recent listener is kept; each connectBaseService call replaces it.
	 */
	private IgrsBaseConnectListener mListener;
	/**
	 * Holds bindService's return value, meaning the bind request was accepted, not that
	 * onServiceConnected has run.
	 */
	private boolean isBind = false;
	private Context context;

	private BaseServiceController() {

	}

	public static BaseServiceController get() {
		if (instance == null)
			instance = new BaseServiceController();

		return instance;
	}

	/**
	 * 解除服务绑定
	 * @param ctx
	 */
	public void unbindService(Context ctx) {
		Log.i(BaseServiceController.class.getName(), "unbind.....");
		// Android throws IllegalArgumentException if this connection is not bound to ctx; clearing
		// the fields afterwards makes the next connect bind again.
		ctx.unbindService(this);
		igrsBaseService = null;
		isBind = false;
		Log.i(BaseServiceController.class.getName(), "unbind sucess");
	}

	/**
	 * 连接服务
	 * @param ctx
	 * @param listener
	 */
	@SuppressWarnings("deprecation")
	public void connectBaseService(final Context ctx, IgrsBaseConnectListener listener) {
		mListener = listener;
		context = ctx;
		
		// Read before the branches so the dialog labels can be chosen by language.
		String language = context.getResources().getConfiguration().locale.getLanguage();

		// Both branches call startService before binding, so the service stays started after
		// unbind until it is stopped.
		if (isStartBasicStackService(ctx)) {
			if (igrsBaseService == null) {
				Intent intent = new Intent(IProviderExporterService.class.getName());
				intent.setPackage("com.beltenor.base");
				ctx.startService(intent);

				isBind = ctx.bindService(intent, this, Context.BIND_AUTO_CREATE);
				Log.i(BaseServiceController.class.getName(), "bind status:" + isBind);
			} else {
				// A held binder means no new connection callback will arrive, so the listener is
				// told directly.
				if (mListener != null)
					mListener.onServiceConnected();
			}

		} else {
			final Intent intent = new Intent("IGRSBaseServiceEntry.foo");
			// Resolving an activity for this action tests whether the base package answers it;
			// null means nothing handles it.
			ResolveInfo info = ctx.getPackageManager().resolveActivity(intent, 0);
			String alert = "";
			if("".equalsIgnoreCase(language)){
				alert = "";
			}
			else{
				alert = "alert";
			};
			String message = "";
			if("".equalsIgnoreCase(language)){
				message = "";
			}
			else{
				message = "please install IgrsBase before using,make sure installing now?";
			};
			String comfirm = "";
			if("".equalsIgnoreCase(language)){
				comfirm = "";
			}
			else{
				comfirm = "";
			};
			if (info == null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
				builder.setTitle(alert);
				builder.setMessage(message);

				builder.setPositiveButton(comfirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dlg, int btn) {
						Intent intent = new Intent();  
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
						intent.setAction(Intent.ACTION_VIEW);  
						String type = "application/vnd.android.package-archive";    
						AssetManager am = ctx.getAssets();
						try {  
						    InputStream is = am.open("IgrsBase.apk"); 
						    // Copies the APK from assets into the app's files directory in
						    // 1024-byte chunks until read returns -1, so the installer can open it
						    // by file Uri.
						    FileOutputStream fos = ctx.openFileOutput("IgrsBase.apk", Context.MODE_WORLD_READABLE);
						    byte[] buffer = new byte[1024]; //缓冲大小
						    int count = 0;
						    while ( (count = (is.read(buffer))) != -1 ) {  
						      fos.write(buffer, 0, count);
						    }
						    fos.flush();  
						    is.close();  
						    fos.close();  
						}  
						catch (Exception e) { 
							// no installer for a missing or partial copy
							return;
						}  
						// Must match the path openFileOutput wrote to above.
						File f = new File(ctx.getFilesDir().getPath() + "/"  + "IgrsBase.apk");    
						intent.setDataAndType(Uri.fromFile(f), type);   
						ctx.startActivity(intent);
						// The process ends right after the installer is launched, so the app has
						// to be started again after installation.
						android.os.Process.killProcess(android.os.Process.myPid()); // 主动结束该进程
					}
				});
				String cancel = "";
				if("".equalsIgnoreCase(language)){
					cancel = "";
				}
				else{
					cancel = "cancel";
				};
				builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						// Cancelling also ends the process; no bind is attempted.
						android.os.Process.killProcess(android.os.Process.myPid()); // 主动结束该进程

					}
				});
				builder.show();
			} else {
				// Installed but not running: starts and binds it the same way as the running case.
				Intent intent1 = new Intent(IProviderExporterService.class.getName());
				intent1.setPackage("com.beltenor.base");
				ctx.startService(intent1);
				isBind = ctx.bindService(intent1, this, Context.BIND_AUTO_CREATE);
			}
		}
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		
		// Converts the binder only once; a repeated callback keeps the first interface.
		if (igrsBaseService == null) {
			igrsBaseService = IProviderExporterService.Stub.asInterface(service);
			Log.i(getClass().getSimpleName(), "igrsBaseServer service connected");
		}

		// Notifies on every connection callback, including reconnects after a disconnect.
		if (mListener != null && igrsBaseService != null)
			mListener.onServiceConnected();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// Cleared so getIgrsBaseService returns null until the system reconnects; isBind is left
		// unchanged.
		igrsBaseService = null;
		if (mListener != null)
			mListener.onServiceDisconnected();
	}
	
	public IProviderExporterService getIgrsBaseService() {
		return igrsBaseService;
	}
	 
	/**
	 * 是否已经绑定服务
	 * @return
	 */
	public boolean isBindSucess() {
		return isBind;
	}

	/**
	 * 是否启动相应服务
	 * @param ctx
	 * @return
	 */
	private boolean isStartBasicStackService(Context ctx) {
		ActivityManager mActivityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the first 100 running services are scanned; a match beyond that reads as not
		// running.
		List<ActivityManager.RunningServiceInfo> mServiceList = mActivityManager.getRunningServices(100);
		boolean mProviderIsStart = igrsBaseServiceIsStart(mServiceList, "com.beltenor.base.ProviderRemoteService");
		return mProviderIsStart;
	}

	private boolean igrsBaseServiceIsStart(List<ActivityManager.RunningServiceInfo> mServiceList, String className) {
		boolean isStart = false;
		for (int i = 0; i < mServiceList.size(); i++) {
			// Compares the full class name of each running service with the given name.
			if (className.equals(mServiceList.get(i).service.getClassName()) == true) {
				isStart = true;
				break;
			}
		}
		return isStart;
	}
}
