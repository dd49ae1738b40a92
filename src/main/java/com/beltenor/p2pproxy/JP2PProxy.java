/*
 * Java base for the native P2P module. It loads the library, creates a native instance whose
 * handle lives in adapter, and exposes native calls for signalling connect and disconnect,
 * settings, state, and creating connections and TCP server proxies. The native layer reports
 * accepted connections and signalling login or logout through the three abstract callbacks that
 * subclasses implement.
 */
package com.beltenor.p2pproxy;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Map;

/**
 * 本类为底层C模块的JNI对象封装
 * 本类实现P2P控制层的主要逻辑
 */
public abstract class JP2PProxy {

	static {
		// Runs once when the class is initialised, before any constructor or native method can be
		// used. If the library cannot be found, the load throws UnsatisfiedLinkError and the class
		// cannot be used.
		System.loadLibrary("p2pproxy");
	}
	
	/**
	 * 初始状态，代理没有与信令服务器建立连接
	 */
	public static final int STATE_CLOSE = 0x0000;
	
	/**
	 * 连接信令服务器并进行身份认证阶段
	 */
	public static final int STATE_LOGGING = 0x0001;
	
	/**
	 * 连接信令服务器成功并认证成功后，信令通道维持
	 */
	public static final int STATE_OPEN = 0x0002;
	
	/**
	 * 信令服务器连接正在被关闭
	 */
	public static final int STATE_CLOSING = 0x0003;
	
	
	/**
	 * 信令通道没有错误发生
	 */
	public static final int CHANNEL_ERR_NONE = 0x0000;
	
	/**
	 * Socket通道创建失败
	 */
	public static final int CHANNEL_ERR_SOCKET = 0x0001;
	
	/**
	 * 信令服务器身份认证失败
	 */
	public static final int CHANNEL_ERR_AUTH = 0x0002;
	
	/**
	 * 底层内部错误
	 */
	public static final int CHANNEL_ERR_INTERNAL = 0x0003;
	
	
	/////////////////////////////////////////////////////////////////////////////////
	
	/**
	 * 底层C模块的相匹配的初始化后C结构体地址
	 */
	private long adapter = 0x0000;
	
	
	/**
	 * 本类构造方法
	 * 功能：1>创建C结构体
	 *      2>设置地址至变量
	 */
	public JP2PProxy() {
		
		// The native instance is created before any subclass constructor body runs, so the handle
		// exists before DefaultJP2PProxy schedules its checks.
		adapter = createNativeInstance();
	}
	
	
	/**
	 * The four-argument call below resolves to the private native overload. Afterwards, siginfo is
	 * stored as the connection's params, and a null from native is passed back unchanged.
	 */
	public JP2PConnection createConnection(String peerJid, String targetIp, int targetPort, int type, Map<String, String> siginfo) {
		JP2PConnection conn = createConnection(peerJid, targetIp, targetPort, type);
		if(conn != null)
			conn.setParams(siginfo);
		return conn;
	}
	
	
	////////////////////////////////////////////////////////////////////////////////
	
	/**
	 * 获取本地设备的IP地址
	 */
	private static String getLocalIpAddress() {
		String ipaddress = null;
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en
					.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr
						.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()
							&& (inetAddress instanceof Inet4Address)) {
						ipaddress = inetAddress.getHostAddress().toString();
						return ipaddress;
					}
				}
			}
		} catch (SocketException ex) {
		}
		return ipaddress;
	}
	/////////////////////////////////////////////////////////////////////////////////
	
	/**
	 * 驱动底层连接信令服务器
	 * 信令认证信息通过setSettings方法设置
	 */
	public native void connect();
	
	
	/**
	 * 驱动底层断开信令服务器的连接
	 */
	public native void disconnect();
	
	/**
	 * 获取底层信令连接的当前状态：STATE_CLOSE、STATE_LOGGING、STATE_OPEN或STATE_CLOSING
	 */
	public native int getState();
	
	
	/**
	 * 底层调用此方法，通知连接事件
	 */
	public abstract void onAcceptConnection(JP2PConnection conn);
		
	
	/**
	 * 底层调用此方法，通知信令注册成功事件
	 * @param p2pJid
	 */
	public abstract void onSignallingServerConnect(String p2pJid);
	
	/**
	 * 底层调用此方法，通知信令断开事件
	 * @param err
	 * @param subcode
	 */
	public abstract void onSignallingServerDisconnect(int err, int subcode);
	
	//JNI调用,创建以及初始化连接下面是本地方法，对应到jni动态库中
	private native JP2PConnection createConnection(String peerJid, String targetIp, int targetPort, int type);
	
	
	/**
	 * 创建本地TCP服务代理
	 * 
	 * @param port 服务监听的端口号
	 * @return 返回创建的服务代理对象
	 */
	public native JTCPServerProxy createTCPServerProxy(String server, String peerJid, int port);
	
	
	/**
	 * 创建默认的JP2PProxy对象
	 * 功能：创建所需的C结构体数据
	 * 
	 * @return 返回创建的指针地址
	 */
	private native long createNativeInstance();
	
	
	/**
	 * 该方法用于为P2P Service的C模块设置信令配置条件
	 * 
	 * @param settings 信令配置信息，包含认证信息，信令服务器IP地址，端口号等
	 */
	public native void setSettings(JP2PSettings settings);
	
}
