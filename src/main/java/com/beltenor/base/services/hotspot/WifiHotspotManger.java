/*
 * Runs the device's Wi-Fi access point through Android's WifiManager, reaching the hidden
 * setWifiApEnabled and getWifiApState methods by reflection. initialize must run first: it sets
 * the context, preferences, WifiManager, the link-local presence, and the default ssid and
 * password that the AP and station configs are built from. apStart and APstop bring a link-local
 * service up and down around that presence. A task scheduled through TaskEngine reads the kernel
 * ARP table and passes the connected IPs to a listener whenever that set changes.
 */
package com.beltenor.base.services.hotspot;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.beltenor.base.ProviderRemoteService;
import com.beltenor.base.android.util.IgrsType;
import com.beltenor.base.android.util.IgrsUtil;
import com.beltenor.base.android.util.TaskEngine;
import com.beltenor.base.common.BaseModule;
import com.beltenor.base.lan.listener.IgrsLanTvCommandListener;
import com.beltenor.base.pakects.extensions.WifiSpotSettingExt;
import com.beltenor.base.pakects.iqs.WifiHotspotSettingBean;
import com.beltenor.base.util.CommonModelUtil;

import java.io.BufferedReader;
import java.io.FileReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.util.HashSet;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ScheduledFuture;

import org.jivesoftware.smack.LLPresence;
import org.jivesoftware.smack.LLPresenceDiscoverer;
import org.jivesoftware.smack.LLService;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.util.AsynchronousResultListener;

public class WifiHotspotManger extends BaseModule {
    private String TAG = WifiHotspotManger.class.getSimpleName();
    private Context context;
    /**
     * wifi服务
     */
    private WifiManager wifiManager;
    /**
     * Set by initialize and by setWifiApEnabled; the AP config uses it as it is, while
     * connectCurrentWifiSpot wraps it in double quotes.
     */
    public String ssid; // wifi AP ssid
    public String passwd; // 密码
    /**
     * 定时任务的句柄
     */
    private TaskEngine taskEngine = TaskEngine.getInstance();
    /**
     * Non-null exactly while the polling task is scheduled, which lets chekckAndCallBack avoid
     * scheduling it twice and lets a later stop request find it to cancel.
     */
    private ScheduledFuture<?> scheduledFuture = null;
    /**
     * 保存所有连结wifi路由的设备
     */
    private CopyOnWriteArraySet<String> devicesSet = new CopyOnWriteArraySet<String>();
    /**
     * 网络监听配置
     */
    private SharedPreferences mPreferences = null;
    /**
     * 连接路由的设备
     */
    HashSet<String> connectedIP = new HashSet<String>();
    /**
     * Created anew by each apStart; APstop uses it without a null check, so APstop needs an
     * earlier apStart.
     */
    private LLService llService;
    private LLPresence presence;
    
    /**
     * 回调
     */
    private IgrsLanTvCommandListener deviceCallBack;

    public WifiHotspotManger(String module) {
        super(module);
    }

    /**
     * Must be called before any other method, since context, mPreferences, wifiManager and
     * presence are set only here. When no deviceType is stored it defaults to 7, and the
     * lowercased enum name becomes the presence type.
     */
    public void initialize(ProviderRemoteService server) {
        super.initialize(server);
        this.context = server;
        this.mPreferences = this.context.getSharedPreferences("setting_infos", Context.MODE_PRIVATE);
        IgrsType.DeviceType device = IgrsType.DeviceType.getTypeByValue(mPreferences.getInt("deviceType", 7));
        String name = CommonModelUtil.getBuildName();
        presence = new LLPresence(name);
        presence.setNick(name);
        presence.setType(device.toString().toLowerCase());
        presence.setNode("http://www.devicelab.example");
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        this.ssid = CommonModelUtil.buildProclaimName();
        this.passwd = "12345678";
    }

    /**
     * Each call builds a new service bound to the current IPv4 address. An XMPPException from init
     * is reported to the listener as code 2001, but this listener's back method is empty, so every
     * code is dropped.
     */
    public void apStart() throws IllegalStateException {
        AsynchronousResultListener aysncListener = new AsynchronousResultListener() {
            public void back(int error) {
            }
        };

        InetAddress ipv4Address = IgrsUtil.getInetAddress();
        llService = new DefaultApLLService(presence, new LLPresenceDiscoverer() {});
        try {
            llService.init(ipv4Address, aysncListener);
        } catch (XMPPException e) {
            aysncListener.back(2001);
        }
    }

    /**
     * makeUnavailable is empty in DefaultApLLService, so close is the only call here that acts.
     */
    public void APstop() {
        llService.makeUnavailable();
        llService.close();
    }

    /**
     * 设置wifi 名，密码
     * 
     * @param ssid
     *            name of AP WIFI network
     * @return {@code true} if the operation succeeded, {@code false} otherwise
     */
    public boolean setWifiApEnabled(boolean enabled, String ssid, String passwd) {
        // Station Wi-Fi is switched off before the AP is enabled; disabling the AP leaves station
        // Wi-Fi as it is.
        if (enabled) {
            wifiManager.setWifiEnabled(false);
        }
        // Caller values are kept when both ssid and passwd have length; otherwise the
        // defaults are restored. The config below is built from these fields.
        if (CommonModelUtil.hasLength(ssid) && CommonModelUtil.hasLength(passwd)) {
            this.ssid = ssid;
            this.passwd = passwd;
        } else {
            this.ssid = CommonModelUtil.buildProclaimName();
            this.passwd = "12345678";
        }
        try {
            // The AP uses WPA-PSK with TKIP and the raw ssid and password, with no quotes added,
            // unlike connectCurrentWifiSpot.
            WifiConfiguration netConfig = new WifiConfiguration();
            netConfig.SSID = this.ssid;
            netConfig.preSharedKey = this.passwd;
            netConfig.allowedAuthAlgorithms
                    .set(WifiConfiguration.AuthAlgorithm.OPEN);
            netConfig.allowedGroupCiphers
                    .set(WifiConfiguration.GroupCipher.TKIP);
            netConfig.allowedPairwiseCiphers
                    .set(WifiConfiguration.PairwiseCipher.TKIP);
            netConfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
            netConfig.allowedKeyManagement
                    .set(WifiConfiguration.KeyMgmt.WPA_PSK);

            // Any failure in this block is swallowed, so the AP call goes ahead without
            // ipAssignment set.
            try {
                Class<?> myConfClass = Class.forName("android.net.wifi.WifiConfiguration");
                Field ipAssignment1 = netConfig.getClass().getField("ipAssignment");    
                Object ipAssignmenton = Enum.valueOf((Class<Enum>) myConfClass.asSubclass(Enum.class), "DHCP");    
                ipAssignment1.set(netConfig,ipAssignmenton);             
            }catch (Exception e){
                
            }
            // setWifiApEnabled is not public API, so it is looked up by reflection. A missing
            // method, an invocation error or a null result all reach the outer catch, which logs
            // it and returns false.
            Method method = wifiManager.getClass().getMethod("setWifiApEnabled",
                    WifiConfiguration.class, boolean.class);
            return ((Boolean) method.invoke(wifiManager, netConfig, enabled)).booleanValue();
        } catch (Exception e) {
            Log.e(TAG, "Cannot set WiFi AP state", e);
            return false;
        }
    }

    /**
     * Blocks the caller for one second, then adds and enables a station network for the current
     * ssid and password, each wrapped in double quotes. Each call adds a new network entry. If
     * addNetwork fails it returns -1, and that value is still passed to enableNetwork.
     */
    public void connectCurrentWifiSpot() {
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        WifiConfiguration netConfig = new WifiConfiguration();
        netConfig.SSID = "\"" + ssid + "\"";
        netConfig.preSharedKey = "\"" + passwd + "\"";
        netConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
        netConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
        netConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
        netConfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
        netConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        netConfig.networkId = wifiManager.addNetwork(netConfig);
        wifiManager.enableNetwork(netConfig.networkId, true);
    }

    /**
     * DISABLING and ENABLED count as on. DISABLED, ENABLING and FAILED count as off, and FAILED
     * includes a failed reflection lookup.
     */
    public boolean isApEnabled() {
        ApModeStatus actualState = getWifiApState();
        return (actualState == ApModeStatus.AP_STATE_DISABLING
                || actualState == ApModeStatus.AP_STATE_ENABLED);
    }

    public enum ApModeStatus {
        AP_STATE_DISABLING, AP_STATE_DISABLED, AP_STATE_ENABLING, AP_STATE_ENABLED, AP_STATE_FAILED;

        /**
         * Maps the int from the hidden getWifiApState call by position: 0 DISABLING through 4
         * FAILED, or 10 DISABLING through 14 FAILED; any other value also becomes FAILED.
         */
        public static ApModeStatus changeValues(int state) {
            // For example, 13 gives AP_STATE_ENABLED, 1 gives AP_STATE_DISABLED, and 7 or -1 fall
            // to the default and give AP_STATE_FAILED.
            ApModeStatus statetype;
            switch (state) {
            case 0:
            case 10:
                statetype = ApModeStatus.AP_STATE_DISABLING;
                break;
            case 1:
            case 11:
                statetype = ApModeStatus.AP_STATE_DISABLED;
                break;
            case 2:
            case 12:
                statetype = ApModeStatus.AP_STATE_ENABLING;
                break;
            case 3:
            case 13:
                statetype = ApModeStatus.AP_STATE_ENABLED;
                break;
            case 4:
            case 14:
                statetype = ApModeStatus.AP_STATE_FAILED;
                break;
            default:
                statetype = ApModeStatus.AP_STATE_FAILED;
            }
            return statetype;
        }
    }

    /**
     * AP handle
     * 
     * @see ApModeStatus
     */
    private ApModeStatus getWifiApState() {
        // A missing hidden method or a failed invocation is logged and reported as AP_STATE_FAILED
        // rather than thrown, so callers never see an exception from here.
        try {
            ApModeStatus state = null;
            Method method = wifiManager.getClass().getMethod("getWifiApState");
            state = ApModeStatus.changeValues((Integer) method.invoke(wifiManager));
            return state;
        } catch (Exception e) {
            Log.e(TAG, "Cannot get WiFi AP state", e);
            return ApModeStatus.AP_STATE_FAILED;
        }
    }

    /**
     * Stores the listener on every call, even a stop, so a running task reports to the newest one.
     * With checkDevice true it schedules the poll only if none is running, passing 1000 and 3000
     * to TaskEngine.schedule; later true calls only swap the listener. With false it cancels the
     * task, interrupting it if it is running.
     */
    public void chekckAndCallBack(boolean checkDevice, IgrsLanTvCommandListener callBack) {
        this.deviceCallBack = callBack;
        if (checkDevice) {
            if (scheduledFuture == null) {
                //开启定时任启动与刷新连接）以及回调
            	scheduledFuture=taskEngine.schedule(new Runnable() {
                    @Override
                    public void run() {
                        getDevicesConnectWifiRouter();
                        // The sets differ if their sizes differ or if an old entry is missing from
                        // the new scan. For example, old {a,b} and new {a,c} have the same size,
                        // but b is absent, so a change is reported.
                        if (connectedIP.size() != devicesSet.size() || !connectedIP.containsAll(devicesSet)) {
                            // devicesSet is refreshed even when no listener is set, so the next
                            // comparison is made against the latest scan.
                            devicesSet.clear();
                            devicesSet.addAll(connectedIP);
                            if (null != deviceCallBack)
                            {
                                WifiSpotSettingExt wifiSpotSettingExt = new WifiSpotSettingExt();
                                wifiSpotSettingExt.defaultMode = WifiHotspotSettingBean.ApActionMode.GETDEVICES;
                                wifiSpotSettingExt.devicesList.addAll(devicesSet);
                                // Empty strings go in the first two arguments; the payload carries
                                // the full current list in GETDEVICES mode, not only the changes.
                                deviceCallBack.replyForAnswer("", "", wifiSpotSettingExt);
                            }
                        }
                    }
                }, 1000, 3000);
            }
        } else {
            // The future is reset to null, so a later start request will reschedule.
            if (scheduledFuture != null) {
            	scheduledFuture.cancel(true);
            	scheduledFuture = null;
            }
        }
    }

    /**
     * 读取wifi 当前 AP 连接数
     */
    public HashSet<String> getDevicesConnectWifiRouter() {
        // Returns the shared connectedIP field itself, which is cleared and refilled on every
        // call, so a caller's reference changes with each poll.
        connectedIP.clear();
        BufferedReader br = null;
        try {
            String tmp, ip;
            final String FILE_PATH = "/proc/net/arp";
            String[] arpLineSplitted = null;
            br = new BufferedReader(new FileReader(FILE_PATH));
            // The first line is the table's header.
            br.readLine();
            while ((tmp = br.readLine()) != null) {
                // Columns are split on runs of spaces; a row with at least four fields counts, and
                // its first field, the IP address, is kept. Every ARP row is included, with no
                // check of its flags or interface.
                arpLineSplitted = tmp.split(" +");
                if (arpLineSplitted != null && arpLineSplitted.length >= 4) {
                    ip = arpLineSplitted[0];
                    connectedIP.add(ip);
                }
            }
        } catch (Exception e) {
            // Read errors leave whatever was collected so far; the reader is closed on every
            // path.
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return connectedIP;
    }

}
