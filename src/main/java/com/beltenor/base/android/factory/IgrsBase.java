/*
 * Base class for the IGRS connection classes. It wraps Smack's XMPPConnection with connect, login,
 * send and roster helpers that turn outcomes into integer codes, with 2000 on each success path.
 * Construction runs IgrsConfig on the shared ProviderManager, then registers parsers for fixed
 * device-list, key, video, ftp and bookmark namespaces, so incoming packets in those namespaces
 * parse into IGRS types. Host, port and the debug flag are read from Config once, when the class
 * loads. Subclasses supply login, registration and start/stop; core listeners added here receive
 * registration and login results through the notify methods.
 */
package com.beltenor.base.android.factory;

import com.beltenor.base.android.bookmark.BookMarkProvider;
import com.beltenor.base.android.listener.IgrsCoreListener;
import com.beltenor.base.android.packet.IgrsDeviceList;
import com.beltenor.base.android.provider.IgrsDeviceListProvider;
import com.beltenor.base.android.provider.IgrsExtProvider;
import com.beltenor.base.android.provider.IgrsFtpExtProvider;
import com.beltenor.base.android.provider.IgrsIQProvider;
import com.beltenor.base.android.util.Config;
import com.beltenor.base.android.util.DeviceInfo;
import com.beltenor.base.android.util.IgrsUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Pattern;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.RosterGroup;
import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smackx.packet.SyncPacketSend;

/**
 * IgrsBase类是IGRS中所有功能的基类，实现了与服务器的连接，登陆等功能的基类函数。
 */
abstract class IgrsBase {

	/**
	 * True only when the trimmed igrs.debug value is exactly true. When set, sent packets and
	 * failures are printed to standard output through printDebugInfo.
	 */
	protected static boolean DEBUG = Config.getKey("igrs.debug")
			.trim().equals("true") ? true : false; 
	private static String host = Config.getKey("igrs.server.host");
	/**
	 * A non-numeric igrs.server.port makes Integer.parseInt throw during class initialisation, so
	 * the class cannot be loaded.
	 */
	private static int port = Integer.parseInt(Config
			.getKey("igrs.server.port"));
	/**
	 * Vector synchronises each add, remove and enumeration call; addIgrsCoreListener ignores a
	 * listener that is already present.
	 */
	protected Vector<IgrsCoreListener> coreListeners = new Vector<IgrsCoreListener>();

	/**
	 * IgrsConfig runs on the shared ProviderManager before addProvider, so the fixed registrations
	 * below are made after whatever IgrsConfig sets up.
	 */
	protected IgrsBase() {
		super();
		ProviderManager pm = ProviderManager.getInstance();
		new IgrsConfig(pm);

		addProvider();
	}

	/**
	 * Called from the constructor, so a subclass override runs before the subclass's own fields
	 * are initialised. The six device-list namespaces all map query to IgrsDeviceListProvider;
	 * getDevicesList relies on the reply parsing as IgrsDeviceList.
	 */
	protected void addProvider() {

		ProviderManager.getInstance().addIQProvider(
				"query",
				"http://www.igrs.org/spec2.0/basic#user#devicesinfo",
				new IgrsDeviceListProvider());
		ProviderManager.getInstance().addIQProvider(
				"query",
				"http://www.igrs.org/spec2.0/basic#user#devicesinfo_state",
				new IgrsDeviceListProvider());
		ProviderManager.getInstance().addIQProvider(
				"query",
				"http://www.igrs.org/spec2.0/basic#device#devicesinfo",
				new IgrsDeviceListProvider());
		ProviderManager.getInstance().addIQProvider(
				"query",
				"http://www.igrs.org/spec2.0/basic#devicesinfo",
				new IgrsDeviceListProvider());
		ProviderManager.getInstance().addIQProvider(
				"query",
				"http://www.igrs.org/spec2.0/basic#linkeddevicesinfo",
				new IgrsDeviceListProvider());
		ProviderManager.getInstance().addIQProvider(
				"query",
				"http://www.igrs.org/spec2.0/basic#device#deviceinfo",
				new IgrsDeviceListProvider());
		// The key namespace is parsed as an IQ, video and ftp send as message extensions, and
		// bookmark get as an IQ.
		ProviderManager.getInstance().addIQProvider("query",
				"http://www.igrs.org/extension#c3ti#key", new IgrsIQProvider());

		ProviderManager.getInstance().addExtensionProvider(
				"query",
				"http://www.igrs.org/extension#c3ti#video",
				new IgrsExtProvider());

		ProviderManager.getInstance().addExtensionProvider(
				"query",
				"http://www.igrs.org/spec2.0/ftp#send",
				new IgrsFtpExtProvider());
		
		ProviderManager.getInstance().addIQProvider(
				"query",
				"http://www.igrs.org/spec2.0/basic#bookmark#get",
				new BookMarkProvider()
				);
	}

	protected void addIgrsCoreListener(IgrsCoreListener coreL) {
		if (!coreListeners.contains(coreL))
			coreListeners.addElement(coreL);
	}

	protected void removeIgrsCoreListener(IgrsCoreListener coreL) {
		coreListeners.remove(coreL);
	}

	/**
	 * Calls each core listener in registration order. Vector.elements is not fail-fast, so
	 * removing a listener during the loop does not throw ConcurrentModificationException.
	 */
	protected void notify_Igrs_Register_User_Result(int ret) {
		Enumeration<IgrsCoreListener> e = coreListeners.elements();
		while (e.hasMoreElements()) {
			IgrsCoreListener coreL = e.nextElement();
			coreL.igrs_Register_User_Result(ret);
		}
	}

	protected void notify_Igrs_User_Login_Result(int ret) {
		Enumeration<IgrsCoreListener> e = coreListeners.elements();
		while (e.hasMoreElements()) {
			IgrsCoreListener coreL = e.nextElement();
			coreL.igrs_User_Login_Result(ret);
		}
	}

	/**
	 * The caller passes in the presence listener vector rather than this class holding one; each
	 * listener gets the id and the presence type.
	 */
	protected void notify_IgrsPresenceListener(String id, Presence.Type type,
			Vector<IgrsPresenceListener> preseceListeners) {
		Enumeration<IgrsPresenceListener> e = preseceListeners.elements();
		while (e.hasMoreElements()) {
			IgrsPresenceListener presenceL = e.nextElement();
			presenceL.processPresence(id, type);
		}
	}

	/**
	 * True only when the trimmed string has exactly 11 characters, all ASCII digits. For example,
	 * 12345678901 passes and 1234567890 (ten digits) fails. A null string throws on trim.
	 */
	protected boolean isNumeric(String s) {
		s = s.trim();
		boolean result = false;
		if (s.length() == 11) {
			Pattern pattern = Pattern.compile("[0-9]*");
			result = pattern.matcher(s).matches();
		}

		return result;
	}

	/**
	 * True when isNumeric accepts the account and it starts with 189; for example, 18912345678
	 * passes and 13912345678 fails on the prefix.
	 */
	protected boolean isMobileNumber(String account) {

		return this.isNumeric(account) && account.startsWith("189");
	}

	protected abstract int user_Login(String Account, String passowrd,
			String resource);

	protected abstract int device_Login(String deviceId, String password);

	protected abstract int register(String account, String passowrd);

	// 创建连接服务器的 XMPPConnection
	protected XMPPConnection createConnection(boolean isDebug) {
		// Uses the configured host and port with SASL on and TLS mode enabled. The PLAIN
		// registration at index 0 puts it first in the preference list. It is a static setting of
		// SASLAuthentication, so it affects every connection in the process.
		ConnectionConfiguration config = new ConnectionConfiguration(host, port);
		config.setDebuggerEnabled(isDebug);
		config.setSASLAuthenticationEnabled(true);
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.enabled);
		SASLAuthentication.supportSASLMechanism("PLAIN", 0);
		return new XMPPConnection(config);
	}

	// 连接服务器
	protected int connect(XMPPConnection conn) {
		// Returns 2000 if already connected or if connect succeeds, and 2002 if connect throws
		// XMPPException; runtime exceptions propagate.
		int ret = 2002;
		if (conn.isConnected()) {
			ret = 2000;
		} else {
			try {
				conn.connect();
				ret = 2000;
			} catch (XMPPException e) {
				ret = 2002;
			}
		}
		return ret;
	}

	// 用户登录， 失败时断开连接
	protected int login(XMPPConnection conn, String username, String password,
			String resource) {
		// On failure the connection is dropped, so a retry must call connect again before login.
		// The error text is mapped to a return code by IgrsUtil.getRetFromErrorMessage.
		try {
			conn.login(username, password, resource);
			return 2000;
		} catch (XMPPException e) {
			conn.disconnect();
			String error_msg = e.getMessage();
			if (DEBUG) {
				printDebugInfo("login_failed:" + error_msg);
			}
			return IgrsUtil.getRetFromErrorMessage(error_msg);
		}
	}

	protected int sendPacket(XMPPConnection conn, Packet packet) {
		// Returns 2003 without sending when disconnected. 2000 only means the packet was handed to
		// the connection, not that a reply came back.
		if (conn.isConnected()) {
			conn.sendPacket(packet);
			if (DEBUG) {
				printDebugInfo("Send Packet:\n" + packet.toXML());
			}
			return 2000;
		} else {
			return 2003;
		}
	}

	/**
	 * Blocks until SyncPacketSend.getReply returns the reply matching the packet, and throws
	 * XMPPException when no reply arrives in time.
	 */
	protected Packet sendPacket_Sync(XMPPConnection conn, Packet packet)
			throws XMPPException {
		if (DEBUG) {
			printDebugInfo("Send Packet:\n" + packet.toXML());
		}
		return SyncPacketSend.getReply(conn, packet);
	}

	// 同步发送 IQ，回复是RESULT 成功，回复是ERROR 失败
	protected int sendIQ_Sync(XMPPConnection conn, IQ iq) {
		// Starts at 2003, so a disconnected connection returns 2003 without sending. A RESULT
		// reply gives 2000 and an ERROR reply 2001. An exception is mapped from its message by
		// IgrsUtil.getRetFromErrorMessage, and any other reply type keeps 2003.
		int ret = 2003;
		if (conn.isConnected()) {
			try {
				IQ reply = (IQ) sendPacket_Sync(conn, iq);
				if (reply.getType().equals(IQ.Type.RESULT)) {
					ret = 2000;
				} else {
					if (reply.getType().equals(IQ.Type.ERROR)) {
						ret = 2001;
					}
				}
			} catch (XMPPException e) {
				if (DEBUG) {
					printDebugInfo("sendIQ_Sync_ErrorMessage:"
							+ e.getXMPPError().getCode());
				}
				ret = IgrsUtil.getRetFromErrorMessage(e.getMessage());
			}
		}
		return ret;
	}

	/**
	 * Returns the list only when the synchronous reply parsed as IgrsDeviceList. A disconnected
	 * connection, an exception or any other reply type all give a new empty list, so an empty
	 * result covers both failure and no devices.
	 */
	public List<DeviceInfo> getDevicesList(XMPPConnection conn,
			IgrsDeviceList idl) {
		if (conn.isConnected()) {
			try {
				Packet packet = sendPacket_Sync(conn, idl);
				if (packet instanceof IgrsDeviceList) {
					IgrsDeviceList reply = (IgrsDeviceList) packet;
					return reply.getDeviceList();
				}
			} catch (XMPPException e) {
				if (DEBUG) {
					printDebugInfo("getDevicesList failed:" + e.getMessage());
				}

			}

		}
		return new ArrayList<DeviceInfo>();

	}

	/**
	 * The user ID becomes a bare JID through IgrsUtil before the roster call. Returns 2000 on
	 * success and 2001 when createEntry throws XMPPException.
	 */
	protected int addEntry(Roster roster, String userid, String nickname,
			String[] groups) {
		String bareJid = IgrsUtil.getBareJidByUserID(userid);
		try {
			roster.createEntry(bareJid, nickname, groups);
			return 2000;
		} catch (XMPPException e) {

		}
		return 2001;
	}

	/**
	 * Deleting a user who has no roster entry counts as success and returns 2000; 2001 is returned
	 * only when removeEntry throws.
	 */
	protected int deleteEntry(Roster roster, String userid) {
		String bareJid = IgrsUtil.getBareJidByUserID(userid);
		RosterEntry entry = roster.getEntry(bareJid);
		if (entry == null) {
			return 2000;
		} else {
			try {
				roster.removeEntry(entry);
				return 2000;
			} catch (XMPPException e) {

			}
		}
		return 2001;
	}

	/**
	 * Returns 2010 without changing anything when the bare JID has no roster entry.
	 */
	protected int setRosterEntryName(Roster roster, String userid, String name) {
		String bareJid = IgrsUtil.getBareJidByUserID(userid);
		RosterEntry entry = roster.getEntry(bareJid);
		if (entry != null) {
			entry.setName(name);
			return 2000;
		} else {
			return 2010;
		}

	}

	/**
	 * Copies the group names into a new list; an entry in no group gives an empty list.
	 */
	protected List<String> getGroupNameListofEntry(RosterEntry re) {
		List<String> list = new ArrayList<String>();
		Collection<RosterGroup> glist = re.getGroups();
		for (RosterGroup s : glist) {
			list.add(s.getName());
		}
		return list;
	}

	/**
	 * Copies into a new list, so callers can change the result without touching the roster's
	 * collection.
	 */
	protected List<RosterEntry> getRosterEntryList(Roster roster) {
		Collection<RosterEntry> res = roster.getEntries();
		Iterator<RosterEntry> reIter = res.iterator();
		List<RosterEntry> list = new ArrayList<RosterEntry>();
		while (reIter.hasNext()) {
			RosterEntry re = reIter.next();
			list.add(re);
		}
		return list;

	}

	/**
	 * Maps each group name to the user IDs of its members (RosterEntry.getUser). Entries in no
	 * group are absent, and an entry in two groups appears under both names.
	 */
	protected Map<String, List<String>> getFriendsOfGroup(Roster roster) {

		Map<String, List<String>> map = new HashMap<String, List<String>>();
		Collection<RosterGroup> m = roster.getGroups();
		Iterator<RosterGroup> iter = m.iterator();
		while (iter.hasNext()) {
			RosterGroup rg = iter.next();
			if (DEBUG) {
				printDebugInfo("RosterGroup-name:" + rg.getName());
			}
			Collection<RosterEntry> res = rg.getEntries();
			Iterator<RosterEntry> reIter = res.iterator();
			List<String> list = new ArrayList<String>();
			while (reIter.hasNext()) {
				RosterEntry re = reIter.next();
				list.add(re.getUser());
			}
			map.put(rg.getName(), list);
		}

		return map;
	}

	protected abstract int igrs_Start();

	protected abstract boolean igrs_IsStarted();

	protected abstract int igrs_Stop();

	/**
	 * Creates a formatter per call, because SimpleDateFormat is not thread-safe and a shared
	 * instance would need synchronisation.
	 */
	protected String getCurrentTime() {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return df.format(new Date());
	}

	protected void printDebugInfo(String message) {
		String time = getCurrentTime();
		System.out.println(time + "\n" + "Igrs " + message + "\n");
	}

}
