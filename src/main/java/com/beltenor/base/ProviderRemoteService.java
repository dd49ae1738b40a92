/*
 * Runs as an Android service that builds a fixed set of protocol modules by reflection, then
 * initializes and starts them in load order. onCreate loads the modules, schedules a repeating
 * monitor and starts a second service. Other code finds each module through the typed getters,
 * which look it up in a class-keyed map. The monitor restarts stopped workers and trims the cache
 * while any network is connected. onDestroy cancels the monitor and tears the modules down.
 */
package com.beltenor.base;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.beltenor.base.android.util.TaskEngine;
import com.beltenor.base.common.ControlVarriableManger;
import com.beltenor.base.common.FronterPacketProcesser;
import com.beltenor.base.common.IModule;
import com.beltenor.base.common.ReaderThread;
import com.beltenor.base.common.WriterThread;
import com.beltenor.base.conn.fileAccess.FileObserverModule;
import com.beltenor.base.providers.LayerIQPacketHandlerManager;
import com.beltenor.base.providers.RespondBusinessManager;
import com.beltenor.base.services.fileProviders.HttpFileResourceServer;
import com.beltenor.base.services.hotspot.WifiHotspotManger;
import com.beltenor.base.services.lantransfer.IgrsBaseLanService;
import com.beltenor.base.util.ParserServerConfig;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimerTask;
import java.util.concurrent.ScheduledFuture;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.ConnectionCreationListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smackx.ServiceDiscoveryManager;

public class ProviderRemoteService extends Service {
	private static final String TAG = ProviderRemoteService.class
			.getSimpleName();
	/**
	 * Static application context, null until onCreate has run; read through
	 * getAroundApplicatinContext.
	 */
	private static Context context;
	private SharedPreferences mPreferences;

	/**
	 * Byte limit that the monitor compares with the summed size of the cache directory.
	 */
	private final long clearBorderSize = 2*1024*1024;

	private TaskEngine taskEngine = TaskEngine.getInstance();

	private ScheduledFuture<?> reconnectionFuture;

	/**
	 * Keyed by module class, so loading the same class twice keeps only the last instance.
	 * Insertion order is the order used by loadIModules, and init, start and shutdown all follow
	 * it.
	 */
	private Map<Class, IModule> modules = new LinkedHashMap<Class, IModule>();

	/** The loaded module, once loadIModules has run. */
	private ControlVarriableManger controlVarriableManger;

	/**
	 * Set before any loadModule call, which uses it to resolve class names.
	 */
	private ClassLoader loader;

	@Override
	public IBinder onBind(Intent arg0) {
		// Registers a listener on each bind; every XMPP connection created afterwards gets a
		// ServiceDiscoveryManager attached.
		XMPPConnection.addConnectionCreationListener(new ConnectionCreationListener() {
			public void connectionCreated(Connection connection) {
				new ServiceDiscoveryManager(connection);
			}
		});
		ComposeContainerExporterModule composeExporter = this.getComposeContainerExporterModule();
		// Binding is delegated to the exporter module; if it failed to load or initialize, null is
		// returned and clients cannot bind.
		return composeExporter == null ? null : this
				.getComposeContainerExporterModule().onBind(arg0);
	}

	/**
	 * Android calls this after onCreate, so the field is set here once loading has run. The
	 * counter is set to 3, a value that startModules' compareAndSet(1, 0) leaves in place.
	 */
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(intent != null && intent.getBooleanExtra("auto_completed", false)){
			controlVarriableManger.getSystemWifiCount().set(3);
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		mPreferences = getSharedPreferences("setting_infos", Context.MODE_PRIVATE);
		// The map is empty on a fresh create, so the modules load here. A non-null exporter means
		// they are already present, and they are not loaded twice.
		ComposeContainerExporterModule composeContainer = this.getComposeContainerExporterModule();
		if (composeContainer == null) {
			loadingAssocaitionModule();
		}
		// Scheduled after loading so the monitor's getters find the writer, reader and LAN
		// modules.
		reconnectionFuture = taskEngine.schedule(new ReconnectionMonister(), 5000L,
				30000L);
		startService(new Intent(this, WatchIgrsBaseSevice.class));
	}

	private synchronized void loadingAssocaitionModule() {
		// Steps must keep this order: parse the server config, create the modules, cache the
		// control manager, initialize, then start. startModules dereferences the cached manager
		// before starting anything.
		loader = this.getClassLoader();
		ParserServerConfig parsers = new ParserServerConfig(this);
		parsers.initLoadServerCon();

		this.loadIModules();
		// Taken before initModules, so the field keeps the instance even if its initialize fails
		// and it is removed from the map.
		controlVarriableManger = getControlVarriableManger();
		this.initModules();
		this.startModules();
	}

	/**
	 * Returns null if called before any instance's onCreate.
	 */
	public static Context getAroundApplicatinContext() {
		return context;
	}

	/**
	 * Each getter returns null when that module failed to construct or failed to initialize.
	 */
	public IgrsBaseLanService getIgrsBaseLanService() {
		return (IgrsBaseLanService) modules
				.get(IgrsBaseLanService.class);
	}
	
	public RespondBusinessManager getRespondBusinessManager() {
		return (RespondBusinessManager)modules
				.get(RespondBusinessManager.class);
	}
	
	public WriterThread getXmppWriteWorker() {
		return (WriterThread) modules.get(WriterThread.class);
	}

	public ReaderThread getReaderThreadWork() {
		return (ReaderThread)modules.get(ReaderThread.class);
	}
	
	public FileObserverModule getFileObserverModule(){
		return (FileObserverModule)modules.get(FileObserverModule.class);
	}
	
	public FronterPacketProcesser getFronterPacketProcesser(){
		return (FronterPacketProcesser)modules.get(FronterPacketProcesser.class);
	}
	
	public ControlVarriableManger getControlVarriableManger() {
		return (ControlVarriableManger) modules
				.get(ControlVarriableManger.class);
	}

	public LayerIQPacketHandlerManager getLayerIQPacketHandlerManager() {
		return (LayerIQPacketHandlerManager) modules
				.get(LayerIQPacketHandlerManager.class);
	}

	public ComposeContainerExporterModule getComposeContainerExporterModule() {
		return (ComposeContainerExporterModule) modules
				.get(ComposeContainerExporterModule.class);
	}

	public HttpFileResourceServer getHttpFileResourceServer() {
		return (HttpFileResourceServer) modules
				.get(HttpFileResourceServer.class);
	}

	public WifiHotspotManger getWifiHotspotManger(){
		return (WifiHotspotManger)modules.get(WifiHotspotManger.class);
	}

	// Forwards XMPP results to the Messenger carried in the message data
	private Handler xmppResults = new Handler() {
        @Override  
        public void handleMessage(Message msg) {  
        	// Forwards a copy, because the incoming message still belongs to the looper while it
        	// is being handled.
        	Message msg2 = Message.obtain(msg);
            try {
				Bundle data = msg.getData();
				// 网络发生变化
				if (msg.what == 45) {
					boolean info = data.getBoolean("internetState",
							false);
					boolean info2 = data.getBoolean("lanState",
							false);
					getControlVarriableManger().updateNetCheckChanged(info, info2);
					if(!info2)
						controlVarriableManger.getSystemWifiCount().getAndSet(0);
				}else if (msg.what == 10) {
					
					Messenger msna = (Messenger) data.getParcelable("MSN_ACK");
					if(msna != null)
						msna.send(msg2);
				}else if(msg.what == 11
						&& msg.arg1 == 21){
					Messenger msn = (Messenger) data.getParcelable("MSN_ACK");
					if(msn != null)
						msn.send(msg2);
				}else if(msg.arg1 == 22){
					Messenger msna = (Messenger) data.getParcelable("MSN_ACK");
					msna.send(msg2);
				}else if(msg.arg1 == 21){
					Messenger msn = (Messenger) data.getParcelable("MSN_RESULT");
					msn.send(msg2);
				}else if(msg.what == 11 && msg.arg1 == 23){
					Messenger msna = (Messenger) data.getParcelable("MSN_ACK");
					if(msna != null)
						msna.send(msg2);
				}else if(msg.what == 14 || msg.what == 15){
					Messenger msna = (Messenger) data.getParcelable("MSN_ACK");
					if(msna != null)
						msna.send(msg2);
				}else if(msg.what == 13){
					if(msg.arg1 == 23 
							|| msg.arg1 == 24){
						Messenger msna = (Messenger) data.getParcelable("MSN_ACK");
						if(msna != null)
							msna.send(msg2);
					}else{
						Messenger msn = (Messenger) data.getParcelable("MSN_RESULT");
						msn.send(msg2);
					}
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}  
        }  
    };

    public Handler getXMPPResultsHandler(){
    	return this.xmppResults;
    }
	/** Core logical */

	private void loadModule(String className) {
		try {
			Class moduleClass = loader.loadClass(className);
			Constructor[] ctors = moduleClass.getDeclaredConstructors();
			for (int i = 0; i < ctors.length; i++) {
				Class[] cx = ctors[i].getParameterTypes();
				if (cx.length == 1) {
					Constructor ctor = moduleClass.getConstructor(cx);
					Object[] args = new Object[] { className };
					// The new instance must implement IModule, or the cast throws and the module
					// is skipped.
					IModule module = (IModule) ctor.newInstance(args);

					modules.put(moduleClass, module);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
		}
	}

	private void initModules() {
		Iterator<IModule> i = modules.values().iterator();
		boolean initialized;
		while (i.hasNext()) {
			IModule module = (IModule) i.next();
			initialized = false;
			try {
				// The service itself is passed, so modules can reach each other through the typed
				// getters.
				module.initialize(this);
			} catch (Exception e) {
				e.printStackTrace();
				// The module is dropped through the iterator, which is the only way to remove it
				// from the map during iteration.
				i.remove();
				if (initialized) {
					module.stop();
					module.destroy();
				}

				Log.e(TAG, e.getMessage());
			}
		}
	}

	private void startModules() {
		// Resets the wifi counter only when it is exactly 1; a value of 3 set by onStartCommand
		// stays. Before the modules start, so that the LAN service starts with them.
		controlVarriableManger.getSystemWifiCount().compareAndSet(1, 0);
		Iterator<IModule> i = modules.values().iterator();
		boolean started;
		while (i.hasNext()) {
			IModule module = (IModule) i.next();
			started = false;
			try {
				// A module whose start throws is printed but stays in the map, so shutdownServer
				// still stops and destroys it.
				module.start();
			} catch (Exception e) {
				if (started && module != null) {
					module.stop();
					module.destroy();
				}
				e.printStackTrace();
			}
		}
	}

	private void shutdownServer() {
		if (modules.isEmpty()) {
			return;
		}
		// Each module is stopped then destroyed in load order. Clearing the map afterwards makes a
		// second call return at once.
		Iterator<IModule> i = modules.values().iterator();
		while (i.hasNext()) {
			IModule module = (IModule) i.next();
			module.stop();
			module.destroy();
		}
		modules.clear();
		Log.e(TAG, "stop igrs base protocal ");
	}

	/**
	 * The call order here sets the init, start and shutdown order, since the map keeps insertion
	 * order.
	 */
	private void loadIModules(){
		loadModule(ControlVarriableManger.class.getName());
		loadModule(ComposeContainerExporterModule.class.getName());
		loadModule(RespondBusinessManager.class.getName());
		loadModule(LayerIQPacketHandlerManager.class.getName());
		loadModule(WriterThread.class.getName());
		loadModule(ReaderThread.class.getName());
		loadModule(FileObserverModule.class.getName());
		loadModule(FronterPacketProcesser.class.getName());
		loadModule(HttpFileResourceServer.class.getName());
		loadModule(IgrsBaseLanService.class.getName());
		loadModule(WifiHotspotManger.class.getName());
	}
	
	/**
	 * Adds file lengths recursively through subdirectories. A directory that cannot be listed
	 * returns null from listFiles and counts as zero.
	 */
	private long folderSize(File dir) {
		long size = 0;
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				size += f.isDirectory() ? folderSize(f) : f.length();
			}
		}
		return size;
	}

	@Override
	public void onDestroy() {
		if (reconnectionFuture != null) {
			// The false argument lets a monitor run already in progress finish rather than
			// interrupting it.
			reconnectionFuture.cancel(false);
		}
		shutdownServer();
		super.onDestroy();
	}

	// ReconnectionMonister
	private class ReconnectionMonister extends TimerTask {

		@Override
		public void run() {			
			// A connection that exists but is disconnected is emptied only while the control
			// manager's open/close flag is false.
			XMPPConnection mConn = getXmppWriteWorker().getXMPPConnection();
			if (mConn != null && !mConn.isConnected()) {
				if(!getControlVarriableManger().getServerOpenCloseDoor().get()){
					getXmppWriteWorker().emptyXMPPConnection();
				}
			}

			// ReconnectionCheck
			ConnectivityManager mng = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
			// Any one of wifi, mobile or the active network being connected is enough. Each entry
			// is null-checked before isConnected is read.
			if ((mng.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null && mng
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected())//
					|| (mng.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && mng
							.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
							.isConnected())
					|| (mng.getActiveNetworkInfo() != null && mng
							.getActiveNetworkInfo().isConnected())) {

				Message msg = new Message();
				Bundle data = new Bundle();
				// The message has what=10 and a null MSN_ACK entry. It is sent to the writer's
				// handler only after the restarts and the cache check.
				msg.what = 10;
				data.putParcelable("MSN_ACK", null);
				msg.setData(data);


				// Each worker is restarted only when its running check reports false, so a healthy
				// worker is left alone.
				if (!getIgrsBaseLanService().isCheckRunning()) {
					getIgrsBaseLanService().reStart();
				}

				if (!getXmppWriteWorker().isCheckRunning()) {
					getXmppWriteWorker().reStart();
				}
				
				if(!getReaderThreadWork().isCheckRunning()){
					getReaderThreadWork().reStart();
				}
				
				File filecache = ProviderRemoteService.this.getCacheDir();
				if(filecache != null && filecache.exists() && filecache.isDirectory()){
					// The summed size of the files under the directory is compared with the
					// 2 MB border (2*1024*1024 = 2097152 bytes). Only the top-level entries are deleted; a
					// non-empty subdirectory is not removed by delete().
					if(folderSize(filecache) > clearBorderSize){
						Log.i(TAG, "clear cache now :" + filecache.length());
						File[] cachefiles= ProviderRemoteService.this.getCacheDir().listFiles();
						// Holds the top-level entries as listed just before deletion. The loop
						// ignores each delete's boolean result.
						for(File f : cachefiles){
							f.delete();
						}
					}
				}
				getXmppWriteWorker().mHandler.sendMessage(msg);
			}
		}
	}
}
