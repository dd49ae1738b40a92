/*
 * Wraps a remote service connection used to discover, bind, connect to and control air-conditioner
 * devices over a LAN path or a WAN path. bindBasicService must run first: it stores the context,
 * derives the user ID from the WiFi MAC address and connects through IgrsBaseProxyManager. When
 * the service reports ready, setup registers or logs in, registers result handlers and starts the
 * reconnect and heartbeat timers. Commands are JSON strings sent through
 * TransmissionMultiMediaManager, each arming a 5-second timeout. Replies arrive on notifyHandler,
 * which updates the shared CurrentDev, TempDev and Status state, the local database and the
 * "lastDev" preferences, then tells the UI through broadcast intents and toasts.
 */
package com.example.hisense_ac_client_v2.igrs;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Chronometer;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.example.hisense_ac_client_v2.R;
import com.example.hisense_ac_client_v2.db.DatabaseProxy;
import com.example.hisense_ac_client_v2.db.DbModel;
import com.example.hisense_ac_client_v2.util.ComparatorList;
import com.example.hisense_ac_client_v2.util.CurrentDev;
import com.example.hisense_ac_client_v2.util.TempDev;
import com.beltenor.base.IProviderExporterService;
import com.beltenor.base.IgrsBaseConnectListener;
import com.beltenor.base.android.util.IgrsType;
import com.beltenor.base.android.util.ResourceInfo;
import com.beltenor.base.appcallbacks.IConnectionCallback;
import com.beltenor.base.lan.IgrsLanInfo;
import com.beltenor.base.lan.beans.LocalResourceTransformBean;
import com.beltenor.base.pakects.iqs.AcCommandAckBean;
import com.beltenor.base.pakects.iqs.AcCommandBean;
import com.beltenor.base.pakects.iqs.AcCommandResponseBean;
import com.beltenor.base.pakects.iqs.ChangeVerificationCodeBean;
import com.beltenor.base.pakects.iqs.CommandWanBaseBean;
import com.beltenor.base.pakects.iqs.OfflineBindDeviceBean;
import com.beltenor.base.pakects.iqs.UserWanLoginBean;
import com.beltenor.base.pakects.iqs.UserWanRegBean;
import com.beltenor.base.parcelable.ReferenceCmdInfoBean;
import com.beltenor.base.services.callbacks.IFetchLanFriendsListCallback;
import com.beltenor.base.services.callbacks.IFetchMultimediaResourceCallback;
import com.beltenor.base.services.callbacks.IPickupNetFriendsCallBack;
import com.beltenor.base.services.lantransfer.IgrsBaseExporterLanService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A class that encapsulates all the methods of igrs
 */
public class IgrsInterface {
		
	/**
	 * Single shared instance, created on the first getInstance call.
	 */
	private static IgrsInterface igrsInterface = null;
	/**
	 * Every service call in this class goes through this one proxy manager.
	 */
	private IgrsBaseProxyManager igrsBaseProxyManager = IgrsBaseProxyManager.getInstance();
	private IgrsBaseConnectListener igrsBaseConnectListener = null;
	
	/**
	 * igrsBaseExporterLanService
	 */
	private IgrsBaseExporterLanService igrsBaseExporterLanService;
	
	/**
	 * Interface Collections for invoking iProviderExporterService
	 */
	private IProviderExporterService iProviderExporterService;
	
	/**
	 * Stays null until onServiceConnected builds it; every send method depends on it.
	 */
	private TransmissionMultiMediaManager transmissionMultiMediaManager;
	
	/**
	 * Store a list of local devices
	 */
	private List<IgrsLanInfo> localDev = new ArrayList<IgrsLanInfo>();

	
	/**
	 * Here's whether or not to connect the network status
	 */
	private boolean serverConnecting=false;
	/**
	 * Here's the LAN network connection status
	 */
	private boolean lanNetworkConnect=false;
	/**
	 * Here's the WAN network connection status
	 */
	private boolean internetConnect=false;
	
	/**
	 * Built in bindMessage and handed to connectToIgrsBaseService; messages with arg2 20 or 10
	 * drive startup or process exit.
	 */
	private Handler netConnectHandler;	
	/**
	 * True while a bind request is pending and false for unbind; bindHandler picks its branch from
	 * it, and status message 24 resets it.
	 */
	private boolean bindtype=false;	
	/**
	 * Set when a connect or reset command is sent, and by the timeout task; status message 24
	 * copies TempDev into CurrentDev only while this or IsBind is true.
	 */
	private boolean IsConnect=false;
	private boolean IsBind=false;
	/**
	 * Counts failed registration replies; once it passes 3, no further registration is sent.
	 */
	private int registfail=0;
	/**
	 * Counts failed login replies; once it passes 3, no further login is sent.
	 */
	private int loginfail=0;	
	/**
	 * Wraps bindHandler and is rebuilt for each bind or unbind request so results land there.
	 */
	private Messenger messenger;
	private Context context;
	private String currBindedId;
	private String currUnbindedId;
	/**
	 * Built from the WiFi MAC address; it is also sent as the password for both registration and
	 * login.
	 */
	private  String userID=null;
	/**
	 * One-shot 5-second timeout for the latest command; replaced on each send and cancelled by any
	 * command reply.
	 */
	private Timer timer=null;
	/**
	 * One-shot 5-second timeout for a bind request; cancelled when a bind result arrives.
	 */
	private Timer bindTimer=null;
	/**
	 * Runs ReconnectTimerTask every 5 seconds once the service is connected.
	 */
	private Timer reconnectTimer=null;
	/**
	 * Runs HeartbeatTimerTask every 30 seconds once the service is connected.
	 */
	private Timer heartBeatTimer=null;	
	/**
	 * Started when a command is sent and stopped when its reply arrives, giving the round-trip
	 * time.
	 */
	private Chronometer cm;
	/**
	 * Consecutive command timeouts; a reply carrying hsresult resets it to 0.
	 */
	private int timeoutCount=0;
	/**
	 * Written by the network-check threads and read through getReachable.
	 */
	private boolean isReachable=false;

	/**
	 * When set, the next successful control reply broadcasts the smart action instead of the usual
	 * update, then clears this flag.
	 */
	private boolean isRecommend=false;
	
	/**
	 * Only builds the handler and listener here; context is still null, and it is used later, once
	 * callbacks fire after bindBasicService.
	 */
	private IgrsInterface() {
		// defining the Handler callback method
		bindMessage();
		bindIgrsBasicInfo();
	}
	
	public TransmissionMultiMediaManager getTransmissionMultiMediaManager(){
		return transmissionMultiMediaManager;
	}	

	/**
	 * Get an instance of IGRSInterface
	 * @return
	 */
	public static IgrsInterface getInstance() {
		// Later calls return the instance built here.
		if (igrsInterface == null) {
			igrsInterface = new IgrsInterface();
		}
		return igrsInterface;
	}
	
	/**
	 * Datagram handler definitions for the AppServer service connection
	 */
	@SuppressLint("HandlerLeak")
	private void bindMessage() {
		 netConnectHandler = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					// arg2 20 means the base service is connected: run setup, then start the
					// reconnect timer (first run after 5 s, then every 5 s) and the heartbeat
					// timer (first run after 30 s, then every 30 s).
					if(msg.arg2 == 20) {
						igrsBaseConnectListener.onServiceConnected();
						reconnectTimer=new Timer(true);
						reconnectTimer.schedule(new ReconnectTimerTask(), 5*1000,5*1000);
						
						heartBeatTimer=new Timer(true);
						heartBeatTimer.schedule(new HeartbeatTimerTask(), 30*1000,30*1000);	
					} else if(msg.arg2 == 10) {
						// arg2 10 ends this app's own process.
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				}
			};
	}
	
	/**
	 * The initialization method for igrsBaseConnectListener
	 */
	private void bindIgrsBasicInfo() {
		
		// Its onServiceConnected performs all setup that needs the remote services, so none of it
		// runs before the connection exists.
		igrsBaseConnectListener = new IgrsBaseConnectListener() {

			@Override
			public void onServiceDisconnected() {
			}

			@Override
			public void onServiceConnected() {
				// Here to register Igrsproxyresult (Handler handler) if you need to send and receive AC commands.
				initHandlerCallBack();
				// hasRegedit is written true by loginHandler after a registration reply of 200 or
				// 421, so later launches log in directly instead of registering again.
				SharedPreferences spf=context.getSharedPreferences("regedit", 0);
                boolean hasRegedit=spf.getBoolean("hasRegedit", false);
                //如果注册过就以登录的方式得到在线/离线模式信息
                if(hasRegedit){
                	offOrLogin(true);
                }else{                	
                	registUserName();
                }
                //Get a service iProviderExporterService interface
                try {
                    // The connection callback is registered only when the service is present; it
                    // keeps serverConnecting, internetConnect and lanNetworkConnect current.
                    iProviderExporterService = igrsBaseProxyManager.getConnectService();
                    if(iProviderExporterService!=null){
                    	 iProviderExporterService.registerConnectionCallback(iConnectionCallback);
                    }                   
				} catch (RemoteException e2) {
					e2.printStackTrace();
				}
                igrsBaseExporterLanService = igrsBaseProxyManager.getLanNetWorkService();
                // Built after both services are fetched, with notifyHandler as the target for
                // command replies.
                transmissionMultiMediaManager=new TransmissionMultiMediaManager(context,iProviderExporterService,igrsBaseExporterLanService,notifyHandler);
                //Here is to register Igrsproxyresult (strAccessId, handler), for the Hisense air-conditioner offline and reference control equipment sent
                igrsBaseProxyManager.registerIgrsProxyResultConnectHandler("http://www.igrs.org/av/control", notifyHandler);
                igrsBaseProxyManager.registerIgrsProxyResultConnectHandler("http://www.igrs.org/ac/command/response", notifyHandler); 
                igrsBaseProxyManager.registerIgrsProxyResultConnectHandler("http://www.igrs.org/ac/command/ack", notifyHandler); 
                igrsBaseProxyManager.registerIgrsProxyResultConnectHandler("http://www.igrs.org/ac/command", notifyHandler); 
                igrsBaseProxyManager.registerIgrsProxyResultConnectHandler("http://www.igrs.org/ac/command_responce", notifyHandler); 
               
                // Register the LAN friend list and net friend callbacks
                try {
    				// Friend-list updates go to ifetchFriendsCallBacks; the LAN state is read once
    				// here and then kept by iConnectionCallback.
    				igrsBaseProxyManager.getLanNetWorkService().registerIFetchLanFriendsListCallback(ifetchFriendsCallBacks, "");
    				igrsBaseProxyManager.getConnectService().registerIPickupNetFriendsCallBack(iPickupNetFriendsCallBack);
    				lanNetworkConnect= igrsBaseProxyManager.getConnectService().isLanNetWorkConnecting();   	   		
    	    	} catch (RemoteException e) {
    				e.printStackTrace();
    	    	}
                //拉取局域网上设备
    			try {
    				// Seeds localDev with the devices already visible on the LAN.
    				List<IgrsLanInfo> testFriendList =igrsBaseProxyManager.getLanNetWorkService().getFriendsList();
    				if(testFriendList!=null && testFriendList.size()>0){
    					for (IgrsLanInfo friend : testFriendList) {
    						localDev.add(friend);
    					}
    				}
    			} catch (RemoteException e) {
    				e.printStackTrace();
    			}
            
                // Use the Map structure to define the parameters for sending and receiving data
    			IFetchMultimediaResourceCallback igrsLanMultiMediaCallBack=new IFetchMultimediaResourceCallback.Stub() {
    				@Override
    				public void processMultimediaResource(List<ResourceInfo> serviceFriend) throws RemoteException {
    					for (ResourceInfo income : serviceFriend) {
    					}
    					
    				}
    			};
    				
    			// Asks for the first page (index 0) of up to 10 music entries.
    			Map<String, String> rule = new HashMap<String, String>();
    			rule.put("pageIndex", "0");
    			rule.put("pageCount", "10");
    			rule.put("fileType",
    					IgrsType.FileType.music.name());		
    			try {
    				igrsBaseProxyManager.getLanNetWorkService().requestMultimediaResourceList("",igrsLanMultiMediaCallBack,
    						rule);
    			} catch (RemoteException e1) {
    				e1.printStackTrace();
    			}
    			try {
    				igrsBaseProxyManager.getLanNetWorkService().registerIFetchLanFriendsListCallback(ifetchFriendsCallBacks, "");
    			} catch (RemoteException e) {
    				e.printStackTrace();
    			}    			
			}			
		};
	}
	
	/**
	 * Registers the handler for relocal address results
	 */
	private void initHandlerCallBack() {
		// Register handler to receive datagram
		igrsBaseProxyManager.registerIgrsProxyResultConnectHandler("http://www.igrs.org/relocalAddress", notifyHandler);
	}
	
	/**
	 * Derives the user ID from the WiFi MAC address and connects to the IGRS base service
	 * @param tempContext
	 */
	public void bindBasicService(Context tempContext) {	
		try {
			// Stored first because every handler and database call in this class uses this
			// context.
			context=tempContext;
			WifiManager macwifi=(WifiManager)context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo mac=macwifi.getConnectionInfo();
			// Example: a MAC of AA:BB:CC:DD:EE:FF becomes "haabbccddeeff", 13 characters.
			userID = "h"+mac.getMacAddress().replace(":","").toLowerCase();
			// IDs of 18 or more characters are cut to their first 17; the 13-character example
			// stays unchanged.
			userID=userID.length()>=18?userID.substring(0,17):userID;
			Log.i("IgrsInterface", "userID:"+userID);
			cm=new Chronometer(context);		
			// The connect result comes back on netConnectHandler with arg2 20.
			igrsBaseProxyManager.connectToIgrsBaseService(context, netConnectHandler);							
		}catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
		/**
		 * Invoked asynchronously for performing callback functions when a user's friend list is refreshed
		 */
		private IFetchLanFriendsListCallback ifetchFriendsCallBacks = new IFetchLanFriendsListCallback.Stub() {
			@Override
			public void processFriendsUpdate(List<IgrsLanInfo> myfriend)
					throws RemoteException {
				// Posts what 22 to notifyHandler, which only broadcasts DeviceListRefresh; the
				// list in obj is not read there.
				Message message=new Message();
				message.obj=myfriend;
				message.what=22;
				notifyHandler.sendMessage(message);	
			}
		};	
		
		/**
		 * Service load state listener functions
		 */
		private IConnectionCallback iConnectionCallback = new IConnectionCallback.Stub() {

			@Override
			public void serviceLoadingFinish() throws RemoteException {
			}
			@Override
			public void onRunningException(boolean iscrash)
					throws RemoteException {
			
			}
			@Override
			public void onConnectionChanged(boolean isConnectionValid) throws RemoteException {
				// These three flags mirror what the remote service reports on its callback thread.
				serverConnecting = isConnectionValid;
				
			}
			@Override
			public void onConnectionInternetChanged(boolean isNetConnValid)	throws RemoteException {
				internetConnect = isNetConnValid;
				
			}
			
			@Override
			public void onConnectionLanChanged(boolean isLanConnValid)
					throws RemoteException {
				lanNetworkConnect = isLanConnValid;
				
			}
		};		
		private IPickupNetFriendsCallBack  iPickupNetFriendsCallBack;

		/**
		 * Every 30 s, sends a muted reconnect when the last verify code was accepted and no reply
		 * has cleared isNeedBeat since the previous tick. Example: a reply at 10 s sets isNeedBeat
		 * false, so the tick at 30 s skips the beat and only re-arms the flag.
		 */
		class HeartbeatTimerTask extends TimerTask{
			@Override
			public void run() {
				//如果密码正确，就建立心跳
				if(isCodeRight&&isNeedBeat){

   					connectLastDevice(true);   				
				}
				isNeedBeat=true;
			}  
        }	
				
		/**
		 * Every 5 s, reconnects unmuted while no device is current. After a connect reply with a
		 * wrong code, isCodeRight is false and these retries stop until a later connect succeeds.
		 */
		class ReconnectTimerTask extends TimerTask{

			@Override
			public void run() {
				if(CurrentDev.getInstance().getId()==null&&isCodeRight){
	   				connectLastDevice(false);
	         	}
				
			} 
        }	
				
		/**
		 * Fires 5 s after a command that got no reply.
		 */
		class MyTimerTask extends TimerTask{ 
				@Override
				public void run() {
					timeoutCount++;
					// Example: a first timeout raises the count to 1 and only broadcasts
					// TransmissionTimeOut; a second consecutive one also clears the current
					// device, broadcasts the break and resets the count to 0.
					if(timeoutCount>=2){//连续两次超时则视为连接断开
						timeoutCount=0;
						CurrentDev.getInstance().setId(null);
						sendIgrsBroadcast("AirconditionConnectBreak_Broadcast_action");
					}
					// Cancels its own Timer, so the next sendCmdToDevice creates a fresh one.
					timer.cancel();
					// Lets a following status message 24 promote TempDev to the current device.
					IsConnect=true;
					sendIgrsBroadcast("TransmissionTimeOut_Broadcast_action");
					
				}  
		} 
		/**
		 * Fires when no bind result cancelled bindTimer within 5 s of the request.
		 */
		class BindTimerTask extends TimerTask{
			@Override
			public void run() {
				bindTimer.cancel();
				sendIgrsBroadcast("BindTimeOut_Broadcast_action");				
			}  
	} 
	/**
	 * Receives what 34 results for userBindDevice and userUnBindDevice through messenger; arg1
	 * holds the result code, and bindtype tells bind from unbind.
	 */
	Handler bindHandler = new Handler() {
		@SuppressLint("ShowToast")
		@Override
		public void handleMessage(Message msg) {
			Log.v("IgrsInterface", "bindHandler msg.what="+msg.what);
			Log.v("IgrsInterface", "bindHandler msg.arg1="+msg.arg1);
			try {
			
				if(msg.what == 34) {// bind/unbind result
					switch (msg.arg1) {
					// Code 2000 on bind stores TempDev in the database and connects to it with its
					// check code, so TempDev must hold the device before bindDevice is called. On
					// unbind it deletes the current device and clears CurrentDev and the lastDev
					// preferences.
					case 2000://绑定执行/解绑定成功
						if(bindtype){
							//增加到已绑定的列表（广播）
							saveToBindedList();				
							connectDevice(TempDev.getInstance().getId(),false,TempDev.getInstance().getCheckCode(),false);
							sendIgrsBroadcast("AirconditionBind_Broadcast_action");
							Toast.makeText(context, context.getString(R.string.bind_sucess), Toast.LENGTH_SHORT).show();	
							if(bindTimer!=null){
								bindTimer.cancel();
							}
						}else{
							currUnbindedId=CurrentDev.getInstance().getId();
							DatabaseProxy.getInstance(context).delUnbindedId(currUnbindedId);
							CurrentDev.getInstance().setId(null);
							CurrentDev.getInstance().setIsWan(false);
							CurrentDev.getInstance().setNickName(null);
							SharedPreferences spf=context.getSharedPreferences("lastDev", 0);
		   					SharedPreferences.Editor editor=spf.edit();
		   					editor.clear().commit();
							sendIgrsBroadcast("AirconditionUnbind_Broadcast_action");
							Toast.makeText(context, context.getString(R.string.unbind_sucess), Toast.LENGTH_SHORT).show();			
						}						
						break;
					// Code 2001 counts as failure for bind, but for unbind it is handled like a
					// success with a LAN-specific toast.
					case 2001://局域网解绑定会返回该值
						if(bindtype){
							if(bindTimer!=null){
								bindTimer.cancel();
							}
							sendIgrsBroadcast("AirconditionBindFailed_Broadcast_action");
							Toast.makeText(context, context.getString(R.string.send_failed), Toast.LENGTH_SHORT).show();		
						}else{
							currUnbindedId=CurrentDev.getInstance().getId();
							DatabaseProxy.getInstance(context).delUnbindedId(currUnbindedId);
							CurrentDev.getInstance().setId(null);
							CurrentDev.getInstance().setIsWan(false);
							CurrentDev.getInstance().setNickName(null);
							SharedPreferences spf=context.getSharedPreferences("lastDev", 0);
		   					SharedPreferences.Editor editor=spf.edit();
		   					editor.clear().commit();
		   					sendIgrsBroadcast("AirconditionUnbind_Broadcast_action");
							Toast.makeText(context, context.getString(R.string.unbind_ok_lan), Toast.LENGTH_SHORT).show();	
						}
						break;
					// Code 2008 is reported as already bound and treated as a bind failure
					// whatever bindtype is.
					case 2008:
						if(bindTimer!=null){
							bindTimer.cancel();
						}
						sendIgrsBroadcast("AirconditionBindFailed_Broadcast_action");
						Toast.makeText(context, context.getString(R.string.has_binded), Toast.LENGTH_SHORT).show();
						break;
					// Code 2017 ends a pending bind with a failure broadcast; for unbind it only
					// shows the toast.
					case 2017:
						if(bindtype){
							if(bindTimer!=null){
								bindTimer.cancel();
							}
							sendIgrsBroadcast("AirconditionBindFailed_Broadcast_action");
							Toast.makeText(context, context.getString(R.string.user_not_exist), Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(context, context.getString(R.string.user_not_exist), Toast.LENGTH_SHORT).show();
						}
						break;
					// Any other code fails a pending bind and shows the send-failed toast.
					default:
						if(bindtype){
							if(bindTimer!=null){
								bindTimer.cancel();
							}
							sendIgrsBroadcast("AirconditionBindFailed_Broadcast_action");
							Toast.makeText(context, context.getString(R.string.send_failed), Toast.LENGTH_SHORT).show();		
						}else{
							Toast.makeText(context, context.getString(R.string.send_failed), Toast.LENGTH_SHORT).show();	
						}						
						break;
					}
				}		
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Gets registration replies (what 60) and login replies (what 10) through the messengers built
	 * in registUserName and offOrLogin.
	 */
	Handler loginHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {		
				Log.v("IgrsInterface", "loginHandler msg.what="+msg.what);
				Log.v("IgrsInterface", "loginHandler msg.arg1="+msg.arg1);
				switch (msg.what) {
				case 25:
	                LocalResourceTransformBean fileBean = (LocalResourceTransformBean) msg.obj;
	                break;
				/**
				 * Registration returns message
				 */
				case 60:
					// Result 421 is handled exactly like 200: both mark the user registered and go
					// on to log in.
					if (421==msg.arg1 ){
						SharedPreferences spf=context.getSharedPreferences("regedit", 0);
	                	SharedPreferences.Editor editor=spf.edit();
	                	editor.putBoolean("hasRegedit", true);
	                	editor.commit();	
	                	offOrLogin(true);//登录
					} else if (200==msg.arg1 ){
						SharedPreferences spf=context.getSharedPreferences("regedit", 0);
	                	SharedPreferences.Editor editor=spf.edit();
	                	editor.putBoolean("hasRegedit", true);
	                	editor.commit();	
	                	offOrLogin(true);//登录
					}else if(2002==msg.arg1){
						// Example: failures raise the counter to 1, 2 and 3 and each retries; the
						// fourth failure sends nothing more.
						if(++registfail<=3){
							registUserName();
						}
					}else{
						if(++registfail<=3){
							registUserName();
						}
					}					
					break;
				/**
				 * Login Returns message
				 */
				case 10:
					// arg1 21 means login succeeded; the device saved in lastDev is then
					// reconnected.
					if(21==msg.arg1){
						connectLastDevice(false);//登录成功后连接上次的设备
                        Log.v("IgrsInterface", "loginHandler:login success!");
                    }else{
                    	Log.v("IgrsInterface", "loginHandler:login failed!");
                    	// Login is retried up to three times, counted the same way as
                    	// registration.
                    	if(++loginfail<=3){
                    		offOrLogin(true);//这就为登录
						}                    		                    
                    }				
					break;
				default:
					break;
				}			
	
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Shared with both timer tasks: set false by a failed connect reply and true by a successful
	 * one.
	 */
	boolean isCodeRight=true;
	/**
	 * Cleared by any reply carrying hsresult and set again on each heartbeat tick.
	 */
	boolean isNeedBeat=true;
	/**
	 * Set by changeVerifyCode; the next offline-bind success reply skips its toast and clears it.
	 */
	private boolean isChangeCode=false;
    /**
     * Central reply handler: what 60 WAN send ack, 29 verify-code change ack, 27 LAN reply, 28 WAN
     * reply, 22 device list change, 24 status report.
     */
    Handler notifyHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(msg.what== 60) {//广域网发送成功
				String message="WAN_CONDITION_SEND_ACK";
				Toast.makeText(context,message, Toast.LENGTH_SHORT).show();
			}else if(msg.what==29){//修改验证码的应答
				AcCommandAckBean acAck=(AcCommandAckBean)msg.obj;
				if(acAck.getResult().equals("200")){
					saveToBindedList();
					CurrentDev.getInstance().setVerifyCode(TempDev.getInstance().getCheckCode());
					saveLastConnectInfo();
					sendIgrsBroadcast("AirconditionCodeChanged_Broadcast_action");	
					Toast.makeText(context, context.getString(R.string.change_code_sucess), Toast.LENGTH_SHORT).show();	
				}else{
					Toast.makeText(context, context.getString(R.string.change_code_failed), Toast.LENGTH_SHORT).show();	
				}
			}else if(msg.what==27){//局域网命令返回
				// Cancelling stops MyTimerTask from reporting a timeout for this command;
				// timeoutCount itself is reset only in processDataFromAC.
				if(timer!=null){
					timer.cancel();
					long  time  =  SystemClock.elapsedRealtime()-cm.getBase();
					cm.stop();
				}
				 //得到响应回来的数据，并解析
				AcCommandResponseBean acData=(AcCommandResponseBean)msg.obj;
				String data=acData.getData();
				processDataFromAC(data);				
			}else if(msg.what==28){//广域网命令返回
				if(timer!=null){
					timer.cancel();
					long  time  =  SystemClock.elapsedRealtime()-cm.getBase();
					cm.stop();
				}
				// Get the data from the response and parse it
				CommandWanBaseBean wanData=(CommandWanBaseBean)msg.obj;
				String data=wanData.getData();
				processDataFromAC(data);
			}else if(msg.what== 22){//设备列表有变化
				sendIgrsBroadcast("DeviceListRefresh_Broadcast_action");
			}else if(msg.what==24){//Get the current device's status information				
				// A pending connect or bind makes TempDev the current device and stores it in
				// lastDev; verifyCode is not written here.
				if(IsConnect||IsBind){
					CurrentDev.getInstance().setId(TempDev.getInstance().getId());
					CurrentDev.getInstance().setIsWan(TempDev.getInstance().getIsWan());
					CurrentDev.getInstance().setNickName(TempDev.getInstance().getNickName());
					SharedPreferences spf=context.getSharedPreferences("lastDev", 0);
				   	SharedPreferences.Editor editor=spf.edit();
				   	editor.putString("deviceId",TempDev.getInstance().getId());		
				   	editor.putBoolean("isWan",TempDev.getInstance().getIsWan());	
			        editor.putString("nickname",TempDev.getInstance().getNickName());
			        editor.commit();	
				}
				// Pending flags are cleared whether or not a device was promoted.
				bindtype=false;
				IsBind=IsConnect=false;
				ReferenceCmdInfoBean res=(ReferenceCmdInfoBean)msg.obj;
				// The fields are joined and everything before the first "{" is dropped, so only
				// the JSON object at the end is parsed. Example: "a:b:c:d:e:{...}" becomes
				// "{...}".
				String result=res.getCmdType()+":"+res.getCmdParam()+":"+res.getCmdCtrl()+":"+res.getCmdClass()+":"+res.getFrom()+":"+res.getCmdValue();
				result=result.substring(result.indexOf("{"));
				Map<String,Integer> MapData = (Map<String,Integer>) JSON.parse(result); 				
				// Each declared field of Status is set statically from the map entry of the same
				// name. A missing key yields null; when set rejects the value, the exception is
				// swallowed and the field keeps its previous value.
				Field[] fields=Status.class.getDeclaredFields();
				for(int i=0;i<=fields.length-1;i++){//读取Status设备状态信息类的所有属性并赋值
					try {
						fields[i].set(null, MapData.get(fields[i].getName()));
					} catch (Exception e) {
					}
					
				}
				sendIgrsBroadcast("AirconditionUpdate_Broadcast_action");
			}
						
		}
	};
	/**
	 * Processing the returned data
	 */
	private void processDataFromAC(String data){
		Log.d("IgrsInterface", "processDataFromAC data:"+data);
		// Null data and replies without hsresult are ignored entirely.
		if(data!=null){
			Map<String,Integer> MapData=(Map<String,Integer>)JSON.parse(data);
			if(MapData.containsKey("hsresult")){
				// Any answered command counts as a live link: the timeout counter resets and the
				// next heartbeat is skipped.
				timeoutCount=0;
				isNeedBeat=false;//得到数据就不用发心跳
				int commandtype=MapData.get("hscommandtype");
				int result=MapData.get("hsresult");
				// Command types match what this class sends: 0 query, 1 control, 2 offline bind
				// (MyOfflineBindDevice), 3 reset (resetDevice), 4 connect (connectDevice); a
				// result of 0 means success.
				switch (commandtype) {
				case 0://如果返回的命令标志是查询结果
					if(result==0){
						getStatusFromAcData(data);
						sendIgrsBroadcast("Aircondition_Query_Broadcast_action");
					}else{				
						Toast.makeText(context, context.getString(R.string.query_failed), Toast.LENGTH_SHORT).show();	
					}
					break;
				case 1://如果返回的命令标志是控制命令执行结果	
					if(result==0){
						getStatusFromAcData(data);
						if(isRecommend){
							sendIgrsBroadcast("AirconditionSmart_Broadcast_action");
							isRecommend=false;
						}else{
							sendIgrsBroadcast("AirconditionUpdate_Broadcast_action");
						}
						
					}else{
						Toast.makeText(context, context.getString(R.string.control_failed), Toast.LENGTH_SHORT).show();                           				
					}
					break;
				case 2://离线绑定
					// The bind timeout is cancelled on either result, so BindTimerTask cannot also
					// report it.
					if(bindTimer!=null){
						bindTimer.cancel();
					}
					if(result==0){	
						saveToBindedList();				
						// A successful offline bind stores TempDev and at once connects to it with
						// the same check code.
						connectDevice(TempDev.getInstance().getId(),false,TempDev.getInstance().getCheckCode(),false);
						if(!isChangeCode){
							Toast.makeText(context,context.getString(R.string.offline_bind_sucess ), Toast.LENGTH_SHORT).show();
						}	
						isChangeCode=false;
						sendIgrsBroadcast("AirconditionOfflineBind_Broadcast_action");					
					}else{
						Toast.makeText(context,context.getString(R.string.offline_bind_failed ), Toast.LENGTH_SHORT).show();
						sendIgrsBroadcast("AirconditionOfflineBindFailed_Broadcast_action");						
					}					
					break;
				case 3://强制解绑
					if(result==0){
						// Falls back to TempDev's ID when no device is current, for example a
						// reset sent before a connect completed.
						currUnbindedId=CurrentDev.getInstance().getId();
						if(currUnbindedId==null){
							currUnbindedId=TempDev.getInstance().getId();
						}
						DatabaseProxy.getInstance(context).delUnbindedId(currUnbindedId);
						Log.v("igrsInterface", "processDataFromAC currUnbindedId:"+currUnbindedId);
						try {
							// Blocks the handler's thread for one second before the unbind
							// broadcast.
							Thread.sleep(1000);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
						sendIgrsBroadcast("AirconditionUnbind_Broadcast_action");
						CurrentDev.getInstance().setId(null);
						CurrentDev.getInstance().setIsWan(false);
						CurrentDev.getInstance().setNickName(null);
						SharedPreferences spf=context.getSharedPreferences("lastDev", 0);
	   					SharedPreferences.Editor editor=spf.edit();
	   					editor.clear().commit();
						Toast.makeText(context, context.getString(R.string.reset_succes), Toast.LENGTH_SHORT).show();			
					}else{
						Toast.makeText(context, context.getString(R.string.reset_failed), Toast.LENGTH_SHORT).show();
					}					
					break;
				case 4://连接
					if(result==0){
						// Success re-enables the timer reconnects and promotes TempDev, including
						// its check code, to CurrentDev; it is saved to the database and lastDev
						// so connectLastDevice can reuse it.
						isCodeRight=true;
						getStatusFromAcData(data);		               		
						IsConnect=false;
						CurrentDev.getInstance().setId(TempDev.getInstance().getId());
						CurrentDev.getInstance().setIsWan(TempDev.getInstance().getIsWan());
						CurrentDev.getInstance().setNickName(TempDev.getInstance().getNickName());
						CurrentDev.getInstance().setVerifyCode(TempDev.getInstance().getCheckCode());					
						saveToBindedList();
						saveLastConnectInfo();					
						sendIgrsBroadcast("AirconditionConnect_Broadcast_action");
					}else{
						// A rejected code disables both timer reconnects and clears the current
						// device ID.
						isCodeRight=false;
						Toast.makeText(context, context.getString(R.string.connect_failed), Toast.LENGTH_SHORT).show();
						CurrentDev.getInstance().setId(null);//连接失败清除当前设备信息 
						//验证码错误
						sendIgrsBroadcast("AirconditionCodeError_Broadcast_action");
									
					}
					break;			
				default:
					break;		
				}
			}
		}	
	}
	// Copies the values in the AC data into the static fields of Status
	private void getStatusFromAcData(String data){
		// Same reflective copy as status message 24: fields with no matching key, or whose set
		// fails, keep their earlier values.
		Map<String,Integer> MapData = (Map<String,Integer>) JSON.parse(data); 				
		Field[] fields=Status.class.getDeclaredFields();
		for(int i=0;i<=fields.length-1;i++){
			try {				
				fields[i].set(null, MapData.get(fields[i].getName()));
			} catch (Exception e) {
			}
		}
		try {			
			// hsdegreeofindoor is read again with getDouble, which accepts integer and fractional
			// JSON numbers; if the key is missing, the JSONException is caught and the field keeps
			// its value.
			JSONObject json_test = new JSONObject(data);
			Status.hsdegreeofindoor = json_test.getDouble("hsdegreeofindoor");
			Log.i("IgrsInterface", "Status.hsdegreeofindoor="+Status.hsdegreeofindoor);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Perform a login or exit the login 
	 * @param type
	 */
	private void offOrLogin(boolean type) {
		// Password and user name are both userID; type true logs in and false disconnects, and
		// only true is passed in this class.
		String password = userID;
		UserWanLoginBean userWanLoginBean=new UserWanLoginBean();
		userWanLoginBean.isLoginOrDisconnect=type;
		userWanLoginBean.userName=userID;
		userWanLoginBean.userPassword=password;
		Messenger loginStateMessager=new Messenger(loginHandler);
		// The reply reaches loginHandler as what 10.
		igrsBaseProxyManager.sendQueryBaseBeanByCallBackHandler(userWanLoginBean,loginStateMessager);
	}
	
	/**
	 * Registers the user name at the WAN service
	 */
	private void registUserName() {
		// Uses the same userID as name and password, so a later login matches this registration.
		String password = userID;
		UserWanRegBean userRegist=new UserWanRegBean();
		userRegist.userName=userID;
		userRegist.password=password;
		Messenger regRegStateMessager=new Messenger(loginHandler);
		// The reply reaches loginHandler as what 60.
		igrsBaseProxyManager.sendQueryBaseBeanByCallBackHandler(userRegist,regRegStateMessager);
	}
	
	/**
	 * Get the list of devices
	 */
	public List<DeviceInfo> getLocalDev() {
		// Keeps only air-condition LAN friends and uses their lowercased service name as the
		// device ID. Any exception, such as a service not yet connected, returns null, and callers
		// treat null as no list.
		try {
			List<IgrsLanInfo> testFriendList = igrsBaseProxyManager.getLanNetWorkService().getFriendsList();
			List<DeviceInfo> deviceList = new ArrayList<DeviceInfo>();
			for(IgrsLanInfo friend : testFriendList){
				if(friend.getDeviceType() == IgrsType.DeviceType.airCondition){ 
					DeviceInfo deviceInfo = new DeviceInfo();				
					deviceInfo.deviceID = friend.getServiceName().toLowerCase();
					deviceInfo.nickName = friend.getNickName();
					deviceInfo.isWan = false;
					deviceInfo.isLive = true;
					deviceList.add(deviceInfo);
				}
			}
			return deviceList;
		} catch (Exception e) {
			e.getMessage();
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Each WAN friend's ID is the text between the first "." and the first "@" of fullName.
	 * Example: "x.abc123@host" gives "abc123".
	 */
	public List<DeviceInfo> getNetDev(){
		try {
			List<ContentValues> contentValues =  igrsBaseProxyManager.getConnectService().getNetFriendsList();
			List<DeviceInfo> deviceList = new ArrayList<DeviceInfo>();
			for(ContentValues cv : contentValues){
				String id = cv.get("fullName").toString();
				Log.v("IgrsInterface", "getNetDev getNetFriendsList:"+id);
				id.substring(id.indexOf(".")+1,id.indexOf("@"));
				DeviceInfo deviceInfo = new DeviceInfo();
				deviceInfo.deviceID = id.substring(id.indexOf(".")+1,id.indexOf("@"));
				deviceInfo.isWan = true;
				deviceInfo.isLive = true;
				deviceList.add(deviceInfo);
				
				// Each WAN device is also recorded as bound. The record with an empty nickname and
				// check code is written only when none exists, so stored values are not
				// overwritten.
				if(DatabaseProxy.getInstance(context).readBindedDevById(deviceInfo.deviceID)==null){
					DbModel dbModel=new DbModel();
					dbModel.setId(deviceInfo.deviceID);
					dbModel.setNickName("");
					dbModel.setCheckCode("");
					DatabaseProxy.getInstance(context).saveBindedDev(dbModel);
				}								
				DatabaseProxy.getInstance(context).saveBindedId(deviceInfo.deviceID);				
			}
			return deviceList;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * GET bind list
	 * @return
	 */
	public List<DeviceInfo> getBindedList(){
		
		// Returns the stored bound IDs that are visible right now, LAN first and then WAN, with
		// nickname and check code from the database. getNetDev runs before getBindedIds because it
		// saves WAN IDs into the database.
		List<DeviceInfo> localDev=getLocalDev();
		List<DeviceInfo> netDev=getNetDev();
		List<String> unbindedList=DatabaseProxy.getInstance(context).getBindedIds();
		List<DeviceInfo> bindedList=new ArrayList<DeviceInfo>();		
	    // If any source failed, the result is empty rather than partial.
	    if(unbindedList == null||localDev==null||netDev==null){
	    	return bindedList;
	    }
		for (String bindedid : unbindedList) {
			// At most one LAN entry per stored ID; the break stops at the first match.
			for(int i=0;i<localDev.size();i++){
				if(bindedid.equals(localDev.get(i).deviceID)){
					DeviceInfo deviceInfo = new DeviceInfo();
					deviceInfo.deviceID = localDev.get(i).deviceID;
					DbModel dbModel =DatabaseProxy.getInstance(context).readBindedDevById(deviceInfo.deviceID);
					if(dbModel!=null){
						deviceInfo.nickName = dbModel.getNickName();
						deviceInfo.checkCode = dbModel.getCheckCode();
					}					
					deviceInfo.isWan = false;
					deviceInfo.isLive = true;
					bindedList.add(deviceInfo);
					break;
				}										
			}				
			// A WAN entry is added only when the LAN pass found nothing for that ID. Example: an
			// ID seen on both paths yields one entry with isWan false.
			for(int i=0;i<netDev.size();i++){
				if(bindedid.equals(netDev.get(i).deviceID)){
					boolean isContain=false;
					for(int j=0;j<bindedList.size();j++){
						if(bindedid.equals(bindedList.get(j).deviceID)){							
							isContain=true;
							break;
						}						
					}
					if(!isContain){
						DeviceInfo deviceInfo = new DeviceInfo();
						deviceInfo.deviceID = netDev.get(i).deviceID;						
						DbModel dbModel =DatabaseProxy.getInstance(context).readBindedDevById(deviceInfo.deviceID);
						if(dbModel!=null){
							deviceInfo.nickName = dbModel.getNickName();
							deviceInfo.checkCode = dbModel.getCheckCode();
						}						
						deviceInfo.isWan = true;
						deviceInfo.isLive = true;
						bindedList.add(deviceInfo);
					}							
					break;
				}				
			}			
		}	
		ComparatorList arrangeList=new ComparatorList();
		// Order comes from ComparatorList.
		Collections.sort(bindedList, arrangeList);
		return bindedList;				
	}
	
	/**
	 * GET a list of unbound hosts
	 * @return
	 */
	public List<DeviceInfo> getNewDev(){
		// Returns LAN devices whose ID is not contained in any stored bound ID. The check uses
		// contains, so a local ID "12c" counts as bound when "ab12cd" is stored.
		List<DeviceInfo> localDev=getLocalDev();
		List<String> bindedDevId=DatabaseProxy.getInstance(context).getBindedIds();
		List<DeviceInfo> newlist =new ArrayList<DeviceInfo>();
		int n=1;
		if(localDev==null){
			return newlist;
		}
		for (DeviceInfo localdeviceInfo : localDev) {
			boolean isnew=true;			
			if(bindedDevId!=null){
				for (String bindedid : bindedDevId) {
					if(bindedid.contains(localdeviceInfo.deviceID)){
						isnew=false;
						break;
					}					 
				}
			}		
			if(isnew){
				// Unnamed new devices get the default label plus a counter (1, 2, ...), and only
				// unnamed ones advance it.
				if(localdeviceInfo.nickName==null){
					localdeviceInfo.nickName = context.getString(R.string.hisense_ac)+n;
					n++;
				}					
				newlist.add(localdeviceInfo);
			}			
		}	
		return newlist;
	}
    
	/**
	 * Sending control commands
	 * @param deviceID
	 * @param controlCmd
	 */
	public void sendCmdToDevice(String deviceID,Command controlCmd) {
		//Serialize the command to JSON and send it
		if(CurrentDev.getInstance().getIsWan()){//广域网
			// The path comes from CurrentDev's isWan, not from a parameter; WAN targets get the
			// prefixed ID. This overload arms no timeout timer.
			transmissionMultiMediaManager.sendBigContent("#hisense_aircondition."+ deviceID,JSON.toJSONString(controlCmd),CurrentDev.getInstance().getIsWan());
		}else{
			transmissionMultiMediaManager.sendBigContent(deviceID,JSON.toJSONString(controlCmd),CurrentDev.getInstance().getIsWan());
		}
				
	}
	
	/**
	 * Binds the device with the given check code
	 * @param deviceId
	 * @param checkCode
	 */
	public void bindDevice(String deviceId,String checkCode) {		
		// Gives 5 s for a result before BindTimerTask broadcasts BindTimeOut; any earlier bind
		// timer is cancelled first.
		messenger = new Messenger(bindHandler);		
		try {
			if(bindTimer!=null){
				bindTimer.cancel();
			}
			bindTimer=new Timer(true);
			bindTimer.schedule(new BindTimerTask(), 5*1000);
			currBindedId=deviceId;
			// Set before the request so bindHandler and status message 24 see a pending bind.
			bindtype=true;
			IsBind=true;
			String strDeviceID = "#hisense_aircondition."+deviceId;
			iProviderExporterService.userBindDevice(
					strDeviceID, checkCode,
					messenger);
			Log.v("IgrsInterface", "deviceID:"+strDeviceID);
		} catch (Exception e) {
			// Failures, including a service not yet connected, are only logged; no failure
			// broadcast is sent.
			e.printStackTrace();
		}
	}
	/**
	 * Unbundling the Hisense air conditioning
	 * @param deviceId
	 */
	public void unbindDevice(String deviceId) {
		// bindHandler's success branches delete and clear CurrentDev's ID, whatever deviceId was
		// passed here.
		messenger = new Messenger(bindHandler);
		try {
			currUnbindedId=deviceId;			
			bindtype=false;
			iProviderExporterService.userUnBindDevice(
					"#hisense_aircondition." + deviceId, "", messenger);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Changes the nickname of the current device and saves it
	 * @param nickname
	 */
	public void changeCurNickname(String nickname){	

		// Needs a stored record for the current device ID; with none, oldDbModel is null and the
		// next line throws.
		DbModel oldDbModel=DatabaseProxy.getInstance(context).readBindedDevById(CurrentDev.getInstance().getId());
		oldDbModel.setNickName(nickname);	
		CurrentDev.getInstance().setNickName(nickname);
		DatabaseProxy.getInstance(context).saveBindedDev(oldDbModel);
		// Rewrites lastDev so a later reconnect keeps the new nickname.
		saveLastConnectInfo();
		sendIgrsBroadcast("NicknameUpdate_Broadcast_action");
	}

	/**
	 * Perform a connection
	 */
	public void connectDevice(String deviceId,boolean IsWan,String checkCode,boolean isMute) {
		// The type 4 reply is handled by reading TempDev, so TempDev must hold this device.
		// Example: code "1234" gives {"hccommandtype":4,"hcverifycode":"1234"}, and isMute adds
		// "hcautoset":1.
		IsConnect=true;
		String cmd="";
		if(isMute){
			cmd = "{\"hccommandtype\":4,\"hcverifycode\":\"" + checkCode + "\",\"hcautoset\":1}";
		}else{
			cmd = "{\"hccommandtype\":4,\"hcverifycode\":\"" + checkCode + "\"}";
		}
		sendCmdToDevice(deviceId, cmd, IsWan);
	}

	/**
	 * Restore device
	 */
	public void resetDevice(String deviceId,boolean IsWan,String checkCode) {		
		// Type 3 with hcunbindall 1; the reply clears the current device.
		IsConnect=true;
		String cmd = "{\"hccommandtype\":3,\"hcverifycode\":\""+checkCode+"\",\"hcunbindall\":1}";
		sendCmdToDevice(deviceId, cmd, IsWan);
	}
	/**
	 * Reconnects to the last connected device
	 */
	public void connectLastDevice(boolean isMute) {
		//The bound list decides whether the device is reached over the WAN
		List<DeviceInfo> netdevidList=getBindedList();
		
		SharedPreferences spf=context.getSharedPreferences("lastDev", 0);
		String deviceId =spf.getString("deviceId", null);
		if(deviceId!=null){
			// The stored flag is only a default: a matching bound-list entry overrides it.
			// Example: stored isWan true but the device appears on the LAN, so the LAN path is
			// used.
			boolean IsWan = spf.getBoolean("isWan", false);			
			for(DeviceInfo netdeviceInfo:netdevidList){
				if(netdeviceInfo.deviceID.equals(deviceId)){
					IsWan=netdeviceInfo.isWan;					
					break;
				}				
			}
			
			String nickname =spf.getString("nickname", null);
			String verifyCode =spf.getString("verifyCode", null);
			if(deviceId!=null){
				// TempDev is loaded so the type 4 reply can promote it to CurrentDev.
				TempDev.getInstance().setId(deviceId);
				TempDev.getInstance().setIsWan(IsWan);
				TempDev.getInstance().setNickName(nickname);
				TempDev.getInstance().setCheckCode(verifyCode);				
				Log.d("IgrsInterface", "重新连接:deviceId:"+deviceId+",isWan:"+IsWan+",nickname:"+nickname);
				connectDevice(deviceId, IsWan, verifyCode,isMute);
			}	
		}		
	}	

	/**
	 * Sending control commands over the WAN or the LAN
	 * @param deviceID
	 * @param cmd
	 * @param IsWan
	 */
	public void sendCmdToDevice(String deviceID,String cmd,boolean IsWan ) {			
		// WAN commands go to the prefixed ID with replies on notifyHandler; LAN commands use an
		// AcCommandBean with a fixed command ID and type "message".
		if(IsWan){//广域网	
			CommandWanBaseBean wanCmd=new CommandWanBaseBean();
			wanCmd.setData(cmd);
			wanCmd.setTo("#hisense_aircondition."+ deviceID);
			Messenger mess=new Messenger(notifyHandler);
			transmissionMultiMediaManager.sendWanCondtionCMD(wanCmd, mess);
			Log.v("IgrsInterface", "sendCmdToDevice id:#hisense_aircondition."+ deviceID);			
		}else{
			AcCommandBean cmdBean=new AcCommandBean();
			cmdBean.setCommandID("1234545");
			cmdBean.setCommandType("message");
			cmdBean.setData(cmd);
			cmdBean.setTo(deviceID);
			transmissionMultiMediaManager.sendAireCondtionCMD(cmdBean);
			Log.v("IgrsInterface", "sendCmdToDevice id:"+deviceID);
		}
		Log.v("IgrsInterface", "sendCmdToDevice cmd:"+cmd);
		// Only the latest command has a live timeout: the old timer is cancelled and a new
		// 5-second one started, and the chronometer restarts from now.
		if(timer!=null){
			timer.cancel();
		}
		timer=new Timer(true);
		timer.schedule(new MyTimerTask(), 5*1000);
		cm.setBase(SystemClock.elapsedRealtime());
		cm.start();		
	}
	/**
	 * Sends an offline bind request to the device
	 * @param deviceId
	 * @param validationCd
	 */
	public void offlineBindDevice(String deviceId,String validationCd) {
		// Sends the bind bean directly, arming neither the bind timer nor the command timer.
		OfflineBindDeviceBean offlineBindDeviceBean=new OfflineBindDeviceBean();
		offlineBindDeviceBean.setCommandID("32434iss");
		offlineBindDeviceBean.setCommandType("bind_user");
		offlineBindDeviceBean.setUserId(userID);
		offlineBindDeviceBean.setVerifyCode(validationCd);
		offlineBindDeviceBean.setTo(deviceId);		
		transmissionMultiMediaManager.sendAireCondtionCMD(offlineBindDeviceBean);
	}
	/**
	 * Sends a bind command to the device over the LAN
	 */
	public void MyOfflineBindDevice(String deviceId,String validationCd){
		// Gives the type 2 reply 5 s before BindTimerTask broadcasts BindTimeOut.
		if(bindTimer!=null){
			bindTimer.cancel();
		}
		bindTimer=new Timer(true);
		bindTimer.schedule(new BindTimerTask(), 5*1000);
		// On success the type 2 reply stores TempDev and connects to it, so TempDev must hold this
		// device and code.
		String strCmd="{\"hccommandtype\":2"+
				",\"hcverifycode\":\""+validationCd+
				"\",\"hcuserid\":\""+userID+
				"\",\"hcdeviceid\":\""+deviceId+
				"\"}";

		AcCommandBean cmdBean=new AcCommandBean();
		cmdBean.setCommandID("1234545");
		cmdBean.setCommandType("message");
		cmdBean.setData(strCmd);
		cmdBean.setTo(deviceId);
		transmissionMultiMediaManager.sendAireCondtionCMD(cmdBean);
	}

	/**
	 * Modify the password
	 * 
	 * @param deviceId
	 * @param old_verify_code
	 * @param verify_code 
	 */
	public void changeVerifyCode(String deviceId, String old_verify_code, String verify_code) {
		// Makes the next successful offline-bind reply skip its toast.
		isChangeCode=true;
		ChangeVerificationCodeBean changeVerifyBean=new ChangeVerificationCodeBean();
		changeVerifyBean.setCommandID("32434dddds");
		changeVerifyBean.setCommandType("change_verify_code");
		changeVerifyBean.setOldCode(old_verify_code);
		changeVerifyBean.setNewVeriCode(verify_code);
		changeVerifyBean.setTo(deviceId);
			
		transmissionMultiMediaManager.sendAireCondtionCMD(changeVerifyBean);
	}

	private void saveToBindedList(){
		// Stores TempDev's ID, nickname and check code in the database.
		DatabaseProxy.getInstance(context).saveBindedId(TempDev.getInstance().getId());
		DbModel tempModel=new DbModel();
		tempModel.setId(TempDev.getInstance().getId());
		tempModel.setNickName(TempDev.getInstance().getNickName());
		tempModel.setCheckCode(TempDev.getInstance().getCheckCode());
		DatabaseProxy.getInstance(context).saveBindedDev(tempModel);
	}
	/**
	 * Storing the remote control info
	 */
	private void saveLastConnectInfo(){
		// Writes the four keys that connectLastDevice reads back.
		SharedPreferences spf=context.getSharedPreferences("lastDev", 0);
		SharedPreferences.Editor editor=spf.edit();
		editor.putString("deviceId",CurrentDev.getInstance().getId());
		editor.putBoolean("isWan",CurrentDev.getInstance().getIsWan());	
        editor.putString("nickname",CurrentDev.getInstance().getNickName());
        editor.putString("verifyCode",CurrentDev.getInstance().getVerifyCode());
        editor.commit();		
	}
	
	public String getUserID(){
		return userID;
	}
	
	/**
	 * Broadcast to the interface to refresh the state information
	 */
	private void sendIgrsBroadcast(String action) {
		// Carries only the action name; receivers read shared state such as CurrentDev and Status
		// themselves.
		Intent it = new Intent();
        it.setAction(action);
        context.sendBroadcast(it);
	}
	
	/**
	 * Checks whether the given package is installed
	 */
	public boolean isInstalled(Context tmpContext,String packageName) {
		// A missing package raises NameNotFoundException, leaving packageInfo null, so the result
		// is false.
		PackageInfo packageInfo = null;
		try {
			packageInfo = tmpContext.getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (packageInfo == null) {
			//Not installed
			return false;
		}
		//has been installed
		return true;
	}

	/**
	 * Installing IGWEBS
	 */
	public void installIgrsBase(Context tmpContext,String apkName) {
		String filePath;		
		//Determine if you can read on an external storage device
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			//Save to External storage
			filePath = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/" +apkName;
		} else {
			//Save to private storage
			filePath = tmpContext.getFilesDir().getAbsolutePath() + "/"
					+ apkName;
		}		
		//Get resources
		InputStream ins;
		try {
			// Copies the asset in 1024-byte chunks until read returns no more bytes.
			ins = tmpContext.getAssets().open(apkName);
			File file = new File(filePath);
			file.createNewFile();
			FileOutputStream fos = new FileOutputStream(file);
			byte[] temp = new byte[1024];
			int i = 0;
			while ((i = ins.read(temp)) > 0) {
				fos.write(temp, 0, i);
			}
			fos.close();
			ins.close();
		} catch (IOException e) {
			e.printStackTrace();
		}		
		// In order to obtain read/write permissions, you must Chmod this file
		String command = "chmod " + "777" + " " + filePath;
		try {
			Runtime.getRuntime().exec(command).waitFor();
		} catch (Exception e) {
			e.printStackTrace();
		}
		//Using the Intent to open
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// A new task flag is needed because tmpContext may not be an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The file URI and the package-archive MIME type hand the copied file to the system
		// installer.
		intent.setDataAndType(Uri.parse("file://" + filePath),
			"application/vnd.android.package-archive");
		tmpContext.startActivity(intent);
	}

	public boolean getReachable(){
		// Holds the last value written by one of the network-check threads.
		return isReachable;
	}
	public void setReachable(boolean reachable){
		isReachable=reachable;
	}
	public boolean getRecommend(){
		return isRecommend;
	}
	public void setRecommend(boolean isRecommend){
		this.isRecommend=isRecommend;
	}

	/**
	 * Check to see if the network is internetworked using IP
	 */
	public void checkNetworkIsAvailableForIP(Context tmpContext){
		// No active network sets the flag false at once without any probe.
		ConnectivityManager manager=(ConnectivityManager)tmpContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkinfo=manager.getActiveNetworkInfo();
		if (networkinfo==null) {
			isReachable=false;
			return;
		}
		if (networkinfo.isConnected()) {
			String ip="203.0.113.15";
			// Each dotted part is parsed and masked to one byte. Example: a part of 200 becomes
			// the signed byte -56, which getByAddress reads back as 200.
			String[]  ipStr=ip.split("\\.");
			final byte[] ipBuf = new byte[4];
			for (int i = 0; i < 4; i++) {
				ipBuf[i] = (byte) (Integer.parseInt(ipStr[i])&0xff);
			}
			// The probe runs on its own thread with a 5000 ms timeout, so the method returns
			// before the result; callers read it later through getReachable.
			new Thread(){
				public void run(){
					try {
						boolean result= InetAddress.getByAddress(ipBuf).isReachable(5000);
						isReachable=result;
					} catch (Exception e) {
						isReachable=false;
					}
				}
			}.start();
			
		}		
	}
	
	public boolean checkNetworkIsAvailableForDomain(){
			// Sets reachable only when a fixed HTTP address answers 200; any other status or
			// exception sets it false.
			new Thread(){
				public void run(){
					try {
						URL url=new URL("http://www.baidu.com");
						HttpURLConnection connection=(HttpURLConnection)url.openConnection();
						if (connection.getResponseCode()==200) {
							isReachable=true;
						}else{
							isReachable=false;
						}
					} catch (Exception e) {
						isReachable=false;
					}
				}
			}.start();
		// Returns the value held when the thread started; this request's outcome is seen only by a
		// later getReachable call.
		return isReachable;	
	}
}
