/*
 * Routes packets arriving on the user and device connections to listeners registered per
 * namespace, and sends normal and real-time messages out. The constructor creates four
 * namespace-keyed maps (IQ and extension, for user and device) and builds two PacketListeners.
 * When IgrsCoreImpl.getIgrs() is non-null, it attaches them to the core. Each listener sends
 * TopBaseIQ packets to its IQ map and Message packets to its extension map. The public add methods
 * register a Smack provider for element query under the namespace, then store an adapter that
 * splits the sender's full ID before calling the caller's listener. All four send methods go out
 * through sendPacketFromUser, including those addressed to a device.
 */
package com.beltenor.base.android.factory;

import com.beltenor.base.android.IgrsApplication;
import com.beltenor.base.android.listener.IgrsNormalMsgListener;
import com.beltenor.base.android.listener.IgrsRealTimeMsgListener;
import com.beltenor.base.android.packet.IgrsMessage;
import com.beltenor.base.android.provider.IgrsExtProvider;
import com.beltenor.base.android.provider.IgrsIQProvider;
import com.beltenor.base.android.util.Config;
import com.beltenor.base.android.util.IgrsType;
import com.beltenor.base.android.util.IgrsTypeHelper;
import com.beltenor.base.android.util.IgrsUtil;
import com.beltenor.base.pakects.TopBaseIQ;
import com.beltenor.base.pakects.TopCommonPacketExtension;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.jivesoftware.smack.provider.ProviderManager;

/**
 * IGRS BASE_APPLICATION 类， 主要是完成对控制点 设备
 * 发、收消息的处理的保存。增加对各种消息的类型的支持。
 */
final class IgrsApplicationImpl implements IgrsApplication {

	/**
	 * Server host read from configuration; a sender whose user ID equals it is reported to the
	 * callbacks with a null user ID.
	 */
	private static String host  = Config.getKey("igrs.server.host");

	/**
	 * Created in init_PacketListener and attached to the core in the constructor; until then they
	 * are null.
	 */
	private PacketListener userPacketListener = null;
	private PacketListener devicePacketListener = null;
	
	//基础的三层结构中用户端的消息处理列表    map_***_命名代表用户， map_***_Device 代表设备端
	//key 值是nameSpace ，value 是 自定义 的处理 基类
	private Map<String, List<IgrsIQListener>> map_IQL_User = null;  
	/**
	 * Filled by addIgrsNormalMsgListener_To_User and read by the user packet listener for normal
	 * messages.
	 */
	private Map<String, List<IgrsExtListener>> map_ExtL_User = null;
	
	/**
	 * The device-side maps are filled by the _To_Device registration methods and read only by
	 * devicePacketListener.
	 */
	private Map<String, List<IgrsIQListener>> map_IQL_Device = null;  
	private Map<String, List<IgrsExtListener>> map_ExtL_Device = null;

	protected Vector<IgrsRealTimeMsgListener> realTimeMsgListeners = new Vector<IgrsRealTimeMsgListener>();
	protected Vector<IgrsNormalMsgListener> normalMsgListeners = new Vector<IgrsNormalMsgListener>();

	/**
	 * The maps are created before the listeners because the anonymous listeners read these fields
	 * on every packet. If the core is not available yet, the listeners are built but not attached.
	 */
	protected IgrsApplicationImpl() {
		super();
		// 初始化 各种队列 
		map_IQL_User = new HashMap<String,List<IgrsIQListener>>();
		map_ExtL_User = new HashMap<String,List<IgrsExtListener>>();
		
		map_IQL_Device = new HashMap<String,List<IgrsIQListener>>();
		map_ExtL_Device = new HashMap<String,List<IgrsExtListener>>();
		
		init_PacketListener();
		if(IgrsCoreImpl.getIgrs()!= null){
			IgrsCoreImpl.getIgrs().addPacketListenerToUser(userPacketListener);
			IgrsCoreImpl.getIgrs().addPacketListenerToDevice(devicePacketListener);
		}
	}
	
	/**
	 * The caller has already checked that the packet is a TopBaseIQ; its namespace picks the
	 * listener list.
	 */
	private void parseIQ(Map<String,List<IgrsIQListener>> map,Packet packet ){
		TopBaseIQ topBaseIQ =(TopBaseIQ)packet; 
		String ns = topBaseIQ.getNamespace();
		notify_IQListener(map,ns, topBaseIQ);
	}

	/**
	 * Only messages of type normal reach the extension listeners; chat, groupchat, headline and
	 * error messages are dropped here.
	 */
	private void parseMessage(Map<String,List<IgrsExtListener>> map,Packet packet ){
		Message m = (Message) packet;
		Message.Type type = m.getType();
		String from = m.getFrom();
		if (type.equals(Message.Type.normal)) {
			notifyExtListener(map,from, m);
		}
	}
	
	
	
	/**
	 * Both listeners ignore packets that are neither a TopBaseIQ nor a Message, such as presence.
	 */
	private void init_PacketListener(){
		userPacketListener = new PacketListener() {
			@Override
			public void processPacket(Packet packet) {
				if (packet instanceof TopBaseIQ) {
					parseIQ(map_IQL_User,packet);
				} else if(packet instanceof Message){
					parseMessage(map_ExtL_User,packet);
				}
			}
		};
		
		devicePacketListener = new PacketListener() {
			@Override
			public void processPacket(Packet packet) {
				if (packet instanceof TopBaseIQ) {
					parseIQ(map_IQL_Device,packet);
				} else if(packet instanceof Message){
					parseMessage(map_ExtL_Device,packet);
				}
			}
		};
		
	}

	/**
	 * Namespaces with no list are ignored and null entries are skipped. Example: an IQ in
	 * namespace X with two listeners under X calls processIQ twice, in the order they were added.
	 */
	private void notify_IQListener(Map<String,List<IgrsIQListener>> map,String ns, TopBaseIQ topBaseIQ) {
		if (map.containsKey(ns)) {
			List<IgrsIQListener> list = map.get(ns); 
			for (IgrsIQListener iqListener : list) {
				if(iqListener!=null){
					iqListener.processIQ(ns, topBaseIQ);
				}
			}
		}
	}
	
	//把listener加入NameSpace 对应的 处理链
	private void changeIQListener(Map<String,List<IgrsIQListener>> map,IgrsIQListener iqListener, String nameSpace) {
		if (map.containsKey(nameSpace)) {
			List<IgrsIQListener> list = map.get(nameSpace); 
			// Duplicates are detected by equals on the adapter. Each real-time registration
			// creates a new adapter, so registering the same caller listener twice for one
			// namespace makes it run twice per IQ.
			if (!list.contains(iqListener)) {
				list.add(iqListener);
				map.remove(nameSpace);
				map.put(nameSpace, list);
			}
		} else {
			List<IgrsIQListener> list = new ArrayList<IgrsIQListener>();
			list.add(iqListener);
			map.put(nameSpace, list);
		}
	}

	/**
	 * The provider is registered first, so that IQs with this element name and namespace are
	 * parsed by ipProvider into the type the IQ listeners cast to.
	 */
	private void addIQListener(Map<String,List<IgrsIQListener>> map,IgrsIQListener iqListener, String elementName,
			String nameSpace, IQProvider ipProvider) {
		ProviderManager.getInstance().addIQProvider(elementName, nameSpace,
				ipProvider);
		changeIQListener(map,iqListener, nameSpace);
	}

	// 根据NameSpace 映射 到本应该处理消息的函数
	private void notifyExtListener(Map<String,List<IgrsExtListener>> map, String from, Message message) {
		// Walks every registered namespace and asks the message for an extension with that
		// namespace.
		Set<?> set = map.entrySet();
		if (set != null) {
			Iterator<?> iterator = set.iterator();
			while (iterator.hasNext()) {
				Map.Entry<?, ?> entry = (Map.Entry<?, ?>) iterator.next();
				String ns = (String) entry.getKey();
				PacketExtension ext = message.getExtension(ns);
				if (ext != null) {
					List<IgrsExtListener> list = map.get(ns); 
					for (IgrsExtListener extL : list) {
						extL.processExt(from, ns, ext);
					}
					// Stops after the first namespace that matched, so at most one list runs per
					// message. When several namespaces match, HashMap iteration order decides
					// which one runs.
					break;
				}
			}
		}
	}

	//把listener加入NameSpace 对应的 处理链
	private void changeExtListener(Map<String,List<IgrsExtListener>> map,IgrsExtListener extListener, String nameSpace) {
		if (map.containsKey(nameSpace)) {
			List<IgrsExtListener> list = map.get(nameSpace); 
			// As with IQ listeners, each normal-message registration wraps the caller in a new
			// adapter, so repeated registration of one caller is not filtered out.
			if (!list.contains(extListener)) {
				list.add(extListener);
				map.remove(nameSpace);
				map.put(nameSpace, list);
			}
		} else {
			List<IgrsExtListener> list = new ArrayList<IgrsExtListener>();
			list.add(extListener);
			map.put(nameSpace, list);
		}
	}

	// 添加消息的 处理listener
	private void addExtListener(Map<String,List<IgrsExtListener>> map,IgrsExtListener extListener, String elementName,
			String nameSpace, PacketExtensionProvider extProvider) {
		ProviderManager.getInstance().addExtensionProvider(elementName,
				nameSpace, extProvider); // 需要解析的xml name space ,期望的解析类实例
		changeExtListener(map,extListener, nameSpace);
	}

	
	/**
	 * Wraps the caller's real-time listener in an IgrsIQListener. The adapter passes the user part
	 * of the sender's full ID, the resource part as context, the namespace, the IQ body, and the
	 * IQ type converted by IgrsTypeHelper.
	 */
	private void addIgrsRealTimeMsgListener(Map<String,List<IgrsIQListener>> map,String elementName, String nameSpace, IQProvider ipProvider, final IgrsRealTimeMsgListener realTimeMsgListener){
		IgrsIQListener iQListener = new IgrsIQListener() {
			@Override
			public void processIQ(String nameSpace, IQ iq) {
				// The cast holds because parseIQ only hands TopBaseIQ packets to IQ listeners.
				TopBaseIQ topBaseIQ = (TopBaseIQ) iq;
				String from = iq.getFrom();
				IQ.Type type = iq.getType();
				String userId = IgrsUtil.getUserIdByFullID(from);
				String context = IgrsUtil.getResourceByFullID(from);      		    
				
				IgrsType.RealTimeMsgType msgType = IgrsTypeHelper.getRealTimeMsgType(type);
				if (userId.equals(host))
					userId = null;
				// IQs of type ERROR are not forwarded; get, set and result IQs reach the listener.
				if (!type.equals(IQ.Type.ERROR)) {
					if (realTimeMsgListener != null) {
						realTimeMsgListener.processRealTimeMsg(userId, context, nameSpace, topBaseIQ.getBody(), msgType );
					}
				}
			}
		};
		addIQListener(map,iQListener, elementName, nameSpace, ipProvider);
		
	}
	
	/**
	 * Follows the same pattern for normal messages: user ID, resource as device name, namespace
	 * and the extension's payload XML. The cast below needs the provider registered for this
	 * namespace to produce a TopCommonPacketExtension.
	 */
	private void addIgrsNormalMsgListener(Map<String,List<IgrsExtListener>> map, String elementName, String nameSpace,
			PacketExtensionProvider extProvider, final IgrsNormalMsgListener normalMsgListener) {
		IgrsExtListener extListener = new IgrsExtListener() {
			@Override
			public void processExt(String from, String nameSpace,
					PacketExtension ext) {
				String userId = IgrsUtil.getUserIdByFullID(from);
				String deviceName = IgrsUtil.getResourceByFullID(from);
				
				if(userId.equals(host)) userId = null;
				if (normalMsgListener != null) {
					normalMsgListener.processNormalMsg(userId, deviceName, nameSpace, ((TopCommonPacketExtension) ext).payloadToXML());
				}
			}
		};
		addExtListener(map,extListener, elementName, nameSpace, extProvider);
	}
	
	/**
	 * All four registrations use element name query and a fresh provider instance. The _To_User
	 * variants fill maps read by the user connection's listener, and the _To_Device variants fill
	 * those read by the device connection's listener.
	 */
	@Override
	public void addIgrsNormalMsgListener_To_User(IgrsNormalMsgListener normalMsgListener,String nameSpace){
		addIgrsNormalMsgListener(map_ExtL_User,"query", nameSpace, new IgrsExtProvider(), normalMsgListener);
	}
	@Override
	public void addIgrsRealTimeMsgListener_To_User(IgrsRealTimeMsgListener realTimeMsgListener,String nameSpace){
		addIgrsRealTimeMsgListener(map_IQL_User, "query", nameSpace, new IgrsIQProvider(), realTimeMsgListener);
	}
	@Override
	public void addIgrsRealTimeMsgListener_To_Device(IgrsRealTimeMsgListener realTimeMsgListener,String nameSpace){
		addIgrsRealTimeMsgListener(map_IQL_Device, "query", nameSpace, new IgrsIQProvider(), realTimeMsgListener);
	}
	@Override
	public void addIgrsNormalMsgListener_To_Device(IgrsNormalMsgListener normalMsgListener,String nameSpace){
		addIgrsNormalMsgListener(map_ExtL_Device,"query", nameSpace, new IgrsExtProvider(), normalMsgListener);
	}

	/**
	 * A null userid leaves to as null, and that null is passed to IgrsMessage. Otherwise
	 * IgrsUtil.getFullID joins userid and deviceName. The return code is whatever
	 * sendPacketFromUser returns.
	 */
	@Override
	public int igrs_Send_Normal_Msg_To_User(String userid, String deviceName, String ns, String xml) {
		String to = null;
		if (userid != null){
			to  = IgrsUtil.getFullID(userid, deviceName);
		}
		IgrsMessage msg = new IgrsMessage(to);
		msg.addExtension(payload(ns, xml));
		return IgrsCoreImpl.getIgrs().sendPacketFromUser(msg);
	}

	@Override
	public int igrs_Send_RealTime_Msg_To_User(String userId, String deviceName, String nameSpace, String xml,
			IgrsType.RealTimeMsgType realTimeMsgType) {
		// Builds the IQ with realTimeIQ, addressed to the full ID of userId and deviceName, and
		// sends it over the user connection.
		return IgrsCoreImpl.getIgrs().sendPacketFromUser(realTimeIQ(IgrsUtil.getFullID(userId, deviceName), nameSpace, xml, realTimeMsgType));
	}
	
	@Override
	public int igrs_Send_Normal_Msg_To_Device(String deviceId, String nameSpace, String xml) {
		// With a null deviceId nothing is sent and 2010 is returned. Otherwise the message goes
		// out and the code from sendPacketFromUser is returned.
		int ret = 2010;
		if (deviceId!= null ){
			// The device ID fills both parts of the address; for example, deviceId d1 becomes
			// getFullID(d1, d1).
			String to  = IgrsUtil.getFullID(deviceId, deviceId);
			IgrsMessage msg = new IgrsMessage(to);
			msg.addExtension(payload(nameSpace, xml));
			ret =IgrsCoreImpl.getIgrs().sendPacketFromUser(msg);
		}
		return ret;
	}
	
	@Override
	public int igrs_Send_RealTime_Msg_To_Device(String deviceId, String nameSpace, String xml,
			IgrsType.RealTimeMsgType realTimeMsgType) {
		// Same rule as the normal device send: 2010 without sending for a null deviceId, otherwise
		// the IQ goes through the user connection.
		int ret = 2010;
		if (deviceId!= null ){
			ret = IgrsCoreImpl.getIgrs().sendPacketFromUser(realTimeIQ(IgrsUtil.getFullID(deviceId, deviceId), nameSpace, xml, realTimeMsgType));
		}
		return ret;
		
	}

	// 普通消息的内容：转义后放在 <query xmlns=nameSpace> 中
	private static PacketExtension payload(String nameSpace, final String xml) {
		// The anonymous subclass returns the caller's xml string unchanged as the payload.
		return new TopCommonPacketExtension("query", nameSpace, true) {
			@Override
			public String payloadToXML() {
				return xml;
			}
		};
	}

	// 实时消息：body 转义后放在 <query xmlns=nameSpace> 中
	private static IQ realTimeIQ(String to, String nameSpace, String xml, IgrsType.RealTimeMsgType type) {
		// The xml given to the constructor is the body, and payloadToXML returns it through
		// getBody.
		return new TopBaseIQ(to, "query", nameSpace, xml, type) {
			@Override
			public String payloadToXML() {
				return getBody();
			}
		};
	}

	/**
	 * These two methods pass straight through to the core's user connection, for callers that need
	 * raw packet listeners or packets of their own.
	 */
	public void addPacketListenerToUser(PacketListener packetListener) {
		IgrsCoreImpl.getIgrs().addPacketListenerToUser(packetListener);
	}

	public int send_Packet_From_User(Packet packet) {
		return IgrsCoreImpl.getIgrs().sendPacketFromUser(packet);
	}

}
