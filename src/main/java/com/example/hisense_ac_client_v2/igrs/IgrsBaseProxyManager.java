/*
 * Holds one shared link to the IGRS base service and its LAN service. The LAN service is bound
 * here, and the base service is requested from BaseServiceController. Each connect callback checks
 * for the other binder, so the connect handler gets 20 only when both are present, and 10 on a
 * failed bind or any disconnect. Handlers registered per namespace share a single IQ callback.
 * Each pushed IQ is parsed into a fresh bean for its namespace and posted to every handler of that
 * namespace. toQuery converts outgoing beans and is also used by TransmissionMultiMediaManager.
 */
package com.example.hisense_ac_client_v2.igrs;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Xml;

import com.beltenor.base.IProviderExporterService;
import com.beltenor.base.IgrsBaseConnectListener;
import com.beltenor.base.appcallbacks.IgrsBaseIgrsQueryCallback;
import com.beltenor.base.beans.IgrsBaseBean;
import com.beltenor.base.lan.beans.ResouceLocalAddressUrlBean;
import com.beltenor.base.pakects.iqs.AcCommandAckBean;
import com.beltenor.base.pakects.iqs.AcCommandResponseBean;
import com.beltenor.base.pakects.iqs.CommandWanBaseBean;
import com.beltenor.base.parcelable.IgrsBaseQuery;
import com.beltenor.base.parcelable.ReferenceCmdInfoBean;
import com.beltenor.base.services.lantransfer.IgrsBaseExporterLanService;

import java.io.StringReader;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.xmlpull.v1.XmlPullParser;

/**
 * The client's link to the IGRS base service: binds the service (through BaseServiceController)
 * and its LAN service, tells the connect handler (arg2 20 connected, 10 failed), sends beans as
 * IQs and hands the IQs the service pushes back to the handlers registered for their namespace,
 * as the bean of that namespace in msg.obj.
 */
public class IgrsBaseProxyManager {

	/**
	 * Created by the first getInstance call and then shared.
	 */
	private static IgrsBaseProxyManager instance = null;

	private IgrsBaseExporterLanService lanService = null;

	/**
	 * Replaced on every connect call. notifyConnect posts to it, so it must be set before any
	 * binding callback can fire.
	 */
	private Handler connectHandler;

	/** namespace → handlers that get its IQs */
	private Map<String, List<Handler>> resultHandlers = new ConcurrentHashMap<String, List<Handler>>();

	private IgrsBaseProxyManager() {
	}

	public static IgrsBaseProxyManager getInstance() {
		if (instance == null) {
			instance = new IgrsBaseProxyManager();
		}
		return instance;
	}

	/**
	 * Binds the base service and its LAN service; the handler gets arg2 20 once both binders are
	 * in, 10 when a binding fails or a service goes away.
	 */
	public void connectToIgrsBaseService(Context context, Handler handler) throws RemoteException {
		connectHandler = handler;
		// The LAN service is bound only while no binder is held. A repeat call just asks the
		// controller for the base service again.
		if (lanService == null) {
			Intent intent = new Intent(IgrsBaseExporterLanService.class.getName());
			intent.setPackage("com.beltenor.base");
			// False means the service could not be bound. The base service is then not requested
			// at all.
			if (!context.bindService(intent, lanConnection, Context.BIND_AUTO_CREATE)) {
				notifyConnect(10);
				return;
			}
		}
		BaseServiceController.get().connectBaseService(context, connectListener);
	}

	/**
	 * Only arg2 carries the state; what stays at its default.
	 */
	private void notifyConnect(int state) {
		Message msg = connectHandler.obtainMessage();
		msg.arg2 = state;
		connectHandler.sendMessage(msg);
	}

	private IgrsBaseConnectListener connectListener = new IgrsBaseConnectListener() {

		@Override
		public void onServiceConnected() {
			// The base service alone is not enough. If the LAN binder arrives later, lanConnection
			// sends the 20.
			if (lanService != null) {
				notifyConnect(20);
			}
		}

		@Override
		public void onServiceDisconnected() {
			notifyConnect(10);
		}
	};

	private ServiceConnection lanConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Converts the raw binder into the AIDL interface used for LAN calls.
			lanService = IgrsBaseExporterLanService.Stub.asInterface(service);
			if (getConnectService() != null) {
				notifyConnect(20);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Cleared so the next connect call binds the LAN service again.
			lanService = null;
			notifyConnect(10);
		}
	};

	public IProviderExporterService getConnectService() {
		return BaseServiceController.get().getIgrsBaseService();
	}

	public IgrsBaseExporterLanService getLanNetWorkService() {
		return lanService;
	}

	/**
	 * The handler gets the IQs of the namespace: what 24 av/control, 25 relocalAddress,
	 * 27 ac/command/response, 28 ac/command and ac/command_responce, 29 ac/command/ack.
	 */
	public void registerIgrsProxyResultConnectHandler(String namespace, Handler handler) {
		// The base service must already be bound. The first handler of a namespace creates its
		// list and registers the shared callback with the service, so the service is asked only
		// once per namespace. Later handlers only join the list.
		List<Handler> handlers = resultHandlers.get(namespace);
		if (handlers == null) {
			// Copy-on-write lets processIgrsQuery iterate on a binder thread while handlers are
			// added elsewhere.
			handlers = new CopyOnWriteArrayList<Handler>();
			resultHandlers.put(namespace, handlers);
			try {
				getConnectService().registerIQCallback(queryCallback, "query", namespace);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		// Duplicates are skipped, so each handler gets an IQ once.
		if (!handlers.contains(handler)) {
			handlers.add(handler);
		}
	}

	/**
	 * Sends the bean as an IQ; the service's answers go to the messenger.
	 */
	public void sendQueryBaseBeanByCallBackHandler(IgrsBaseBean bean, Messenger messenger) {
		try {
			getConnectService().sendIQ(toQuery(bean), messenger, messenger);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The bean as the IQ (type set) that crosses the binder, addressed to bean.getTo().
	 */
	static IgrsBaseQuery toQuery(IgrsBaseBean bean) {
		// No sender is given. The child element and namespace come from the bean, and the payload
		// is its payloadToXML text.
		return new IgrsBaseQuery(null, bean.getTo(), 1, bean.getChildElement(), bean.getNamespace(),
				bean.payloadToXML());
	}

	private IgrsBaseIgrsQueryCallback queryCallback = new IgrsBaseIgrsQueryCallback.Stub() {

		@Override
		public void processIgrsQuery(IgrsBaseQuery query) throws RemoteException {
			// Runs on a binder thread. IQs of namespaces with no handlers, or with no bean type in
			// newResultBean, are dropped.
			List<Handler> handlers = resultHandlers.get(query.namespace);
			IgrsBaseBean bean = newResultBean(query.namespace);
			if (handlers == null || bean == null) {
				return;
			}
			try {
				XmlPullParser parser = Xml.newPullParser();
				// The namespace feature cannot change during parsing, so it is set before
				// setInput.
				parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
				parser.setInput(new StringReader(query.payload));
				// 解析器停在子元素的开始标签上，与smack的IQProvider相同
				parser.nextTag();
				bean.fromXML(parser);
			} catch (Exception e) {
				// A payload that fails to parse is logged and dropped, and no handler hears of it.
				e.printStackTrace();
				return;
			}
			// Set after parsing, so the query's addressing is what the handlers see.
			bean.setFrom(query.from);
			bean.setTo(query.to);
			bean.setId(query.packetID);
			int what = resultWhat(query.namespace);
			// All handlers get the same bean object in msg.obj, so a change made by one is seen by
			// the others.
			for (Handler handler : handlers) {
				handler.obtainMessage(what, bean).sendToTarget();
			}
		}
	};

	/**
	 * Returns a new bean for each IQ. For command_responce it is a CommandWanBaseBean marked as
	 * not a request. Any other namespace gives null, and its IQs are dropped.
	 */
	private static IgrsBaseBean newResultBean(String namespace) {
		if ("http://www.igrs.org/av/control".equals(namespace)) {
			return new ReferenceCmdInfoBean();
		} else if ("http://www.igrs.org/relocalAddress".equals(namespace)) {
			return new ResouceLocalAddressUrlBean();
		} else if ("http://www.igrs.org/ac/command/response".equals(namespace)) {
			return new AcCommandResponseBean();
		} else if ("http://www.igrs.org/ac/command".equals(namespace)) {
			return new CommandWanBaseBean();
		} else if ("http://www.igrs.org/ac/command_responce".equals(namespace)) {
			CommandWanBaseBean response = new CommandWanBaseBean();
			response.setRequest(false);
			return response;
		} else if ("http://www.igrs.org/ac/command/ack".equals(namespace)) {
			return new AcCommandAckBean();
		}
		return null;
	}

	/**
	 * Reached only for namespaces that got a bean. Any namespace not listed, so both ac/command
	 * and ac/command_responce, falls through every check to 28.
	 */
	private static int resultWhat(String namespace) {
		if ("http://www.igrs.org/av/control".equals(namespace)) {
			return 24;
		} else if ("http://www.igrs.org/relocalAddress".equals(namespace)) {
			return 25;
		} else if ("http://www.igrs.org/ac/command/response".equals(namespace)) {
			return 27;
		} else if ("http://www.igrs.org/ac/command/ack".equals(namespace)) {
			return 29;
		}
		return 28;
	}
}
