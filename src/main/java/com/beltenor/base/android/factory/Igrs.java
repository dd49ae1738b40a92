/*
 * Manages one XMPP user connection through Smack and, when the config key "wan.deviceLogin.status"
 * is "true", a second device connection. init_Device and init_User must run first to fill in the
 * ids and credentials. run() then calls igrs_Start, which logs the user in, binds the local device
 * (registering it over HTTPS first if the bind returns 2006), logs the device in, and reports the
 * result code. Each connection gets a catch-all packet listener that sends IQs to IgrsIQListeners
 * by namespace, normal messages to IgrsExtListeners by extension namespace, and device-side
 * presence into a status map and to presence listeners. The device list is cached and fetched
 * again only after bind, unbind, rename or a roster update marks it as changed.
 */
package com.beltenor.base.android.factory;

import com.beltenor.base.android.listener.IgrsP2pPutListener;
import com.beltenor.base.android.packet.IgrsDeviceList;
import com.beltenor.base.android.packet.IgrsLocation;
import com.beltenor.base.android.packet.IgrsUnBind;
import com.beltenor.base.android.packet.IgrsUserBindDevice;
import com.beltenor.base.android.register.HttpsRegister;
import com.beltenor.base.android.register.HttpsResponseInfo;
import com.beltenor.base.android.util.Config;
import com.beltenor.base.android.util.DeviceInfo;
import com.beltenor.base.android.util.IgrsType;
import com.beltenor.base.android.util.IgrsUtil;
import com.beltenor.base.pakects.TopBaseIQ;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smackx.ServiceDiscoveryManager;
import org.jivesoftware.smackx.filetransfer.FileTransferListener;
import org.jivesoftware.smackx.filetransfer.FileTransferManager;
import org.jivesoftware.smackx.filetransfer.FileTransferRequest;
import org.jivesoftware.smackx.packet.SyncPacketSend;

/**
 * Igrs实例
 * 
 */
final class Igrs extends IgrsBase implements Runnable {

    /**
     * vendorCode, model, type and vendorToken are set by init_Device and sent to
     * HttpsRegister.registerDevice in register_Device.
     */
    private String vendorCode;
    private String model;
    private String type;
    private String vendorToken;
    /**
     * Kept next to userid (the encode_To_IgrsID form used in bind IQs); this plain form is what
     * getLocalUserId returns and what parseDevicePresence compares against.
     */
    private String userid_C3ti;// 明文用户名
    // 以下是动态变量
    private String userid;
    private String password;
    private String deviceid;
    private String device_pass;
    /**
     * Read once per instance; only the exact text "true" after trimming enables the device
     * connection. When it is false, conn_device is never created, so every device-side method
     * checks this flag before using it.
     */
    private boolean deviceLoginStatus = Config.getKey("wan.deviceLogin.status")
	    .trim().equals("true");
    private String verifycode = "000000";// Device 与 User绑定所使用的验证码
    /**
     * Starts at a value other than 2000, so igrs_Start returns it unchanged until init_Device has
     * run.
     */
    private int igrs_init_ret = 2004;
    /**
     * Written by run(), reset to 2003 by igrs_Stop, and read by igrs_IsStarted.
     */
    private int igrsStartRet = 2003;
    private Roster roster_user;
    private Roster roster_device;
    private boolean isChange_Dlist = false;// 是否改变设备列表，即有设备增加、减少、上下线、改名等
    /**
     * Consumed and cleared by getMyDeviceList, which then fetches the list with states once.
     */
    private boolean haveBindSuccess = false;// 是否绑定成功
    private XMPPConnection conn_user;
    private XMPPConnection conn_device;

    private DeviceInfo device_local = null; //本地设备信息
    private List<DeviceInfo> deviceList_My = new ArrayList<DeviceInfo>();// 我的设备信息列表
    // 设备当前状态，String:deviceId, IgrsType.DeviceStatus:设备状态
    private Map<String, IgrsType.DeviceStatus> map_DeviceStatus = new Hashtable<String, IgrsType.DeviceStatus>();
    // 注册的IQListener，String:nameSpace,IgrsIQListener:IgrsIQListener
    private Map<String, List<IgrsIQListener>> map_IQL = new HashMap<String, List<IgrsIQListener>>();
    // 注册的ExtListener，String:nameSpace,IgrsExtListener:IgrsExtListener
    private Map<String, List<IgrsExtListener>> map_ExtL = new HashMap<String, List<IgrsExtListener>>();
    /**
     * Holds device-side presence listeners only; addIgrsPresenceListener ignores listeners added
     * with isUser true.
     */
    private Vector<IgrsPresenceListener> devicePLS = new Vector<IgrsPresenceListener>();
    private FileTransferManager fileTransferManager_User = null;
    private FileTransferManager fileTransferManager_Device = null;
    /**
     * Every FileTransferManager set up by addFileTransferListener passes incoming requests to each
     * listener here.
     */
    private Vector<IgrsFileTransferListener> igrsFileTransferListeners = new Vector<IgrsFileTransferListener>();
    // addPacketListenerToUser/ToDevice 添加的监听：断开连接时Smack会清除，每次登录时重新加入
    private Vector<PacketListener> userPacketListeners = new Vector<PacketListener>();
    private Vector<PacketListener> devicePacketListeners = new Vector<PacketListener>();


    /**
     * The user connection is always created; the device connection exists only when device login
     * is enabled.
     */
    protected Igrs() {
	conn_user = super.createConnection(false);
	if(deviceLoginStatus){
	    conn_device = super.createConnection(false);
	}
    }

    // 初始化设备
    protected int init_Device(String vendorCode, String model,
	    String deviceIMEI, IgrsType.DeviceType deviceType, String token) {
	this.vendorCode = vendorCode;
	this.model = model;
	this.type = deviceType.toString();
	this.vendorToken = token;
	// Example: vendorCode "Ab", model "X1", IMEI "123" gives "d.Ab.X1.123", which is lowercased to
	// "d.ab.x1.123".
	deviceid = "d." + this.vendorCode + "." + this.model + "."
		+ deviceIMEI;
	deviceid = deviceid.toLowerCase();
	device_pass = vendorCode + model + deviceIMEI + deviceType;
	// The password is the MD5 of vendorCode+model+IMEI+deviceType lowercased, so the same inputs
	// in any letter case yield the same password.
	device_pass = IgrsUtil.EncoderByMD5(device_pass.toLowerCase());
	// Setting this to 2000 is what unlocks igrs_Start; this method has no failure path.
	igrs_init_ret = 2000;
	return igrs_init_ret;
    }

    // 初始化用户
    protected void init_User(String username, String password) {
	this.userid_C3ti = username;
	this.userid = IgrsUtil.encode_To_IgrsID(username);
	this.password = password;
    }

    // 返回本地用户ID
    protected String getLocalUserId() {
	return userid_C3ti;
    }

    // 返回本地设备ID
    protected String getLocalDeviceId() {
	return deviceid;
    }
    
    private void setIsChange_Dlist(boolean isC){
	isChange_Dlist = isC;
    }

    // 注册用户
    @Override
    protected int register(String username, String password) {
	// Connects conn_user and creates the account with username and password attributes. An
	// XMPPException is mapped to a result code from its message. The connection stays open
	// afterwards.
	int ret = connect(conn_user);
	if (ret == 2000) {
	    AccountManager am = conn_user.getAccountManager();
	    Map<String, String> map = new HashMap<String, String>();
	    map.put("username", username);
	    map.put("password", password);
	    try{
		am.createAccount(username, password, map);
	    }catch(XMPPException e){
		ret = IgrsUtil.getRetFromErrorMessage(e.getMessage());
	    }
	}
	return ret;
    }

    /**
     * 更改用户密码
     * 
     * @param newPassword新密码
     * @return 是否成功
     */
    protected int changeUserPassword(String newPassword){
	// Returns 2001 without trying when the user connection is down.
	int ret = 2001;
	if(conn_user.isConnected()){
	    AccountManager am = conn_user.getAccountManager();
	    try{
		am.changePassword(newPassword);
		ret = 2000;
	    }catch (XMPPException e) {
		String error_Msg = e.getMessage();
		if(DEBUG){
		    System.out.println("Change User Password failed:"+error_Msg);
		}
		ret = IgrsUtil.getRetFromErrorMessage(error_Msg);
	    }
	}
	return ret;
    }

    // 融合平台注册用户
    protected int register_User(String username, String password) {
	int ret = 2001;
	HttpsResponseInfo hri = HttpsRegister.registerUser(username, password);
	if (DEBUG) {
	    System.out.println("igrs_Register_User:code=" + hri.getCode()
		    + " message=" + hri.getMessage());
	}
	// HTTP 200 maps to 2000, 421 to 2008 and 422 to 2010; any other status stays 2001.
	if (hri.getCode() == 200) {
	    ret = 2000;
	} else if (hri.getCode() == 421) {
	    ret = 2008;
	} else if (hri.getCode() == 422) {
	    ret = 2010;
	}
	return ret;
    }

    // 注册设备
    protected int register_Device() {
	HttpsResponseInfo hri = HttpsRegister.registerDevice(deviceid,
		device_pass, verifycode, vendorCode, model, type, vendorToken);
	int code = hri.getCode();
	if (DEBUG) {
	    System.out.println("register_Device:code=" + code + "  Message="
		    + hri.getMessage());
	}
	// Both HTTP 424 and 200 count as success (2000); every other status gives 2001.
	return ((code == 424) | (code == 200)) ? 2000 : 2001;
    }

    // 设备登录
    @Override
    protected int device_Login(String deviceid, String device_pass) {
	// With device login disabled, this returns 2000 without connecting, so igrs_Start still
	// reports success.
	int ret = 2000;
	if(deviceLoginStatus){
	    ret = super.connect(conn_device);
	    if (ret == 2000) {
		// Listeners are attached after connect and before login; Smack drops them on disconnect,
		// so each login attaches them again.
		addDevicePacketListener();
		ret = super.login(conn_device, deviceid, device_pass, deviceid);
		if (ret == 2000) {
		    addDeviceRosterListener();
		    @SuppressWarnings("unused")
		    ServiceDiscoveryManager sdm = new ServiceDiscoveryManager(conn_device);
		    fileTransferManager_Device = new FileTransferManager(
			    conn_device);
		    addFileTransferListener(fileTransferManager_Device);
		}
	    }
	}	
	return ret;
    }


    // 用户登录
    @Override
    protected int user_Login(String userid, String password, String resource) {
	int ret = connect(conn_user);
	if (ret == 2000) {
	    addUserPacketListener();
	    ret = super.login(conn_user, userid, password, resource);
	    if (ret == 2000) {
		addUserRosterListener();
		@SuppressWarnings("unused")
		ServiceDiscoveryManager sdm = new ServiceDiscoveryManager(conn_user);
		fileTransferManager_User = new FileTransferManager(conn_user);
		addFileTransferListener(fileTransferManager_User);
	    }
	}
	return ret;
    }

    // User绑定Device
    protected int userBindDevice(String deviceid, String verify_code) {
	int ret = sendIQ_Sync_FromUser(new IgrsUserBindDevice(deviceid, userid,
		verify_code));
	//本来已经与设备绑定则返回2007，新绑定则返回2000
	if(ret == 2007 | ret == 2000){
	    ret = 2000;
	    haveBindSuccess = true;
	}
	return ret;
    }

    // User解绑Device
    protected int userUnBindDevice(String deviceId, String verifyCode) {
	// The bind-style user id is passed in two argument positions; a successful unbind marks the
	// device list as changed.
	int ret = sendIQ_Sync_FromUser(new IgrsUnBind("http://www.igrs.org/spec2.0/basic#unbind",
		userid, deviceId, userid, verifyCode));
	if(ret == 2000){
	    setIsChange_Dlist(true);
	}
	return ret;
    }

    @Override
    protected int igrs_Start() {
	// Example: if init_Device was never called, this stays 2004 and is returned without
	// connecting.
	int ret = igrs_init_ret;
	if (ret == 2000) {
	   
	    // The local device id is used as the XMPP resource of the user login.
	    ret = user_Login(userid, password, deviceid);	  
	    if (ret == 2000) {
		ret = userBindDevice(this.deviceid, verifycode);
		if (DEBUG) {
		    System.out.println("userBindDevice-first_ret=" + ret);
		}
		// When device login is disabled, a successful bind ends here with 2000. A 2006 leads to
		// device registration and a second bind; any other code is returned as is.
		if (ret == 2000 && deviceLoginStatus) {
		    ret = device_Login(deviceid, this.device_pass);
		} else if(ret == 2006){
		    // 设备未注册：先注册设备再重新绑定
		    ret = register_Device();
		    if (ret == 2000) {
			ret = userBindDevice(this.deviceid, verifycode);
			if (DEBUG) {
			    System.out.println("userBindDevice-second-ret="
				    + ret);
			}
			if (ret == 2000) {
			    // device_Login itself returns 2000 when device login is disabled, so this branch
			    // needs no flag check.
			    ret = device_Login(deviceid, this.device_pass);
			} 
		    }
		}
	    }
	}
	return ret;
    }

    // 判断连接情况
    @Override
    protected boolean igrs_IsStarted() {
	// With device login enabled, the device connection must still be connected as well as the
	// start having succeeded.
	if (deviceLoginStatus) {
	    return (conn_device.isConnected() && igrsStartRet == 2000);
	} else {
	    return igrsStartRet == 2000;
	}
    }

    // 断开连接
    @Override
    protected int igrs_Stop() {
	// Always returns 2000. The Smack listeners are dropped with the connections and restored by
	// the next login.
	conn_user.disconnect();
	if(deviceLoginStatus){
	    conn_device.disconnect();
	}
	igrsStartRet = 2003;
	return 2000;
    }

    @Override
    public void run() {
	// The code is stored before the notification, so igrs_IsStarted already reflects it. On
	// failure both connections are closed, which resets igrsStartRet to 2003 after the failure
	// code was reported.
	igrsStartRet = igrs_Start();
	super.notify_Igrs_User_Login_Result(igrsStartRet);
	if (igrsStartRet != 2000) {
	    igrs_Stop();
	}
    }

    //设备PacketListener
    private void addDevicePacketListener() {
	// The filter accepts every packet; the listener then dispatches by packet type, and only the
	// device side handles Presence.
	PacketFilter pfilter = new PacketFilter() {
	    @Override
	    public boolean accept(Packet packet) {
		return true;
	    }
	};
	PacketListener listener = new PacketListener() {
	    @Override
	    public void processPacket(Packet packet) {
		if (DEBUG) {
		    printDebugInfo("Receive packet:\n" + packet.toXML());
		}
		if (packet instanceof IQ) {
		    parseIQ(packet);
		} else if (packet instanceof Presence) {
		    parseDevicePresence(packet);
		} else if (packet instanceof Message) {
		    parseMessage(packet);
		}
	    }
	};
	if (deviceLoginStatus) {
	    conn_device.addPacketListener(listener, pfilter);
	    // Re-attaches listeners added through addPacketListenerToDevice, since earlier attachments
	    // were lost on disconnect.
	    for (PacketListener l : devicePacketListeners) {
		conn_device.addPacketListener(l, null);
	    }
	}
    }

    //用户PacketListener
    private void addUserPacketListener() {
	PacketFilter pfilter = new PacketFilter() {
	    @Override
	    public boolean accept(Packet packet) {
		return true;
	    }
	};
	PacketListener listener = new PacketListener() {
	    @Override
	    public void processPacket(Packet packet) {
		if (DEBUG) {
		    printDebugInfo("Receive packet:\n" + packet.toXML());
		}
		if (packet instanceof IQ) {
		    parseIQ(packet);
		} else if (packet instanceof Presence) {
		    //presence packet不做处理
		} else if (packet instanceof Message) {
		    parseMessage(packet);
		}
	    }
	};
	conn_user.addPacketListener(listener, pfilter);
	// Re-attaches listeners added through addPacketListenerToUser for the same reason.
	for (PacketListener l : userPacketListeners) {
	    conn_user.addPacketListener(l, null);
	}
    }

    //设备监听列表状态
    private void addDeviceRosterListener() {
	if (deviceLoginStatus) {
	    roster_device = conn_device.getRoster();
	    // Manual mode keeps Smack from auto-accepting subscription requests.
	    roster_device.setSubscriptionMode(Roster.SubscriptionMode.manual);
	    // Every callback of this listener only logs in debug mode.
	    roster_device.addRosterListener(new RosterListener() {
		@Override
		public void entriesAdded(Collection<String> addreses) {
		    if (DEBUG) {
			printDebugInfo("Roster_device entry added");
		    }
		}
		@Override
		public void entriesDeleted(Collection<String> addreses) {
		    if (DEBUG) {
			printDebugInfo("Roster_device entry delete");
		    }
		}
		@Override
		public void entriesUpdated(Collection<String> addreses) {
		    if (DEBUG) {
			printDebugInfo("Roster_device entry update");
		    }
		}
		@Override
		public void presenceChanged(Presence presence) {
		    if (DEBUG) {
			printDebugInfo("Roster_device presence Changed");
		    }
		}
	    });
	}
    }

    // 监听列表状态，判断“设备是否改变”
    private void addUserRosterListener() {
	roster_user = conn_user.getRoster();
	roster_user.setSubscriptionMode(Roster.SubscriptionMode.manual);
	roster_user.addRosterListener(new RosterListener() {
	    @Override
	    public void entriesAdded(Collection<String> addresses) {
		if (DEBUG) {
		    printDebugInfo("Roster_user entry add");
		}
	    }
	    @Override
	    public void entriesDeleted(Collection<String> addresses) {
		if (DEBUG) {
		    printDebugInfo("Roster_user entry delete");
		}
	    }
	    @Override
	    public void entriesUpdated(Collection<String> addresses) {
		if (DEBUG) {
		    printDebugInfo("Roster_user entry update");
		}
		// Only entry updates (for example a rename) mark the device list as changed; additions and
		// deletions only log.
		setIsChange_Dlist(true);
	    }
	    @Override
	    public void presenceChanged(Presence presence) {
	    }
	});
    }

    //处理IQ类型报文
    private void parseIQ(Packet packet) {
	// Only TopBaseIQ packets are dispatched, because the namespace comes from that type; other IQs
	// are ignored.
	if (packet instanceof TopBaseIQ) {
	    TopBaseIQ iq = (TopBaseIQ) packet;
	    String nameSpace = iq.getNamespace();
	    notify_IQListener(nameSpace, iq);
	}
    }

    // 处理Message类型Packet
    private void parseMessage(Packet packet) {
	Message msg = (Message) packet;
	Message.Type type = msg.getType();
	String fullID = msg.getFrom();
	// Only messages of type normal reach the extension listeners; other types are dropped.
	if (type.equals(Message.Type.normal)) {
	    notifyExtListener(fullID, msg);
	}
    }

    // 处理设备列表Presence相关状态
    private void parseDevicePresence(Packet packet) {
	Presence presence = (Presence) packet;
	String fullID_from = IgrsUtil.getUserIdByFullID(presence.getFrom());
	// Presence from the own user or the own device is skipped; every other sender updates the
	// status map and notifies devicePLS.
	if(!fullID_from.equals(userid_C3ti) && !fullID_from.equals(deviceid)){
	    flush_Map_DeviceStatus(fullID_from, presence);
	    notify_IgrsPresenceListener(fullID_from, presence.getType(), devicePLS);
	}
    }

    // 设备发送Packet
    protected int sendPacketFromDevice(Packet packet) {
	// Returns 2003 when device login is disabled.
	return deviceLoginStatus ? super.sendPacket(conn_device, packet) : 2003;
    }

    // 用户发送Packet
    protected int sendPacketFromUser(Packet packet) {
	return super.sendPacket(conn_user, packet);
    }

    /**
     * 用户发送SyncIQ,返回int
     * @param iq
     * @return 结果码，成功为2000
     */
    protected int sendIQ_Sync_FromUser(IQ iq) {
	return super.sendIQ_Sync(conn_user, iq);
    }
    
    /**
     * 设备发送SyncIQ,返回int
     * @param iq
     * @return 结果码，成功为2000，设备未启用登录时为2003
     */
    protected int sendIQ_Sync_FromDevice(IQ iq){
	return deviceLoginStatus ? super.sendIQ_Sync(conn_device, iq) : 2003;
    }

    /**
     * 用户发送SyncIQ,返回IQ
     * @param iq
     * @return 回复的IQ，失败时为null
     */
    protected IQ send_SyncIQ_FromUser(IQ iq) {
	// The result is null if the reply is not an IQ or getReply throws; the exception is swallowed.
	IQ iq_receive = null;
	try {
	    Packet p = SyncPacketSend.getReply(conn_user, iq);
	    if (p instanceof IQ) {
		iq_receive = (IQ) (p);
	    }
	} catch (XMPPException e) {	  
	}
	return iq_receive;
    }

    //更新Map_DeviceStatus
    private synchronized void flush_Map_DeviceStatus(String deviceId,
	    Presence presence) {
	// Only available and unavailable change the map (online or offline); other presence types
	// leave it untouched.
	if (presence.getType().equals(Presence.Type.available)
		| presence.getType().equals(Presence.Type.unavailable)) {
	    IgrsType.DeviceStatus ds = presence.getType().equals(
		    Presence.Type.available) ? IgrsType.DeviceStatus.online
		    : IgrsType.DeviceStatus.offline;
	    if (map_DeviceStatus.containsKey(deviceId)) {
		map_DeviceStatus.remove(deviceId);
	    } 
	    map_DeviceStatus.put(deviceId, ds);
	}
    }
 
    //更新我的设备列表
    private synchronized void flush_DeviceList_My() {
	String id = null;
	// Devices with no entry in the status map keep the status they were fetched with.
	for (DeviceInfo d : deviceList_My) {
	    id = d.deviceid;
	    if(map_DeviceStatus.containsKey(id)){
		d.setStatus(map_DeviceStatus.get(id));
	    }
	}
    }

    //获取设备列表时，去除本地设备
    private void removeLocalDeviceFromDeviceList(){
	for(DeviceInfo info:deviceList_My){
	    // Matches by suffix and stops after the first removal; without the break, the for-each
	    // would fail on its next step after the list was modified.
	    if(info.deviceid.endsWith(deviceid)){
		deviceList_My.remove(info);
		break;
	    }
	}
    }

    /**
     * 以user方式获取设备列表，不包括设备状态等
     * @return "我"的设备列表
     */
    protected List<DeviceInfo> getDeviceListByUser() {
	IgrsDeviceList idl = new IgrsDeviceList("http://www.igrs.org/spec2.0/basic#user#devicesinfo");	
	return super.getDevicesList(conn_user, idl);	
    }

    /**
     * 以user方式获取设备列表，包括设备状态等
     * @return
     */
    protected List<DeviceInfo> getDeviceListWithStateByUser(){
	IgrsDeviceList idl = new IgrsDeviceList("http://www.igrs.org/spec2.0/basic#user#devicesinfo_state");	
	return super.getDevicesList(conn_user, idl);	
    }
    
    /**
     *返回“我”的设备列表（不包含本地设备） 
     * @return (List<DeviceInfo>) 设备列表
     */
    protected synchronized List<DeviceInfo> getMyDeviceList() {
	// Example: on the first call the cache is empty, so isChange is true even if the flag is
	// false.
	boolean isChange = isChange_Dlist | (deviceList_My.size() == 0);
	if(DEBUG){
	    printDebugInfo("getMyDeviceList-isChange="+isChange_Dlist);
	    printDebugInfo("getMyDeviceList-haveBindSuccess="+haveBindSuccess);
	}
	//如果首次绑定成功，则获取设备信息，包含设备状态
	if(haveBindSuccess){
	    // This branch fetches states from the server and skips the map overlay; the flag is
	    // cleared so later calls use the other branch.
	    deviceList_My = getDeviceListWithStateByUser();
	    haveBindSuccess = false;
	}else{
	    if (isChange) {
		deviceList_My = getDeviceListByUser();
		setIsChange_Dlist(false);
	    }
	    flush_DeviceList_My();
	}
	// 去除自己
	removeLocalDeviceFromDeviceList();
	// A copy is returned so callers cannot change the cached list.
	return new ArrayList<DeviceInfo>(deviceList_My);
    }
    // 根据bareID 获取本地设备信息
    private DeviceInfo getLocalDeviceInfoFromList(List<DeviceInfo> list, String deviceid){
	DeviceInfo d_local = null;
	for (int i = 0; i < list.size(); i++) {
	    // Uses exact equality here, unlike the suffix match used when removing the local device.
	    // The match is marked online, and null is returned when none is found.
	    if (list.get(i).deviceid.equals(deviceid)) {
		d_local = list.get(i);
		d_local.setStatus(IgrsType.DeviceStatus.online);
		break;
	    }
	}
	return d_local;
    }
    /**
     * 获取本地设备信息
     * @return 本地设备
     */
    protected DeviceInfo getLocalDeviceInfo(){
	// Fetches a fresh list on every call; the cached device list is not used.
	device_local = getLocalDeviceInfoFromList(getDeviceListByUser(), deviceid);
	return device_local;
    }
    
    /**
     * 设置设备名称
     * @param deviceId 设备ID
     * @param name 设备名称
     * @return 是否成功设置
     */
    public int setNameOfDevice(String deviceId, String name) {
	// The name is stored on the user's roster entry; success marks the device list as changed.
	int ret = super.setRosterEntryName(roster_user,
		deviceId, name);
	if (ret == 2000) {
	    setIsChange_Dlist(true);
	}
	return ret;
    }

    /**
     * 设置设备位置
     * @param deviceId 设备ID
     * @param location 位置
     * @return 是否成功设置
     */
    public int setLocationOfDevice(String deviceId, String location) {
	// The IQ goes out from the device connection, so this returns 2003 when device login is
	// disabled.
	int ret = sendIQ_Sync_FromDevice(new IgrsLocation(location));
	if (ret == 2000) {
	    setIsChange_Dlist(true);
	}
	return ret;
    }

    // 面向高级开发者的方法--以下

    /**
     * 直接添加Packet监听，面向高级开发者，不建议使用，推荐使用IgrsIQListener和IgrsExtListener
     * @param listener PacketListener
     */
    protected void addPacketListenerToUser(PacketListener listener) {
	// Saved so addUserPacketListener can re-attach it after a reconnect, and attached to the
	// current connection now.
	userPacketListeners.addElement(listener);
	conn_user.addPacketListener(listener, null);
    }

    /**
     * 直接添加Packet监听，面向高级开发者，不建议使用，推荐使用IgrsIQListener和IgrsExtListener
     * @param listener PacketListener
     */
    protected void addPacketListenerToDevice(PacketListener listener) {
	// Ignored entirely when device login is disabled.
	if(deviceLoginStatus){
	    devicePacketListeners.addElement(listener);
	    conn_device.addPacketListener(listener, null);
	}
    }
    
    private void notify_IQListener(String nameSpace, TopBaseIQ iq){
	   // Listeners for the namespace run in registration order; null entries are skipped.
	   if (map_IQL.containsKey(nameSpace)) {
	       List<IgrsIQListener> list = map_IQL.get(nameSpace);
	       for(IgrsIQListener l : list){
		   if (l != null) {
		       l.processIQ(nameSpace, iq);
		   }
	       }
	   }
    }
    
    private void changeIQListener(IgrsIQListener listener, String nameSpace){
	if (map_IQL.containsKey(nameSpace)) {
	    List<IgrsIQListener> list = map_IQL.get(nameSpace);
	    // The same listener is added only once per namespace; the remove and put store the same
	    // list object back.
	    if(!list.contains(listener)){
		list.add(listener);
		map_IQL.remove(nameSpace);
		map_IQL.put(nameSpace, list);
	    }
	   
	} else{
	    List<IgrsIQListener> list = new ArrayList<IgrsIQListener>();
	    list.add(listener);
	    map_IQL.put(nameSpace, list);
	}  
    }
    
    /**
     * 添加IQListener
     * @param listener IgrsIQListener
     * @param elementName
     * @param nameSpace
     * @param iqProvider IQProvider
     */
    protected void addIQListener(IgrsIQListener listener, String elementName, String nameSpace,
	    IQProvider iqProvider) {
	// The provider is registered in the process-wide ProviderManager so matching IQs are parsed
	// into the custom type. They reach the listener only if that type is a TopBaseIQ.
	ProviderManager.getInstance().addIQProvider(elementName, nameSpace, iqProvider);
	changeIQListener(listener, nameSpace);
    }

    //面向高级开发者的方法--以上
    
    private void notifyExtListener(String fullId, Message message) {
	// Namespaces are checked in HashMap order, and only the first one with an extension on the
	// message is delivered. A message carrying two registered extensions reaches one namespace's
	// listeners.
	Set<?> entries = map_ExtL.entrySet();
	if (entries != null) {
	    Iterator<?> iter = entries.iterator();
	    while (iter.hasNext()) {
		Map.Entry<?, ?> entry = (Map.Entry<?, ?>) iter.next();
		String nameSpace = (String) entry.getKey();
		PacketExtension extension = message.getExtension(nameSpace);
		if (extension != null) {
		    List<IgrsExtListener> list = map_ExtL.get(nameSpace);
		    for (IgrsExtListener l : list) {
			l.processExt(fullId, nameSpace, extension);
		    }
		    break;
		}
	    }
	}
    }

    private void changeExtListener(IgrsExtListener listener, String nameSpace) {
	if (map_ExtL.containsKey(nameSpace)) {	   
	    List<IgrsExtListener> list = map_ExtL.get(nameSpace);
	    if(!list.contains(listener)){
		list.add(listener);
		map_ExtL.remove(nameSpace);
		map_ExtL.put(nameSpace, list);
	    }
	} else {
	    List<IgrsExtListener> list = new ArrayList<IgrsExtListener>();
	    list.add(listener);
	    map_ExtL.put(nameSpace, list);
	}
    }

    /**
     * 添加ExtListener
     * @param listener IgrsExtListener
     * @param elementName
     * @param nameSpace
     * @param extProvider PacketExtensionProvider
     */
    protected void addExtListener(IgrsExtListener listener, String elementName, String nameSpace,
	    PacketExtensionProvider extProvider) {
	// Registers the parser in the process-wide ProviderManager, then records the listener under
	// the namespace.
	ProviderManager.getInstance().addExtensionProvider(elementName,
		nameSpace, extProvider);
	changeExtListener(listener, nameSpace);
    }

    /**
     * 添加设备状态监听，注意：目前只支持监听设备与用户绑定之后，发生的状态改变
     * @param listener IgrsPresenceListener
     * @param isUser
     */
    protected void addIgrsPresenceListener(IgrsPresenceListener listener, boolean isUser){
	// Listeners with isUser true are ignored, and duplicates are not added.
	if(!isUser){
	    if (!devicePLS.contains(listener)) {
		devicePLS.addElement(listener);
	    }
	}
    }

    /**
     * 移除设备状态监听，注意：目前只支持监听设备与用户绑定之后，发生的状态改变
     * @param listener
     * @param isUser
     */
    protected void removeIgrsPresenceListener(IgrsPresenceListener listener, boolean isUser){
	if(!isUser){
	    devicePLS.remove(listener);
	}
    }
    
    protected void addIgrsFileTransferListener(IgrsFileTransferListener listener){
	// The same listener is added only once.
	if(!igrsFileTransferListeners.contains(listener)){
	   igrsFileTransferListeners.addElement(listener); 
	}
    }
    
    private void addFileTransferListener(FileTransferManager ftm){
	FileTransferListener listener = new FileTransferListener(){
	    @Override
	    public void fileTransferRequest(FileTransferRequest request) {
		// Each request is passed to every registered listener in insertion order.
		Enumeration<IgrsFileTransferListener> ems = igrsFileTransferListeners.elements();
		while(ems.hasMoreElements()){
		    IgrsFileTransferListener l = ems.nextElement();
		    l.process(request);
		}
	    }
	};
	ftm.addFileTransferListener(listener); 
    }
    
    protected void sendFile(File file, String destUserId, String description, IgrsP2pPutListener igrsP2pPutListener){
	// Sends through the user connection's manager, which user_Login creates.
	IgrsFileTransferSend igrsFS = new IgrsFileTransferSend(
		fileTransferManager_User, file, destUserId, description,
		igrsP2pPutListener);
	igrsFS.sendFile();
    }
}
