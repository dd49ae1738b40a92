/*
 * Holds network and start-up state that other modules share, mostly as atomics that the getters
 * hand out live, so callers read and change the same objects. initialize must run first: it stores
 * the service that every other method uses and loads the login and "door" flags from the
 * "setting_infos" preferences. start registers the connectivity and shutdown receivers and starts
 * the shared-directory proxy, and destroy unregisters both receivers, so it needs start to have
 * run. updateNetCheckChanged records each network check, stops the LAN service when the LAN drops,
 * the wifi SSID switches or the IP address changes, injects an IP-change result IQ into the reader
 * thread and notifies remote callbacks. keepOrReleaseWifiLock counts paired acquire and release
 * calls around a single wifi lock.
 */
package com.beltenor.base.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.RemoteException;

import com.beltenor.base.ProviderRemoteService;
import com.beltenor.base.android.util.IgrsType;
import com.beltenor.base.appcallbacks.IConnectionCallback;
import com.beltenor.base.conn.NetConnectReceiver;
import com.beltenor.base.lan.beans.IpChangeBean;
import com.beltenor.base.protocol.IQImpl;
import com.beltenor.base.services.lantransfer.IgrsBaseLanService;
import com.beltenor.base.util.CommonModelUtil;

import java.io.File;
import java.net.InetAddress;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.jivesoftware.smack.packet.IQ;

public class ControlVarriableManger extends BaseModule {

	/** The default log tag. */
	private static final String TAG = ControlVarriableManger.class.getName();

	/**
	 * Stays false unless initialize finds the tv device type, in which case it takes
	 * "wan_start_close_status" (default true).
	 */
	private final AtomicBoolean serverOpenCloseDoor = new AtomicBoolean(false);

	/**
	 * Starts true, but initialize replaces it with "wan_boot_auto_completed", which defaults to
	 * false.
	 */
	private final AtomicBoolean autoWanServerLogin = new AtomicBoolean(true);

	private final AtomicBoolean autoServerLogin = new AtomicBoolean(false);

	/**
	 * For tv devices, loaded from "lan_start_close_status" (default true); cleared by the shutdown
	 * receiver and set to true after each LAN stop in updateNetCheckChanged.
	 */
	private final AtomicBoolean lanOpenCloseDoor = new AtomicBoolean(false);

	private final AtomicBoolean lanFirstFinished = new AtomicBoolean(false);

	// wifi开 的操作次数
	private final AtomicInteger systemWifiCount = new AtomicInteger(1);

	/** 标记是否处于开始状态 */
	private Semaphore startSemaphore = new Semaphore(1);

	/** WifiLock在WIFI情况下保持在线状态 */
	private WifiManager.WifiLock wifiLock;
	/**
	 * Number of outstanding acquires; the lock itself is released only when this falls to zero,
	 * and the count is never left below zero.
	 */
	private AtomicInteger wifiLockCounter = new AtomicInteger(0);
	/** 系统配置文件保存类 */
	private SharedPreferences mPreferences;
	/**
	 * Set in initialize; every other method dereferences it, so none may run before initialize.
	 */
	private ProviderRemoteService providerRemoteService;
	// 当前连接的SSID
	private String currentSSID = "";

	/**
	 * Null until the first LAN/wifi update; that null marks the first report, which is neither an
	 * IP change nor a reason to stop the LAN. It becomes "" when no address is found.
	 */
	private String ipAddress;

	/**
	 * Both flags hold the last values passed to updateNetCheckChanged and start true;
	 * lanCheckConnect also decides whether the wifi lock may be acquired.
	 */
	private boolean internetCheckConnect = true;
	private boolean lanCheckConnect = true;
	private NetConnectReceiver netConnectReceiver;

	/**
	 * On system shutdown, stops a running or executing LAN service and zeroes systemWifiCount,
	 * which lets isBeginingSatisfied become true while wifi is connected.
	 */
	private BroadcastReceiver shutDown = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			IgrsBaseLanService LanService = providerRemoteService.getIgrsBaseLanService();
			if (LanService != null && (LanService.isRunning() || LanService.isExecuting())) {
				lanOpenCloseDoor.compareAndSet(true, false);
				systemWifiCount.set(0);
				LanService.stop();
			}
		}
	};

	/**
	 * Asks the media scanner to scan external storage, or the directory stored under
	 * "shareDirectory" when no storage directory is returned; nothing is sent if that directory
	 * does not exist.
	 */
	BroadcastReceiver sdcardMounted = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			File directory = Environment.getExternalStorageDirectory();
			if (directory == null) {
				String fileName = mPreferences.getString("shareDirectory", "");
				directory = new File(fileName);
			}
			if (directory != null && directory.exists()) {
				providerRemoteService.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + directory.getAbsolutePath())));
			}
		}
	};

	/**
	 * The constructor.
	 * 
	 * @param name
	 *            the module name.
	 */
	public ControlVarriableManger(String name) {
		super(name);
	}

	/**
	 * A single-permit semaphore; this class only hands it out, and acquiring and releasing it is
	 * left to callers.
	 */
	public Semaphore getStartSemaphore() {
		return startSemaphore;
	}

	@Override
	public void initialize(ProviderRemoteService packetServer) {
		super.initialize(packetServer);
		providerRemoteService = packetServer;

		// The same preference file that FronterPacketProcesser opens.
		mPreferences = providerRemoteService.getSharedPreferences("setting_infos", Context.MODE_PRIVATE);
		boolean autoServerLogin = mPreferences.getBoolean("boot_auto_completed", false);
		this.autoWanServerLogin.set(mPreferences.getBoolean("wan_boot_auto_completed", false));
		this.autoServerLogin.set(autoServerLogin);
		// Puts the count back to 1 only if the shutdown receiver had zeroed it; any other value is
		// kept.
		systemWifiCount.compareAndSet(0, 1);
		// Only the tv type loads the two door flags; every other type leaves them at their
		// defaults.
		IgrsType.DeviceType deviceType = IgrsType.DeviceType.getTypeByValue(mPreferences.getInt("deviceType", 2));
		if (deviceType == IgrsType.DeviceType.tv) {
			boolean lan_start_close_status = mPreferences.getBoolean("lan_start_close_status", true);
			lanOpenCloseDoor.set(lan_start_close_status);

			boolean wan_start_close_status = mPreferences.getBoolean("wan_start_close_status", true);
			serverOpenCloseDoor.set(wan_start_close_status);
		}
	}

	@Override
	public void start() throws IllegalStateException {
		super.start();
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		// Connectivity and wifi-state broadcasts go to a receiver that reports to the XMPP results
		// handler.
		netConnectReceiver = new NetConnectReceiver(providerRemoteService.getXMPPResultsHandler());
		providerRemoteService.registerReceiver(netConnectReceiver, filter);

		IntentFilter shutDownfilter = new IntentFilter(Intent.ACTION_SHUTDOWN);
		providerRemoteService.registerReceiver(shutDown, shutDownfilter);

		/*
		 * 打开共享目录代理
		 */
		IgrsBaseLanService lanService = providerRemoteService.getIgrsBaseLanService();
		lanService.startProxySharingDirectory();
	}

	@Override
	public void destroy() {
		// Both receivers are the ones registered in start.
		providerRemoteService.unregisterReceiver(shutDown);
		providerRemoteService.unregisterReceiver(netConnectReceiver);
	}

	public boolean isInternetCheckConnect() {
		return internetCheckConnect;
	}

	public boolean isLanCheckConnect() {
		return lanCheckConnect;
	}

	/**
	 * Returns the live object, so a caller's set is seen by this class and every other holder.
	 */
	public AtomicBoolean getServerOpenCloseDoor() {
		return serverOpenCloseDoor;
	}

	public AtomicBoolean getAutoServerLogin() {
		return autoServerLogin;
	}

	public AtomicBoolean getLanOpenCloseDoor() {
		return lanOpenCloseDoor;
	}

	public AtomicBoolean getLanFirstFinished() {
		return lanFirstFinished;
	}

	public AtomicInteger getSystemWifiCount() {
		return systemWifiCount;
	}

	public AtomicBoolean getAutoWanServerLogin() {
		return autoWanServerLogin;
	}

	/**
	 * 根据广播接受者的消息，设置网络中断情况
	 */
	public void updateNetCheckChanged(boolean internetCheck, boolean lancheck) {
		this.internetCheckConnect = internetCheck;
		this.lanCheckConnect = lancheck;
		// On LAN loss the lock counter and remembered SSID are cleared, so the next wifi
		// connection is taken as the first one seen, not as a switch.
		if (!this.lanCheckConnect) {
			if (wifiLockCounter.get() > 0) {
				wifiLockCounter.getAndSet(0);
			}
			currentSSID = "";
			// The counter is zeroed first, so this release always drops the lock: with 3 acquires
			// the counter goes 3, 0, -1, the lock is released and nulled, and the counter is
			// clamped back to 0.
			keepOrReleaseWifiLock(false);
		}

		// 如果互联网网络不通, 发送空闲
		notifyWanNetworkConnectionListeners(internetCheck);
		if (!internetCheck) {
			// Runs after the listeners have heard that the internet is down.
			providerRemoteService.getXmppWriteWorker().emptyXMPPConnection();
		}
		IgrsBaseLanService lanService = providerRemoteService.getIgrsBaseLanService();

		/**
		 * 局域网网络断开的情况
		 * <p>
		 * 关闭局域网连接
		 */
		if (!lancheck && lanService != null) {
			/*
			 * 当局域网断开的时，关闭局域网
			 */
			if (lanService.isRunning() || lanService.isExecuting()) {
				// Whatever its value before, the door ends true after a stop: if it was false, the
				// first compareAndSet fails and the second sets it true.
				lanOpenCloseDoor.compareAndSet(true, false);
				lanService.stop();
				lanOpenCloseDoor.compareAndSet(false, true);
			}
		} else if (CommonModelUtil.isWifiEnableAndConnected(providerRemoteService)) {
			WifiManager wm = (WifiManager) providerRemoteService.getSystemService(Context.WIFI_SERVICE);
			if (wm != null && wm.isWifiEnabled()) {
				/**
				 * Wifi using status
				 */
				WifiInfo wifiInfo = wm.getConnectionInfo();
				// 判断是切换wifi
				if (wifiInfo.getSSID() != null && !wifiInfo.getSSID().equalsIgnoreCase(currentSSID)) {
					// An empty remembered SSID means the first connection seen, so the SSID is
					// stored without stopping the LAN service.
					if (lanService != null && !"".equals(currentSSID)) {
						/*
						 * 当wifi切换的时，关闭局域网
						 */
						if (lanService.isRunning() || lanService.isExecuting()) {
							lanOpenCloseDoor.compareAndSet(true, false);
							lanService.stop();
							lanOpenCloseDoor.compareAndSet(false, true);
						}
					}
					currentSSID = wifiInfo.getSSID();
				}
			}
			InetAddress inetAddress = CommonModelUtil.getInetAddress(providerRemoteService.getApplicationContext());
			// A new address stops a running LAN service before the address change is reported; the
			// first one seen is no change.
			if (inetAddress != null && ipAddress != null && !inetAddress.getHostAddress().equals(ipAddress)) {
				if (lanService != null) {
					/*
					 * 当IP地址改变的时，关闭局域网
					 */
					if (lanService.isRunning() || lanService.isExecuting()) {
						lanOpenCloseDoor.compareAndSet(true, false);
						lanService.stop();
						lanOpenCloseDoor.compareAndSet(false, true);
					}
				}
			}

			IpChangeBean bean = new IpChangeBean();
			IQ iq = null;
			if (ipAddress != null) {
				bean.setIpchange(true);
			}
			ipAddress = inetAddress != null ? inetAddress.getHostAddress() : "";

			bean.setIpAddressChange(ipAddress);
			iq = new IQImpl(bean.getChildElement(), bean.getNamespace(), bean.payloadToXML());
			iq.setType(IQ.Type.RESULT);
			// The IQ is marked RESULT and handed to the reader thread as if it had been received.
			providerRemoteService.getReaderThreadWork().processPacket(iq);
		}
		// Listeners hear true only when the LAN check passed and the service is running; an
		// executing service alone reports false.
		notifyLanConnectionListeners(lancheck && lanService != null && (lanService.isRunning()));

	}

	/**
	 * Walks the callback list from the last index down to 0 between beginBroadcast and
	 * finishBroadcast; a RemoteException from a dead callback is ignored.
	 */
	private void notifyLanConnectionListeners(boolean isLogin) {

		// 通知广播地址的值改变
		int count = providerRemoteService.getComposeContainerExporterModule().mConnectionCallbacks.beginBroadcast();
		while (count > 0) {
			--count;
			try {
				IConnectionCallback netwrokCallback = providerRemoteService.getComposeContainerExporterModule().mConnectionCallbacks.getBroadcastItem(count);
				if (netwrokCallback != null) {
					netwrokCallback.onConnectionLanChanged(isLogin);
				}
			} catch (RemoteException e) {

				// The RemoteCallbackList will take care of removing the dead object for us.
			} catch (SecurityException e) {
				e.printStackTrace();
			}
		}
		providerRemoteService.getComposeContainerExporterModule().mConnectionCallbacks.finishBroadcast();
	}

	/**
	 * Same broadcast pattern as the other notify methods, calling serviceLoadingFinish on each
	 * callback.
	 */
	public void notifyLanLoadingFinishListeners() {

		// 通知广播地址的值改变
		int count = providerRemoteService.getComposeContainerExporterModule().mConnectionCallbacks.beginBroadcast();
		while (count > 0) {
			--count;
			try {
				IConnectionCallback netwrokCallback = providerRemoteService.getComposeContainerExporterModule().mConnectionCallbacks.getBroadcastItem(count);
				if (netwrokCallback != null) {
					netwrokCallback.serviceLoadingFinish();
				}
			} catch (RemoteException e) {
				e.printStackTrace();
				// The RemoteCallbackList will take care of removing the dead object for us.
			} catch (SecurityException e) {
				e.printStackTrace();
			}
		}
		providerRemoteService.getComposeContainerExporterModule().mConnectionCallbacks.finishBroadcast();
	}

	private void notifyWanNetworkConnectionListeners(boolean isLogin) {

		// 通知广播地址的值改变
		int count = providerRemoteService.getComposeContainerExporterModule().mConnectionCallbacks.beginBroadcast();
		while (count > 0) {
			--count;
			try {
				IConnectionCallback netwrokCallback = providerRemoteService.getComposeContainerExporterModule().mConnectionCallbacks.getBroadcastItem(count);
				if (netwrokCallback != null) {
					netwrokCallback.onConnectionInternetChanged(isLogin);
				}
			} catch (RemoteException e) {

				// The RemoteCallbackList will take care of removing the dead object for us.
			} catch (SecurityException e) {
				e.printStackTrace();
			}
		}
		providerRemoteService.getComposeContainerExporterModule().mConnectionCallbacks.finishBroadcast();
	}

	/**
	 * 根据Wifi的当前联接状态，和系统开关启动次数来判断启动条件是否满足。
	 * 
	 * @return 如果Wifi已连接，且系统开关次数不大于0，则满足要求，否则不满足
	 */
	public boolean isBeginingSatisfied() {

		// Example: right after initialize the count is 1, so this is false even on wifi; once the
		// shutdown receiver has set it to 0 and wifi is connected, it is true.
		boolean sw = systemWifiCount.intValue() <= 0 && CommonModelUtil.isWifiEnableAndConnected(providerRemoteService);

		return sw;
	}

	/**
	 * 维护wifiLock的状态，保持系统一直处于online状态<br>
	 * keep与release操作成对出现
	 * 
	 * @param isAcquireLock
	 *            true:acquire锁，固定在线|false：释放锁，让系统自动管理在线状态
	 */
	public void keepOrReleaseWifiLock(boolean isAcquireLock) {
		// Synchronized so that the counter and the lock change together. The lock is not reference
		// counted, so one release frees it, and wifiLockCounter does the counting: two acquires
		// give 2 with the lock held, one release leaves 1 and keeps it, and a second release frees
		// and nulls it. An acquire while the LAN check has failed changes nothing.
		synchronized (this) {
			if (isAcquireLock) {
				if (wifiLock == null && lanCheckConnect) {
					WifiManager wM = (WifiManager) providerRemoteService.getSystemService(Context.WIFI_SERVICE);
					if (wM != null) {
						wifiLock = wM.createWifiLock(TAG);
						wifiLock.setReferenceCounted(false);
					}
				}
				if (lanCheckConnect) {
					if (wifiLock != null && !wifiLock.isHeld()) {
						wifiLock.acquire();
					}
					wifiLockCounter.incrementAndGet();
				}
			} else if (wifiLockCounter.decrementAndGet() <= 0 && wifiLock != null) {
				// The last release lets the lock go before the reference is dropped.
				if (wifiLock.isHeld()) {
					wifiLock.release();
				}
				wifiLock = null;
			}
			// Clamps the counter back to 0 when releases outnumber acquires.
			if (wifiLockCounter.get() < 0) {
				wifiLockCounter.getAndSet(0);
			}
		}
	}

}
