/*
 * Reports changes in the external media library as a packet to the service's reader thread.
 * initialize must run before start, because start uses the stored service. start registers one
 * ContentObserver on the external image, video and audio collections. On a change, at most once
 * every two minutes, it sends a MultiMediaChangeBean flagged as a database change, carrying the
 * last media-scanner action. The bean is wrapped in an IQ of type RESULT. stop unregisters the
 * observer.
 */
package com.beltenor.base.conn.fileAccess;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;

import com.beltenor.base.ProviderRemoteService;
import com.beltenor.base.common.BaseModule;
import com.beltenor.base.protocol.IQImpl;

import java.util.HashSet;

import org.jivesoftware.smack.packet.IQ;

/**
  * @ClassName: FileObserverModule
  * @Description: 处理请求媒体库文件改变的通知处理类
  */
public class FileObserverModule extends BaseModule {
	private static final String TAG = FileObserverModule.class.getName();
	private ContentObserver contentObserver;
	private Handler hander;
	private SharedPreferences mPreferences;
	private ProviderRemoteService context;
	/**
	 * Starts at 0, so the first change after start always passes the two-minute check.
	 */
	private long previousUpdateTime;
	public FileObserverModule(String moduleName) {
		super(moduleName);
	}
	private HashSet<String> exludingPathSet;
	//文件变化的监听器
	private RecursiveFileObserver watchFileChangeObserver;
	
	@Override
	public void destroy() {
		super.destroy();
	}
	@Override
	public void initialize(ProviderRemoteService server) {
		super.initialize(server);
		this.context = server;
		mPreferences = context.getSharedPreferences("setting_infos", Context.MODE_PRIVATE);
	}
	
	@Override
	public void start() throws IllegalStateException {
		exludingPathSet = new HashSet<String>();
		exludingPathSet.add("snapshots");
		
		 // Handing this main-looper Handler to the ContentObserver makes onChange run on the main
		 // thread, so previousUpdateTime is only touched there.
		 hander = new Handler(context.getMainLooper()){  
			 public void handleMessage(Message msg) {
				 Log.i(TAG, msg.toString());
			 }  
		};
		
			contentObserver = new ContentObserver(hander) {
				// 120,000 ms between reports.
				final long intermidTime = 2 * 60 * 1000;
				@Override
				public void onChange(boolean selfChange) {
					Log.i(TAG, "change:" + selfChange);
					// Changes inside the window are dropped, not queued. With a report at 0 s, a
					// change at 90 s is ignored and the next change at 130 s is reported.
					if ((System.currentTimeMillis() - previousUpdateTime) > intermidTime) {
						MultiMediaChangeBean multiMediaChangeBean = new MultiMediaChangeBean();
						multiMediaChangeBean.setMediaDbChange(true);
						// This is null until the scanner receiver has seen a start or finish
						// broadcast.
						multiMediaChangeBean.setScanAction(current_scan_status);
						IQImpl devicesInfo = new IQImpl(multiMediaChangeBean.getChildElement(), multiMediaChangeBean.getNamespace(),
								multiMediaChangeBean.payloadToXML());
						devicesInfo.setType(IQ.Type.RESULT);
						context.getReaderThreadWork().processPacket(devicesInfo);
						previousUpdateTime = System.currentTimeMillis();
					}
				}
			};
			ContentResolver contentResolver = context.getContentResolver();
			// Passing true for notifyForDescendants makes changes to individual item URIs under
			// each collection trigger the observer too.
			contentResolver.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, contentObserver);
			contentResolver.registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, contentObserver);
			contentResolver.registerContentObserver(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, true, contentObserver);

	}
	
	@Override
	public void stop() {
		if(hander != null){
			hander = null;
		}
		
		//监听文件变更的观察停止
		if (watchFileChangeObserver != null) {
			watchFileChangeObserver.stopWatching();
		}
		
		 // Setting the field to null after unregistering keeps a second stop call from
		 // unregistering again.
		 if(contentObserver != null){
			 context.getContentResolver().unregisterContentObserver(contentObserver);
		 }
		 contentObserver = null;
	}
	
	private String current_scan_status;
	//监听扫描情况
	private class ScanSdCardFilesReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_MEDIA_SCANNER_STARTED.equals(action)) {
				current_scan_status = action;
			} else if (Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(action)) {
				current_scan_status = action;
			}
		}
	}
}
