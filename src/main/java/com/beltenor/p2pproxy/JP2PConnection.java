package com.beltenor.p2pproxy;

import java.util.Map;

/**
 * P2P连接的代理类
 * 该类的所有方法均是通过JNI与底层的C模块进行交互的。
 * P2P连接的代理对象管理底层的每次虚拟通道建立会销毁后对象的声明周期
 */
public class JP2PConnection {
	
	/**
	 * P2P连接支持的流媒体传输协议
	 * 未知协议
	 */
	public static final int RELAY_TYPE_UNKNOWN = 0x0000;
	
	/**
	 * TCP流传输协议
	 */
	public static final int RELAY_TYPE_TCP = 0x0001;
	
	/**
	 * UDP流传输协议
	 */
	public static final int RELAY_TYPE_UDP = 0x0002;
	
	/**
	 * RTP流传输协议
	 */
	public static final int RELAY_TYPE_RTP = 0x0003;
	
	/**
	 * RTSP流传输协议
	 */
	public static final int RELAY_TYPE_RTSP = 0x0004;
	
	/**
	 * 该值与最后一个RELAY_TYPE_XXX常量相同
	 */
	public static final int RELAY_TYPE_LAST = RELAY_TYPE_RTSP;
	
    /**
     * 表示P2P连接底层虚拟通道建立过程中出现未知错误。
     */
	public static final int DISC_REASON_HOLE = 0x0000;
	
	/**
	 * 表示与信令服务器的连接意外关闭
	 */
	public static final int DISC_REASON_TARGET_LOST = 0x0001;
	
	/**
	 * 表示连接请求被拒绝
	 */
	public static final int DISC_REASON_USER_CANNCEL = 0x0002;
	
	/**
	 * 表示连接代理调用disconnect方法导致的正常关闭
	 */
	public static final int DISC_REASON_LOCAL_DISCONNECT = 0x0003;
	
	/**
	 * 表示连接的对端调用disconnect方法，到底底层连接被关闭
	 */
	public static final int DISC_REASON_REMOTE_DISCONNECT = 0x0004;
	
	//-----------------------------------------------------------------------
	
	/**
	 * 表示底层连接处于未创建状态
	 */
	public static final int STATE_CONN_CLOSE = 0x0000;
	
	/**
	 * 表示底层连接处于正在建立状态
	 */
	public static final int STATE_CONN_OPENING = 0x0001;
	
	/**
	 * 表示底层连接已经创建完毕
	 */
	public static final int STATE_CONN_OPEN = 0x0002;
	
	
	/////////////////////////////////////////////////////////////////////////////
	
	/**
	 * 表示底层连接的状态监听对象
	 */
	private JP2PConnectionListener listener = null;
	
	/**
	 * 表示连接的自定义参数配置对象
	 */
	private Map<String, String> params = null;
	
	/**
	 * 该连接代理所对应的底层JP2PConnection对象地址
	 * 此属性为底层C模块使用
	 */
	private long adapter = 0x0000;
	
	
	/**
	 * 私有化构造方法，外部无法自行创建连接映射对象
	 */
	private JP2PConnection() {}
	
	/**
	 * 本方法用于向该连接关联状态监听对象以监听连接状态的变更
	 * 
	 * @param listener 监听对象
	 */
	public void registerListener(JP2PConnectionListener listener) {
		// One listener is held per connection. Calling again replaces the previous listener, and
		// passing null clears it.
		this.listener = listener;
	}
	
	
	/**
	 * 本方法用于设置该连接的自定义参数
	 * 
	 * @param params 参数的映射对象
	 * @return 返回连接代理对象自身
	 */
	public JP2PConnection setParams(Map<String, String> params) {
		// The map is kept by reference, not copied, so later changes made by the caller are
		// visible through getParams.
		this.params = params;
		
		// Returns this, so calls can be chained after creation.
		return this;
	}

	/**
	 * 获取连接的自定义参数
	 */
	public Map<String, String> getParams() { return params; }

	/**
	 * 向底层发送建立虚拟通道的指令。
	 * 请注意：底层将延迟通道的建立结果
	 */
	public native void connect();
	
	
	/**
	 * 向底层发送关闭虚拟通道的指令。
	 * 请注意：底层将延迟通道的关闭结果
	 */
	public native void disconnect();
	
	
	/**
	 * 获取当前连接对应的底层虚拟通道的ID号
	 * 
	 * @return 底层虚拟通道的ID号
	 */
	public native long id();
	
	
	/**
	 * 获取当前连接对应的底层虚拟通道的请求者的JID号
	 * @return 底层虚拟通道的请求者的JID号
	 */
	public native String peerJid();
	
	
	/**
	 * 获取当前连接对应的底层虚拟通道连接类型
	 * 
	 * @return 底层虚拟通道连接类型
	 */
	public native int type();
	
	
	/**
	 * 获取当前连接对应的底层虚拟通道的本端映射服务器IP
	 * 
	 * @return 本端映射服务器IP
	 */
	public native String targetIp();
	
	
	/**
	 * 获取当前连接对应的底层虚拟通道的本端映射服务器端口号
	 * 
	 * @return 本端映射服务器端口号
	 */
	public native int targetPort();
	
	
	/**
	 * 获取当前连接对应的底层虚拟通道的中继服务器IP
	 * 
	 * @return 中继服务器IP
	 */
	public native String relayIp();
	
	
	/**
	 * 获取当前连接对应的底层虚拟通道的中继服务器端口号
	 * 
	 * @return 中继服务器端口号
	 */
	public native int relayPort();
	
	
	/**
	 * 获取当前连接的对应的底层连接的的创建状态
	 */
	public native int getState();
	
	
	/**
	 * 获取该连接是否为本地发起
	 */
	public native boolean initiative();

}
