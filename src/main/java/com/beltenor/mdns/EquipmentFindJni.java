/*
 * Android service that runs a native discovery library, loaded in the static block, to announce
 * this device and track others, and publishes what it finds to bound clients. onCreate starts the
 * engine and begins browsing, onStartCommand registers this device from intent extras, and the
 * names of deviceOnline, deviceoffline and registerMessage are handed to the native side as
 * strings. Those methods update infoMap and broadcast to registered DeivceMsgCallBack clients
 * under the service's lock. onDestroy reports an abnormal exit when needed and then kills the
 * whole process.
 */
package com.beltenor.mdns;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import com.beltenor.base.conn.NetConnectReceiver;
import com.beltenor.base.util.CommonModelUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class EquipmentFindJni extends Service {
    private String port;
    private String types;
    private String nick;
    private String serviceName;
    private String host;
    private String TAG = EquipmentFindJni.class.getSimpleName();
    private NetConnectReceiver netConnectReceiver;
    /**
     * Clients registered through the binder; RemoteCallbackList drops clients whose process dies,
     * and each beginBroadcast below is paired with finishBroadcast.
     */
    private final RemoteCallbackList<DeivceMsgCallBack> mConnectionCallbacks = new RemoteCallbackList<DeivceMsgCallBack>();
    /**
     * Known devices keyed by service name or device id; concurrent so getCurrentDeviceList can
     * copy it while callbacks write.
     */
    private ConcurrentHashMap<String,DeviceInfo> infoMap = new ConcurrentHashMap<String,DeviceInfo>();
    /**
     * Set from igrsStart's result in onCreate, false when it returned 0; read by isServiceRunning
     * and onDestroy.
     */
    private volatile boolean isFlag = true;
    private int selfStartCount = 0;
    /**
     * Starts true so an unplanned destroy notifies clients through exitWithErro; cleared by
     * setCurrentOffline and by the shutdown path in the handler.
     */
    private volatile boolean isExceptionExit = true;

    static{
        System.loadLibrary("mydnssd-so");
    }

    @Override
    public void onStart(Intent intent, int startId){
        super.onStart(intent, startId);
    }

    @Override
    public void onCreate(){
        super.onCreate();
        this.isFlag = true;
        String path = this.getCacheDir().getAbsolutePath();
        // Both paths sit in the app cache directory and are handed over before igrsStart; the
        // result is only logged.
        int result = this
            .igrsSetPidPath(path + "/igrsserverless1111.pid", path + "/igrsserverless111");
        Log.i(TAG, String.valueOf(result));
        result = this.igrsStart();
        this.isFlag = result != 0;
        // The two strings are the names of this class's deviceOnline and deviceoffline methods.
        this.igrsBrowseDevice("deviceOnline", "deviceoffline");

        // Registered for connectivity changes and given the netResults handler below.
        netConnectReceiver = new NetConnectReceiver(netResults);
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(netConnectReceiver, filter);
    }

    /**
     * Message 45 leads to shutdown; message 20, posted by registerMessage, stores this device
     * under its new service name and announces it to clients as online with type 0.
     */
    private Handler netResults=new Handler(){
        public void handleMessage(android.os.Message msg){
            if(msg.what==45){
                //如果是开机启动的 if里面的判断去掉
                if(selfStartCount==0){
                    selfStartCount++;
                }else{
                    isExceptionExit = false;
                    EquipmentFindJni.this.onDestroy();
                }
            }else if(msg.what==45){
                isExceptionExit = false;
                EquipmentFindJni.this.onDestroy();
            }else if(msg.what==20){
                // Same lock as deviceOnline and deviceoffline, so broadcasts never overlap;
                // RemoteCallbackList rejects a nested beginBroadcast.
                synchronized(EquipmentFindJni.this){
                
                    DeviceInfo linkinfo = new DeviceInfo();
                    linkinfo.serviceName = EquipmentFindJni.this.serviceName;
                    linkinfo.port = EquipmentFindJni.this.port;
                    linkinfo.ip = EquipmentFindJni.this.host;
                    linkinfo.type = EquipmentFindJni.this.types;
                    linkinfo.info = "";
                    EquipmentFindJni.this.infoMap.put(EquipmentFindJni.this.serviceName, linkinfo);
                    // Walks clients from the highest index down to 0; a failing client is logged
                    // and the rest are still called.
                    int i = EquipmentFindJni.this.mConnectionCallbacks.beginBroadcast();
                    while(i > 0){
                        --i;
                        DeivceMsgCallBack deivceMsgCallBack = EquipmentFindJni.this.mConnectionCallbacks
                            .getBroadcastItem(i);
                    
                        if(deivceMsgCallBack != null){
                            try{
                            
                                deivceMsgCallBack.newNotifyMsg(linkinfo, 0);
                            }catch(RemoteException e){
                            
                                e.printStackTrace();
                            }catch(Exception e){
                            
                                e.printStackTrace();
                            }
                        }
                    }
                    mConnectionCallbacks.finishBroadcast();
                }
            }
        }
    };
    private static boolean DEBUG = true;
    @Override
    public int onStartCommand(Intent intent, int flags, int startId){
        if(DEBUG){
            Log.i(TAG,"start status:"+isFlag);
        }
        // A null intent, as on a system restart of the service, skips registration.
        if(intent == null){
            return super.onStartCommand(intent, flags, startId);
        }else{
            // Missing extras fall back to defaults: port 2300, type pad, and the build name for
            // both nick and service name; host has no default and may stay null.
            this.port = intent.getStringExtra("port");
            if(this.port == null){
                this.port = "2300";
            }

            this.types = intent.getStringExtra("types");
            if(this.types == null){
                this.types = "pad";
            }
            this.nick = intent.getStringExtra("nick");
            if(this.nick == null){
                this.nick = CommonModelUtil.getBuildName();
            }
            this.serviceName = intent.getStringExtra("serviceName");
            if(this.serviceName == null){
                this.serviceName = CommonModelUtil.getBuildName();
            }
            host = intent.getStringExtra("host");
            // Announces this device under the _igrs._tcp. type; the last string names
            // registerMessage, and the result is only logged.
            int result = igrsRegisterDevice(serviceName, types, nick, port,
                "_igrs._tcp.", "registerMessage");
            Log.i(TAG,String.valueOf(result));
            return super.onStartCommand(intent, flags, startId);
        }
    }

    public native int igrsSetPidPath(String pidPath, String delPath);
    public native int igrsStart();
    public native int igrsRegisterDevice(String servicename,String type,String nick,String port,
        String registype,String message);
    public native int igrsBrowseDevice(String callok, String callno);
    public native int igrsUnRegisterDevice();
    public native int igrsIsRunning();

    /**
     * Records or replaces the device under deviceId, then tells every client it is online with
     * type 0; two reports for one id leave a single entry holding the later address.
     */
    public void deviceOnline(String deviceId,String ip,String port,String type,String info){
        if(DEBUG){
            String getStr= "<deviceId>"+
            deviceId+"</deviceId>"
            +"<ip>"+
            ip+"</ip>"
            +"<port>"+
            port+"</port>"
            +"<type>"+
            type+"</type>";
            Log.i(TAG, "online:"+getStr);
        }
        synchronized(this){
            DeviceInfo linkinfo = new DeviceInfo();
            linkinfo.serviceName = deviceId;
            linkinfo.port = port;
            linkinfo.ip = ip;
            linkinfo.type = type;
            linkinfo.info = info;
            infoMap.put(deviceId, linkinfo);
            int i = mConnectionCallbacks.beginBroadcast();
            while(i > 0){
                --i;
                DeivceMsgCallBack deivceMsgCallBack = mConnectionCallbacks.getBroadcastItem(i);
                if(deivceMsgCallBack != null){
                    try{
                        deivceMsgCallBack.newNotifyMsg(linkinfo, 0);
                    }catch(RemoteException e){
                        e.printStackTrace();
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            }
            mConnectionCallbacks.finishBroadcast();
        }
    }

    /**
     * Removes the device before taking the lock, then sends clients a DeviceInfo rebuilt from the
     * arguments with type 1; an unknown id still triggers the broadcast.
     */
    public void deviceoffline(String deviceId,String ip,String port,String type,String info){
        if(DEBUG){
            String getStr= "<deviceId>"+
                deviceId+"</deviceId>"
                +"<ip>"+
                ip+"</ip>"
                +"<port>"+
                port+"</port>"
                +"<type>"+
                type+"</type>";
            Log.i(TAG, "off:"+getStr);
        }
        DeviceInfo linkinfo = new DeviceInfo();
        linkinfo.serviceName = deviceId;
        linkinfo.port = port;
        linkinfo.ip = ip;
        linkinfo.type = type;
        linkinfo.info = info;
        this.infoMap.remove(deviceId);
        synchronized(this){
            int i = mConnectionCallbacks.beginBroadcast();
            while(i > 0){
                --i;
                DeivceMsgCallBack deivceMsgCallBack = mConnectionCallbacks.getBroadcastItem(i);

                if(deivceMsgCallBack != null){
                    try{

                        deivceMsgCallBack.newNotifyMsg(linkinfo, 1);
                    }catch(RemoteException e){

                        e.printStackTrace();
                    }catch(Exception e){

                        e.printStackTrace();
                    }
                }
            }
            mConnectionCallbacks.finishBroadcast();
        }
    }

    /**
     * Only a non-null name that differs from serviceName, ignoring case, replaces it and posts
     * message 20 so the handler republishes this device under that name.
     */
    public void registerMessage(String str){
        Log.i(TAG,"register:"+str);
        if(str != null&&(!str.equalsIgnoreCase(this.serviceName))){
            Message message = new Message();
            message.what = 20;
            this.serviceName = str;
            this.netResults.sendMessage(message);
        }
    }

    @Override
    public IBinder onBind(Intent intent){
        return deviceInfoDiscover;
    }

    // 桩基
    NotifyDevice.Stub deviceInfoDiscover = new NotifyDevice.Stub(){


        /** 获取设备列表数据内容 */
        @Override
        public List<DeviceInfo> getCurrentDeviceList() throws RemoteException{

            // Returns a snapshot copy, so later online or offline events do not change a list
            // already handed out.
            return new ArrayList<DeviceInfo>(infoMap.values());
        }

        /** 注册数据对象 */
        @Override
        public void registerCallBack(DeivceMsgCallBack callBack) throws RemoteException{
            // Null callbacks are ignored; RemoteCallbackList does not register the same binder
            // twice.
            if(callBack != null){
                mConnectionCallbacks.register(callBack);
            }
        }

        /** 取消注册数据对象 */
        @Override
        public void unregisterCallBack(DeivceMsgCallBack callBack) throws RemoteException{
            if(callBack != null){
                mConnectionCallbacks.unregister(callBack);
            }
        }

        /** 是否正常工作 */
        @Override
        public boolean isServiceRunning() throws RemoteException{
            // Requires both a successful start in onCreate and a positive answer from the native
            // engine.
            return isFlag && (igrsIsRunning()>0);
        }

        @Override
        public void setCurrentOffline() throws RemoteException{
            // Marks the coming destroy as intended so onDestroy skips exitWithErro.
            igrsUnRegisterDevice();
            isExceptionExit = false;
        }



    };

    @Override
    public void onDestroy(){
        super.onDestroy();
        try{
            // Waits 1.5 seconds before notifying clients and killing the process.
            Thread.sleep(1500);
        }catch(InterruptedException e){
            e.printStackTrace();
        }

        // Clients receive exitWithErro(0) when the engine never started or the exit was not marked
        // as intended.
        if(!isFlag || isExceptionExit){
            // 接口异常
            int i = mConnectionCallbacks.beginBroadcast();
            while(i > 0){
                --i;
                DeivceMsgCallBack deivceMsgCallBack = mConnectionCallbacks.getBroadcastItem(i);
                if(deivceMsgCallBack != null){
                    try{
                        deivceMsgCallBack.exitWithErro(0);
                    }catch(RemoteException e){
                        e.printStackTrace();
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            }
            mConnectionCallbacks.finishBroadcast();

        }
        // Ends the entire process, not only this service, so native state and infoMap go with it.
        android.os.Process.killProcess(android.os.Process.myPid());

    }
}
