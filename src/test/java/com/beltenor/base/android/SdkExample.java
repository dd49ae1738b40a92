/*
 * Wraps every SDK facade behind plain methods for the tests, and turns every listener callback
 * into one line on a queue. Each line is the callback's name and its payload. Calls that report
 * through listeners return nothing, and their outcome is read from events(). Calls that return a
 * code pass it straight back. Registering as a listener happens in the constructor, so events are
 * queued from the first call on. The share state is set by share: the HTTP server, the share
 * folder on IgrsResourceManager, and the inbox for incoming files.
 */
package com.beltenor.base.android;

import android.content.Context;

import com.beltenor.base.android.bookmark.BookMarkInfo;
import com.beltenor.base.android.factory.IgrsApplicationFactory;
import com.beltenor.base.android.factory.IgrsBookMarkFactory;
import com.beltenor.base.android.factory.IgrsCoreFactory;
import com.beltenor.base.android.factory.IgrsDeviceFactory;
import com.beltenor.base.android.factory.IgrsFileTransferRequest;
import com.beltenor.base.android.factory.IgrsResourceFactory;
import com.beltenor.base.android.factory.IgrsVideoFactory;
import com.beltenor.base.android.http.IgrsHttpServer;
import com.beltenor.base.android.listener.BookMarkListener;
import com.beltenor.base.android.listener.IgrsCoreListener;
import com.beltenor.base.android.listener.IgrsDeviceListener;
import com.beltenor.base.android.listener.IgrsNormalMsgListener;
import com.beltenor.base.android.listener.IgrsP2pBrowseListener;
import com.beltenor.base.android.listener.IgrsP2pGetListener;
import com.beltenor.base.android.listener.IgrsP2pListener;
import com.beltenor.base.android.listener.IgrsP2pPutListener;
import com.beltenor.base.android.listener.IgrsRealTimeMsgListener;
import com.beltenor.base.android.listener.IgrsResultListener;
import com.beltenor.base.android.listener.IgrsVideoListener;
import com.beltenor.base.android.util.DeviceInfo;
import com.beltenor.base.android.util.IgrsType;
import com.beltenor.base.android.util.ResourceInfo;
import com.beltenor.base.services.fileProviders.IgrsResourceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The client SDK as an app uses it. IgrsCoreFactory comes first: the other factories hook into the
 * engine it creates. Then init, register and log in, and the calls of IgrsDevice, IgrsResource,
 * IgrsVideo, IgrsBookMark and IgrsApplication. Each listener callback is one line in events(),
 * e.g. "login 2000" or "bookmark 2000".
 */
public class SdkExample implements IgrsCoreListener, IgrsDeviceListener, IgrsP2pListener, IgrsVideoListener,
		BookMarkListener {

	/** Namespace of this app's own messages. */
	public static final String NS = "http://www.example.com/sdk-example";

	/**
	 * Filled from SDK callback threads and read by SdkLoader.next; the blocking queue lets a
	 * reader wait for a line.
	 */
	private final BlockingQueue<String> events = new LinkedBlockingQueue<String>();
	/**
	 * Field initialisers run in textual order, so this line must stay above the other factory
	 * fields.
	 */
	private final IgrsCore core = IgrsCoreFactory.getProxy();
	private final IgrsDevice device = IgrsDeviceFactory.getProxy();
	private final IgrsResource resource = IgrsResourceFactory.getProxy();
	private final IgrsVideo video = IgrsVideoFactory.getProxy();
	private final IgrsBookMark bookMark = IgrsBookMarkFactory.getProxy();
	private final IgrsApplication application = IgrsApplicationFactory.getProxy();
	/**
	 * Serves the shared root once share starts it; logout stops it.
	 */
	private final IgrsHttpServer httpServer = new IgrsHttpServer();
	/**
	 * Null until share is called; p2p_Put_Notify accepts offered files into it.
	 */
	private String inbox;

	public SdkExample() {
		// Registers every listener before any call is made, so no result event can be missed.
		core.addIgrsCoreListener(this);
		device.addIgrsDeviceListener(this);
		resource.addIgrsP2pListener(this);
		video.addIgrsVideoListener(this);
		// The four message listeners share NS. Their "user" or "device" tag shows in each event
		// which route delivered the message.
		application.addIgrsNormalMsgListener_To_User(normal("user"), NS);
		application.addIgrsNormalMsgListener_To_Device(normal("device"), NS);
		application.addIgrsRealTimeMsgListener_To_User(realTime("user"), NS);
		application.addIgrsRealTimeMsgListener_To_Device(realTime("device"), NS);
	}

	public BlockingQueue<String> events() {
		return events;
	}

	/* IgrsCore */

	public int init(String vendor, String model, String imei, String type) {
		// type must be the exact name of a DeviceType constant, or valueOf throws
		// IllegalArgumentException; the vendor token is fixed.
		return core.igrs_Init(vendor, model, imei, IgrsType.DeviceType.valueOf(type), "vendor-token");
	}

	public void register(String user, String password) {
		core.igrs_Register_User(user, password);
	}

	public void login(String user, String password) {
		core.igrs_User_Login(user, password);
	}

	public int changePassword(String password) {
		return core.igrs_Change_Password(password);
	}

	public int logout(String user) {
		// Stops the HTTP server first, so a logged-out app no longer serves its shared root.
		httpServer.stopHttpServer();
		return core.igrs_User_Logout(user);
	}

	public void igrs_Register_User_Result(int result) {
		events.add("register " + result);
	}

	public void igrs_User_Login_Result(int result) {
		events.add("login " + result);
	}

	/* IgrsDevice */

	public String deviceId() {
		return device.igrs_Get_Local_DeviceId();
	}

	public void bind(String deviceId, String verifyCode) {
		device.igrs_User_Bind_Device(deviceId, verifyCode);
	}

	public void unbind(String deviceId, String verifyCode) {
		device.igrs_User_UnBind_Device(deviceId, verifyCode);
	}

	public void listDevices() {
		device.igrs_Get_Device_List();
	}

	public void localDeviceInfo() {
		device.igrs_Get_Device_Info();
	}

	public int rename(String deviceId, String name) {
		return device.igrs_Modify_DeviceName(deviceId, name);
	}

	public void locate(String location) {
		// Always changes the location of the local device, never of another device.
		device.igrs_Modify_DeviceLocation(deviceId(), location);
	}

	public void igrs_Device_Status(String deviceId, IgrsType.DeviceStatus status) {
		events.add("status " + deviceId + " " + status);
	}

	public void igrs_User_Bind_Device_Result(int result) {
		events.add("bind " + result);
	}

	public void igrs_User_UnBind_Device_Result(int result) {
		events.add("unbind " + result);
	}

	public void igrs_Get_Device_Info_Result(DeviceInfo info) {
		// A null info is recorded as "info null".
		events.add("info " + (info == null ? null : describe(info)));
	}

	public void igrs_Get_Device_List_Result(List<DeviceInfo> list) {
		List<String> devices = new ArrayList<String>();
		for (DeviceInfo info : list) {
			devices.add(describe(info));
		}
		// List.toString gives "devices [a, b]", or "devices []" when nothing is bound.
		events.add("devices " + devices);
	}

	public void igrs_Modify_DeviceLocation_Result(int result) {
		events.add("location " + result);
	}

	private static String describe(DeviceInfo info) {
		// For example "<id> owner=phone<id> name=TV location=living room online"; missing values
		// print as null.
		return info.getDeviceid() + " owner=" + info.getOwner() + " name=" + info.getName() + " location="
				+ info.getLocation() + " " + info.getStatus();
	}

	/* IgrsResource: the share root is served by the SDK's HTTP server; offered files go to inbox. */

	public void share(Context context, String root, String inbox) {
		this.inbox = inbox;
		// The inbox is stored before serving starts, so it is set by the time any offer can
		// arrive.
		httpServer.startHttpServer(root);
		IgrsResourceManager share = IgrsResourceManager.getInstance();
		share.setAccessShareDir(context, root);
		// The port is taken from the server after startHttpServer, so IgrsResourceManager builds
		// URLs with the server's port.
		share.httpServerPort = httpServer.getHttpLocalPort();
	}

	public String url(String path) {
		return resource.getUrlBypath(path);
	}

	public String localBrowse() {
		// Formats the local listing with files as "[name path url, ...]".
		return files(resource.igrs_Resource_Local_Browse(null));
	}

	public int browse(String user, String deviceName, String path) {
		// The code comes back at once; the listing arrives as a "browse" event.
		return resource.igrs_Resource_P2P_Browse(user, deviceName, path, new IgrsP2pBrowseListener() {
			public void receive(List<ResourceInfo> list) {
				events.add("browse " + files(list));
			}
		});
	}

	public void get(String user, String deviceName, String path, String localDir) {
		resource.igrs_Resource_P2p_Get(user, deviceName, path, localDir, new IgrsP2pGetListener() {
			public void receive_Progress(int percent) {
				// Each progress report becomes its own "get <percent>" line, so a reader may see
				// several.
				events.add("get " + percent);
			}
		});
	}

	public void put(String user, String deviceName, String file) {
		resource.igrs_Resource_P2P_Put(user, deviceName, file, new IgrsP2pPutListener() {
			public void send_Status(int percent) {
				events.add("put " + percent);
			}
		});
	}

	public void p2p_Get_Notify(String deviceId, String src) {
		events.add("asked " + deviceId + " " + src);
	}

	public void p2p_Put_Notify(String user, String deviceName, IgrsFileTransferRequest request) {
		// Every offer is recorded and then accepted into inbox, with no check of sender or name.
		events.add("offer " + user + " " + deviceName + " " + request.getFileName());
		request.accept(inbox);
	}

	private static String files(List<ResourceInfo> list) {
		List<String> files = new ArrayList<String>();
		for (ResourceInfo info : list) {
			files.add(info.getName() + " " + info.getPath() + " " + info.getUrl());
		}
		return files.toString();
	}

	/* IgrsVideo */

	public int recommendToUser(String user, String video) {
		// this.video is needed because the parameter video hides the field.
		return this.video.igrs_Video_Recommend_To_User(user, video);
	}

	public int recommendToDevice(String deviceId, String video) {
		return this.video.igrs_Video_Recommend_To_Device(deviceId, video);
	}

	public int key(String deviceId, String key) {
		return video.igrs_Key_Send_To_Device(deviceId, key);
	}

	public int command(String deviceId, String command) {
		return video.igrs_Send_Cmd_To_Tv(deviceId, command);
	}

	public void igrs_Video_Recommend_Notify(String from, String recommend) {
		events.add("recommend " + from + " " + recommend);
	}

	public void igrs_Key_Notify(String from, String key) {
		events.add("key " + from + " " + key);
	}

	public void igrs_Command_Notify(String from, String command) {
		events.add("command " + from + " " + command);
	}

	/* IgrsBookMark */

	public void addBookmark(String title, String cid, int timestamp) {
		bookMark.addBookMark(title, cid, "album", "1024", "video", "http://img.example/" + cid, timestamp, result("bookmark"));
	}

	public void bookmarks() {
		// This object receives the list through getBookMark_Result.
		bookMark.getBookMark(this);
	}

	public void deleteBookmark(String id) {
		// Reports under the same "bookmark" name as adding, so the two are told apart only by
		// order.
		bookMark.deleteBookMark(id, result("bookmark"));
	}

	public void getBookMark_Result(List<BookMarkInfo> list) {
		List<String> bookmarks = new ArrayList<String>();
		for (BookMarkInfo info : list) {
			// Each entry reads "id title cid timestamp", such as "1 Film cid-1 1700000000".
			bookmarks.add(info.getId() + " " + info.getTitle() + " " + info.getCid() + " " + info.getTimestamp());
		}
		events.add("bookmarks " + bookmarks);
	}

	/**
	 * Builds a result listener that records every code under the given name.
	 */
	private IgrsResultListener result(final String name) {
		return new IgrsResultListener() {
			public void result(int result) {
				events.add(name + " " + result);
			}
		};
	}

	/* IgrsApplication */

	public int sendToUser(String user, String deviceName, String data) {
		return application.igrs_Send_Normal_Msg_To_User(user, deviceName, NS, data);
	}

	public int sendToDevice(String deviceId, String data) {
		return application.igrs_Send_Normal_Msg_To_Device(deviceId, NS, data);
	}

	public int sendRealTimeToUser(String user, String deviceName, String data) {
		// Messages sent to a user carry the type set.
		return application.igrs_Send_RealTime_Msg_To_User(user, deviceName, NS, data, IgrsType.RealTimeMsgType.set);
	}

	public int sendRealTimeToDevice(String deviceId, String data) {
		// Messages sent to a device carry the type get, so the receiving event tells the two
		// routes apart.
		return application.igrs_Send_RealTime_Msg_To_Device(deviceId, NS, data, IgrsType.RealTimeMsgType.get);
	}

	private IgrsNormalMsgListener normal(final String to) {
		return new IgrsNormalMsgListener() {
			public void processNormalMsg(String from, String deviceName, String ns, String data) {
				// The namespace argument is left out of the event; only recipient kind, sender,
				// device and data are recorded.
				events.add("normal " + to + " " + from + " " + deviceName + " " + data);
			}
		};
	}

	private IgrsRealTimeMsgListener realTime(final String to) {
		return new IgrsRealTimeMsgListener() {
			public void processRealTimeMsg(String from, String deviceName, String ns, String data,
					IgrsType.RealTimeMsgType type) {
				// The type is appended last, for example "realtime user phone<id> <deviceId> {...}
				// set".
				events.add("realtime " + to + " " + from + " " + deviceName + " " + data + " " + type);
			}
		};
	}
}
