/*
 * Runs the LAN side of a device-sharing service. It brings up the local network layer over Wi-Fi,
 * serves shared files through an HTTP file server, and exposes a binder interface through which
 * client apps list LAN peers, browse resources and push play or control commands to other devices.
 * start() checks the controller's conditions, resolves the Wi-Fi IPv4 address, takes a multicast
 * lock, restarts the file server when needed, wires presence, recommend and command listeners into
 * the IgrsLan instance and starts it asynchronously; lanServiceRunning becomes true only when that
 * asynchronous result is 2000 while startup is still marked in progress. Outgoing binder requests
 * run on the shared TaskEngine and report their result code through the caller's Messenger.
 * Replies and events from the network, and local status beans such as load results, closing
 * notices and share-directory changes, are turned into RESULT IQ packets by devicesInfoCallback
 * and fed into the remote service's packet reader.
 */
package com.beltenor.base.services.lantransfer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import com.beltenor.base.ProviderRemoteService;
import com.beltenor.base.android.util.IgrsType.DeviceType;
import com.beltenor.base.android.util.IgrsType.FileType;
import com.beltenor.base.android.util.IgrsTypeHelper;
import com.beltenor.base.android.util.IgrsUtil;
import com.beltenor.base.android.util.ResourceInfo;
import com.beltenor.base.android.util.TaskEngine;
import com.beltenor.base.beans.IgrsBaseBean;
import com.beltenor.base.common.BaseModule;
import com.beltenor.base.lan.IgrsLan;
import com.beltenor.base.lan.IgrsLanFactory;
import com.beltenor.base.lan.IgrsLanInfo;
import com.beltenor.base.lan.beans.CloseLanServiceBean;
import com.beltenor.base.lan.beans.ConnectHostDevicesBean;
import com.beltenor.base.lan.beans.LanLoadingResultBean;
import com.beltenor.base.lan.beans.ResouceLocalAddressUrlBean;
import com.beltenor.base.lan.listener.IgrsLanRecommendListener;
import com.beltenor.base.lan.listener.IgrsLanResourceListener;
import com.beltenor.base.lan.listener.IgrsLanTvCommandListener;
import com.beltenor.base.pakects.TopCommonPacketExtension;
import com.beltenor.base.pakects.extensions.ResourceMultiMediaPacketExtension;
import com.beltenor.base.pakects.extensions.TvCommandPacketExtension;
import com.beltenor.base.pakects.iqs.CurrentShareDirChangeBean;
import com.beltenor.base.parcelable.BaseNetWorkInfoBean;
import com.beltenor.base.parcelable.LanReferenceCmdInfoBean;
import com.beltenor.base.parcelable.LanReferenceCommonInfoBean;
import com.beltenor.base.protocol.ExtensionImplProvider;
import com.beltenor.base.protocol.IQImpl;
import com.beltenor.base.providers.RespondBusinessManager;
import com.beltenor.base.providers.recommd.AcCommandACKProvider;
import com.beltenor.base.providers.recommd.AcCommandExtensionProvider;
import com.beltenor.base.providers.recommd.CommandExtensionProvider;
import com.beltenor.base.providers.recommd.MultiMeadiExtensionProvider;
import com.beltenor.base.providers.resources.ResourceQuestExtProvider;
import com.beltenor.base.providers.resources.ResourceReplyExtProvider;
import com.beltenor.base.providers.tvs.DevicesInfoCallback;
import com.beltenor.base.services.callbacks.IFetchLanFriendsListCallback;
import com.beltenor.base.services.callbacks.IFetchMultimediaResourceCallback;
import com.beltenor.base.services.commend.CommonInfoRecommendBean;
import com.beltenor.base.services.fileProviders.HttpFileResourceServer;
import com.beltenor.base.services.fileProviders.IgrsResourceManager;
import com.beltenor.base.util.CommonModelUtil;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jivesoftware.smack.LLPresence;
import org.jivesoftware.smack.LLPresenceListener;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.IQ.Type;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.util.AsynchronousResultListener;

/**
 * The lifecycle runs initialize() first, then start() and stop() any number of times, then
 * destroy(); onBind() hands out the binder stub used by remote clients. lanServiceRunning is set
 * true only inside the asynchronous start result, and set false by stop(), destroy() or a failed
 * result. Many network-facing methods check it before touching localLanNetwork.
 */
public class IgrsBaseLanService extends BaseModule implements LanDiscoverProvider {
    /**
     * Also used as the tag of the multicast lock created in start().
     */
    private String TAG = IgrsBaseLanService.class.getSimpleName();
    /**
     * Obtained from the remote service in initialize(), and fetched again lazily by the
     * sharing-directory methods while still null; stop() destroys the server but keeps the
     * reference.
     */
    private HttpFileResourceServer httpFileResourceServer;// HTTP文件服务器
    /**
     * Created with reference counting off, so the single release() in stop() frees it no matter
     * how often start() or checkSharingDirStatus() acquired it.
     */
    private WifiManager.MulticastLock multiCastLock;// 组播锁
    /**
     * Wi-Fi IPv4 address found by init(), with IgrsUtil.getInetAddress() as the fallback in
     * start(); stop() clears it so each start resolves it afresh.
     */
    private InetAddress ipV4Address;
    /**
     * Holds the last init() result, that is whether Wi-Fi is enabled and connected; start() goes
     * on only when it is true.
     */
    private boolean isLanWorkDone = false;// WiFi是否可用并已连接
    // 当前正在运行的服务
    private volatile boolean lanServiceRunning = false;
    private ProviderRemoteService xmppRemoteService;
    private IgrsLan localLanNetwork;
    /**
     * True from the moment start() passes the controller check until endWithProgrammDisplay() or
     * stop() clears it. The asynchronous start result reads it: if stop() cleared it in the
     * meantime, the freshly started network is stopped instead of being marked running.
     */
    private final AtomicBoolean wathServiceIsRunnig = new AtomicBoolean(false); //服务启动过程是否正在执行
    /**
     * Set by revokeSharingDirectoryStatus() and stop(), cleared by startProxySharingDirectory()
     * and start(); while it is set, checkSharingDirStatus() leaves a stopped HTTP file server
     * down.
     */
    private final AtomicBoolean isrevokeSharingDirectory = new AtomicBoolean(false);
    /**
     * Shared background executor; binder calls and listener callbacks queue their slower work here
     * so that they return at once.
     */
    private TaskEngine taskEngine = TaskEngine.getInstance();
    /**
     * Remote friends-list listeners; RemoteCallbackList drops an entry by itself when the client
     * process dies, and notifyStatusChanged() broadcasts to every live entry.
     */
    private final RemoteCallbackList<IFetchLanFriendsListCallback> fetchFriendsListCallbacks
            = new RemoteCallbackList<IFetchLanFriendsListCallback>();

    /**
     * Binder interface returned by onBind(). Its methods run on binder threads, so network sends
     * are pushed to taskEngine and their outcome goes back through the caller's Messenger as
     * Message.arg1.
     */
    private final IgrsBaseExporterLanService.Stub mBinder = new IgrsBaseExporterLanService.Stub() {
        @Override
        public List<IgrsLanInfo> getFriendsList() throws RemoteException {
            // 此处获取局域网内所有的好友
            List<IgrsLanInfo> remoteLanInfos = Collections.emptyList();
            // Returns the immutable empty list while the service is not running or IgrsLan is
            // absent, so callers get an empty list rather than null.
            if (lanServiceRunning && localLanNetwork != null) remoteLanInfos = localLanNetwork.getFriendsList();
            return remoteLanInfos;
        }

        /**
         * 发送Recommend消息给对方设备上
         */
        @Override
        public int sendLanCommonMessage(final LanReferenceCommonInfoBean lanReferenceCommonInfoBean, final Messenger messenger) throws RemoteException {
            // The return value only reports whether the request was accepted: 2001 for a null bean
            // or messenger, otherwise 2000. It is 2000 even when the service is not running and
            // nothing is queued; the send result itself arrives later as the Messenger reply.
            int success = 2000;
            if (lanReferenceCommonInfoBean == null || messenger == null) {
                success = 2001;
                return success;
            }

            if (lanServiceRunning) {
                taskEngine.submit(new Runnable() {
                    @Override
                    public void run() {
                        // The file type from the suffix, together with the network type, decides
                        // whether the address is a local file that must first be turned into a
                        // shared URL.
                        FileType fileType = IgrsTypeHelper.getFileType(lanReferenceCommonInfoBean.getFileSuffixType());
                        int result = 0;
                        // Local files are announced by their HTTP share URL. For an address such
                        // as a/b.mp4, the path /outer/a/b.mp4 is resolved by IgrsResourceManager,
                        // and the numeric file type is taken from the file name rather than from
                        // the suffix field.
                        if (lanReferenceCommonInfoBean.getNetworkType() == BaseNetWorkInfoBean.NetworkType.INSIDE_LOCAL_RESOURCES
                                || fileType == FileType.localBesideResource) {
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat();
                            simpleDateFormat.applyPattern("yyyy-MM-DD-HH");
                            String gid = "/outer/" + lanReferenceCommonInfoBean.getAddress();
                            gid = IgrsResourceManager.getInstance().getUrlBySharePath(gid);

                            Map<String, String> map = new HashMap<String, String>();
                            map.put("fileType", String.valueOf(IgrsTypeHelper.getFileTypeByName(lanReferenceCommonInfoBean.getAddress()).getTypeValue()));
                            map.put("gid", gid);
                            map.put("title", lanReferenceCommonInfoBean.getTitle());
                            map.put("offset", lanReferenceCommonInfoBean.getOffset());
                            result = localLanNetwork.recommendShareFileWithMap(lanReferenceCommonInfoBean.getTo(), map);
                        } else {
                            // Other resources go out unchanged: the address itself is the gid, and
                            // fileType carries the enum name instead of a numeric value.
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("fileType", String.valueOf(fileType.name()));
                            map.put("gid", lanReferenceCommonInfoBean.getAddress());
                            map.put("title", lanReferenceCommonInfoBean.getTitle());
                            map.put("offset", lanReferenceCommonInfoBean.getOffset());
                            result = localLanNetwork.recommendShareFileWithMap(lanReferenceCommonInfoBean.getTo(), map);
                        }
                        // Whatever recommendShareFileWithMap returns is handed to the caller as
                        // arg1; a RemoteException from a dead client is only logged.
                        Message message = new Message();
                        message.arg1 = result;
                        if (messenger != null) {
                            try {
                                messenger.send(message);
                            } catch (RemoteException ex) {
                                ex.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
            return success;
        }

        /**
         * 发送控制命令给对方设备
         */
        @Override
        public int sendLanCmdMessage(final LanReferenceCmdInfoBean lanReferenceCmdInfoBean, final Messenger messenger) throws RemoteException {
            // Same acceptance rule as sendLanCommonMessage: 2001 for null input, otherwise 2000,
            // whether or not a command was queued.
            int success = 2000;
            if (lanReferenceCmdInfoBean == null || messenger == null) {
                success = 2001;
                return success;
            }
            if (lanServiceRunning) {
                taskEngine.submit(new Runnable() {
                    @Override
                    public void run() {
                        int result = 0;
                        // The six command fields pass through unchanged, and the code returned by
                        // sendTvCommand becomes arg1 of the reply.
                        result = localLanNetwork.sendTvCommand(lanReferenceCmdInfoBean.getTo()
                                , lanReferenceCmdInfoBean.getCmdClass()
                                , lanReferenceCmdInfoBean.getCmdType()
                                , lanReferenceCmdInfoBean.getCmdParam()
                                , lanReferenceCmdInfoBean.getCmdCtrl()
                                , lanReferenceCmdInfoBean.getCmdValue());
                        Message message = new Message();
                        message.arg1 = result;
                        if (messenger != null) {
                            try {
                                messenger.send(message);
                            } catch (RemoteException ex) {
                                ex.printStackTrace();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                });
            }
            return success;
        }

        /***
         * 注册获取完整的好友列表的回调
         */
        @Override
        public void registerIFetchLanFriendsListCallback(IFetchLanFriendsListCallback cb, String applicationID) throws RemoteException {
            // 此处注册回调
            if (cb != null) {
                // Null callbacks are ignored; a registered callback receives the current friends
                // list each time notifyStatusChanged() runs.
                fetchFriendsListCallbacks.register(cb);
            }
        }

        @Override
        public void unregisterIFetchLanFriendsListCallback(IFetchLanFriendsListCallback cb, String applicationID) throws RemoteException {
            if (cb != null) {
                // Null callbacks are ignored here, as they are at registration.
                fetchFriendsListCallbacks.unregister(cb);
            }
        }

        @Override
        public IgrsLanInfo getLocalLanInfo() throws RemoteException {
            // 这里获取该对象的内容
            IgrsLanInfo lanInfo = null;
            // While the service runs, the live description comes from IgrsLan. Otherwise a
            // description is rebuilt from the stored settings, so clients still see a name and a
            // device type.
            if (localLanNetwork != null && lanServiceRunning) {
                lanInfo = localLanNetwork.getLocalLanInfo();
            } else {
                SharedPreferences mPreferences = xmppRemoteService.getSharedPreferences("setting_infos",
                        Activity.MODE_PRIVATE);
                // An empty stored serviceName is replaced with the build name and written back;
                // start() takes the same step before initialising IgrsLan. The deviceType default
                // of 7 applies when none has been stored.
                if (mPreferences.getString("serviceName", "") != null && "".equalsIgnoreCase(mPreferences.getString("serviceName", ""))) {
                    Editor edit = mPreferences.edit();
                    edit.putString("serviceName", CommonModelUtil.getBuildName());
                    edit.commit();
                }
                DeviceType deviceType = DeviceType.getTypeByValue(mPreferences.getInt("deviceType", 7));
                lanInfo = new IgrsLanInfo();
                lanInfo.setDeviceType(deviceType);
                lanInfo.setServiceName(mPreferences.getString("serviceName", CommonModelUtil.getBuildName()));
                // Service name and nick name both come from the stored serviceName.
                lanInfo.setNickName(mPreferences.getString("serviceName", CommonModelUtil.getBuildName()));
            }

            return lanInfo;
        }

        @Override
        public List<ResourceInfo> getLocalResourceList(int start, int pageNumber, int fileSuffixType) throws RemoteException {
            // Paging is done by IgrsLan: the integer suffix type is mapped to a FileType and
            // passed with start, pageNumber and a null fourth argument.
            List<ResourceInfo> resourceInfos = localLanNetwork.getResourceListByPages(FileType.getFileTypeByValue(fileSuffixType), start, pageNumber, null);
            return resourceInfos;
        }

        @Override
        public void requestMultimediaResourceList(final String deviceLanServiceName,
                                                  final IFetchMultimediaResourceCallback callBack, final Map condition)
                throws RemoteException {
            // Adapter that forwards each batch of resources from the remote device to the client
            // callback. Exceptions thrown by the client side are logged and dropped, so the
            // listener keeps working.
            IgrsLanResourceListener lanResourceListener = new IgrsLanResourceListener() {
                @Override
                public void processResource(List<ResourceInfo> fileBeans) {
                    try {
                        callBack.processMultimediaResource(fileBeans);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            // The call returns at once; results reach the client whenever IgrsLan invokes the
            // listener.
            localLanNetwork.getResourceList(deviceLanServiceName, condition, lanResourceListener);
        }

        @Override
        public void sendLanDevicePlayerMessage(final CommonInfoRecommendBean commonInfoRecommendBean, final Messenger messenger) throws RemoteException {

            // The target device is getTo() unless that is null or empty, in which case
            // getReceiveDeviceId() is used; for example, to="" with receiveDeviceId "tv1" yields
            // "tv1".
            String tem = commonInfoRecommendBean.getTo() == null ? commonInfoRecommendBean.getReceiveDeviceId() : commonInfoRecommendBean.getTo().equalsIgnoreCase("") ?
                    commonInfoRecommendBean.getReceiveDeviceId() : commonInfoRecommendBean.getTo(); //对方设备
            final String to = tem;
            final ResourceMultiMediaPacketExtension resourceMultiMediaPacketExtension = new ResourceMultiMediaPacketExtension();
            resourceMultiMediaPacketExtension.setCid(commonInfoRecommendBean.getCid());
            resourceMultiMediaPacketExtension.setGid(commonInfoRecommendBean.getGid());
            resourceMultiMediaPacketExtension.setImgurl(commonInfoRecommendBean.getImgurl());
            // The timestamp is sent as the offset string, and the play type as its numeric type
            // value.
            resourceMultiMediaPacketExtension.setOffset(String.valueOf(commonInfoRecommendBean.getTimestamp()));
            resourceMultiMediaPacketExtension.setTitle(commonInfoRecommendBean.getTitle());
            resourceMultiMediaPacketExtension.setType(String.valueOf(commonInfoRecommendBean.getPlayType().getTypeValue()));
            resourceMultiMediaPacketExtension.setFilesize(commonInfoRecommendBean.getFilesize());
            resourceMultiMediaPacketExtension.setPlayNow(commonInfoRecommendBean.getPlayNow());
            //查看类型，
            if (FileType.localBesideResource == resourceMultiMediaPacketExtension.getFileType()) {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat();
                simpleDateFormat.applyPattern("yyyy-MM-DD-HH");
                // When the extension reports a local file, the gid is rewritten into the shared
                // HTTP URL of /outer/ plus the gid, and the type is recomputed from the file name,
                // as in sendLanCommonMessage.
                String gid = "/outer/" + commonInfoRecommendBean.getGid();

                resourceMultiMediaPacketExtension.setType(String.valueOf(IgrsTypeHelper.getFileTypeByName(commonInfoRecommendBean.getGid()).getTypeValue()));
                gid = IgrsResourceManager.getInstance().getUrlBySharePath(gid);
                resourceMultiMediaPacketExtension.setGid(gid);
            }
            // The extension is prepared even when the service is not running, but it is only sent
            // when it is. This method returns nothing, so the Messenger reply is the only result.
            if (lanServiceRunning) {
                taskEngine.submit(new Runnable() {
                    int result = 0;

                    @Override
                    public void run() {
                        // No packet ID is given and isReplay is false, so this is a fresh push
                        // rather than an answer.
                        result = localLanNetwork.sendMultimediaResourceToLanDevices(to, null, resourceMultiMediaPacketExtension, false);
                        Message message = new Message();
                        message.arg1 = result;
                        if (messenger != null) {
                            try {
                                messenger.send(message);
                            } catch (RemoteException ex) {
                                ex.printStackTrace();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                });
            }
        }
    };

    /**
     * 终端设备点播的回调
     */
    private DevicesInfoCallback devicesInfoCallback = new DevicesInfoCallback() {
        // Re-wraps an extension as a RESULT IQ carrying the sender and packet ID, so it enters the
        // remote service's packet reader like a received reply. closingLanNotfy() and
        // endWithProgrammDisplay() pass an empty from and packetID.
        @Override
        public void packetExtcallback(final String from, final String packetID, TopCommonPacketExtension packetExtension) {
            IQImpl resouceInfo = new IQImpl(packetExtension.getElementName(), packetExtension.getNamespace(), packetExtension.payloadToXML());
            resouceInfo.setFrom(from);
            resouceInfo.setPacketID(packetID);
            resouceInfo.setType(Type.RESULT);
            xmppRemoteService.getReaderThreadWork().processPacket(resouceInfo);
        }

        @Override
        public void packetIQcallback(final IQImpl iQ) {
            // Already-built IQs, such as share-directory changes and sharing addresses, go
            // straight to the reader.
            xmppRemoteService.getReaderThreadWork().processPacket(iQ);
        }

        @Override
        public void pakcetBeanBack(IgrsBaseBean igrsBaseBean) {
            // Beans supply their own child element, namespace and id for the IQ, so connect-host
            // device lists reach the reader the same way as extensions.
            IQImpl resouceInfo = new IQImpl(igrsBaseBean.getChildElement(), igrsBaseBean.getNamespace(), igrsBaseBean.payloadToXML());
            resouceInfo.setFrom(igrsBaseBean.getFrom());
            resouceInfo.setPacketID(igrsBaseBean.getId());
            resouceInfo.setType(Type.RESULT);
            xmppRemoteService.getReaderThreadWork().processPacket(resouceInfo);
        }
    };

    /**
     * 初始化
     */
    public IgrsBaseLanService(String propertyName) {
            // Only stores the property name; nothing else works until initialize() supplies the
            // remote service.
            super(propertyName);
        }

    /**
     * 局域网初始化
     */
    private boolean init() {
        // Returns whether Wi-Fi is enabled and connected, and as a side effect refreshes
        // ipV4Address from the Wi-Fi connection. When Wi-Fi is off the previous address is kept,
        // and a failed conversion leaves it null.
        WifiManager mwifiManager = (WifiManager) xmppRemoteService.getSystemService(Context.WIFI_SERVICE);
        if (mwifiManager != null && mwifiManager.isWifiEnabled()) {
            WifiInfo wifiInfo = mwifiManager.getConnectionInfo();
            int ip = wifiInfo.getIpAddress();
            try {
                ipV4Address = java.net.InetAddress.getByAddress(getLocaAdressByWifi(ip));
            } catch (UnknownHostException ex) {
                ex.printStackTrace();
                ipV4Address = null;
            } catch (Exception ex) {
                ex.printStackTrace();
                ipV4Address = null;
            }
        }
        // This result comes from CommonModelUtil regardless of whether an address was found, so
        // start() still checks ipV4Address separately.
        return CommonModelUtil.isWifiEnableAndConnected(xmppRemoteService);
    }

    /***
     * 通知注册了回调的自身
     */
    private void notifyStatusChanged() {
        // Runs on taskEngine, so callers such as stop() and presence events do not wait on remote
        // clients.
        taskEngine.submit(new Runnable() {
            @Override
            public void run() {
                // beginBroadcast() must be paired with finishBroadcast(), which the finally block
                // guarantees even when a callback throws something other than RemoteException.
                // Items are walked from the last index down to 0, and each one gets a fresh
                // getFriendsList() from IgrsLan.
                int friendsListCount = fetchFriendsListCallbacks.beginBroadcast();
                try {
                    while (friendsListCount > 0) {
                        friendsListCount--;
                        try {
                            final IFetchLanFriendsListCallback cb = fetchFriendsListCallbacks
                                    .getBroadcastItem(friendsListCount);
                            cb.processFriendsUpdate(localLanNetwork.getFriendsList());
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                } finally {
                    fetchFriendsListCallbacks.finishBroadcast();
                }
            }
        });
    }

    @Override
    public boolean isRunning() {
        // Reports only the flag; a start still in progress counts as not running (see
        // isExecuting()).
        return lanServiceRunning;
    }

    /**
     * 检查共享目录状态，必要时重新获取组播锁并重启文件服务
     */
    public void checkSharingDirStatus(String oldSharingSelect) {
            // Acquires the multicast lock again if it was released while the service still runs.
            if (lanServiceRunning && multiCastLock != null && multiCastLock.isHeld() == false) {
                multiCastLock.acquire();
            }
            // Restarts the HTTP file server only if it is down and sharing is not revoked. After
            // revokeSharingDirectoryStatus() the server therefore stays stopped; after
            // startProxySharingDirectory() it comes back with the new root.
            if (lanServiceRunning && !isrevokeSharingDirectory.get() && httpFileResourceServer != null
                    && !httpFileResourceServer.isCheckRunning()) {
                httpFileResourceServer.reStart();
            }
        }

    /***
     * 获取本地共享目录
     * @return
     */
    public String getProxyLocalSharingDirectory() {
        // Fetched lazily in case initialize() found no server.
        if (httpFileResourceServer == null)
            httpFileResourceServer = xmppRemoteService.getHttpFileResourceServer();
        return httpFileResourceServer.getSharingRoot();
    }

    /**
     * 主动开启共享目录。
     */
    @Override
    public int startProxySharingDirectory() {
        // The directory to share is the stored shareDirectory setting, or empty if none is stored.
        SharedPreferences mPreferences = xmppRemoteService.getSharedPreferences("setting_infos",
                xmppRemoteService.MODE_PRIVATE);
        String sharedValue = mPreferences.getString("shareDirectory", "");
        // Clearing the revoke flag lets checkSharingDirStatus() restart the server later.
        isrevokeSharingDirectory.compareAndSet(true, false);  //修改公开共享标志
        CurrentShareDirChangeBean currentShareDirChangeBean = new CurrentShareDirChangeBean();
        currentShareDirChangeBean.setCurrentDir(sharedValue);
        currentShareDirChangeBean.setShareSetting(CurrentShareDirChangeBean.ShareSetting.SHARING);
        if (null == httpFileResourceServer) {
            httpFileResourceServer = xmppRemoteService.getHttpFileResourceServer();
        }
        // The new root is set and the server is stopped, not restarted, here; the restart happens
        // through checkSharingDirStatus() or the next start().
        httpFileResourceServer.setSharingRoot(sharedValue);
        httpFileResourceServer.stop();

        // Publishes the change as a RESULT IQ carrying the shared directory and SHARING; the
        // method always returns 2000.
        IQImpl resouceInfo = new IQImpl(currentShareDirChangeBean.getChildElement(),
                currentShareDirChangeBean.getNamespace(), currentShareDirChangeBean.payloadToXML());
        resouceInfo.setType(Type.RESULT);
        devicesInfoCallback.packetIQcallback(resouceInfo);
        return 2000;
    }

    /***
     * 主动取消共享目录。
     */
    public int revokeSharingDirectoryStatus() {
        // Setting the flag keeps checkSharingDirStatus() from restarting the server.
        isrevokeSharingDirectory.compareAndSet(false, true);  //修改公开共享标志
        if (null == httpFileResourceServer) {
            httpFileResourceServer = xmppRemoteService.getHttpFileResourceServer();
        }
        // The root is emptied and the server stopped; with the flag set, the server stays down
        // until sharing is started again or start() runs.
        httpFileResourceServer.setSharingRoot("");
        httpFileResourceServer.stop();

        // Unlike the SHARING notice, the REVOKING notice carries no directory; this method also
        // always returns 2000.
        CurrentShareDirChangeBean currentShareDirChangeBean = new CurrentShareDirChangeBean();
        currentShareDirChangeBean.setShareSetting(CurrentShareDirChangeBean.ShareSetting.REVOKING);
        IQImpl resouceInfo = new IQImpl(currentShareDirChangeBean.getChildElement(),
                currentShareDirChangeBean.getNamespace(), currentShareDirChangeBean.payloadToXML());
        resouceInfo.setType(Type.RESULT);
        devicesInfoCallback.packetIQcallback(resouceInfo);
        return 2000;
    }

    /**
     * 根据ip获取其中一个byte数组
     * @param ipAddress
     * @return
     */
    private byte[] getLocaAdressByWifi(int ipAddress) {
        // Splits the int from WifiInfo into the four address bytes, lowest byte first. For
        // example, 0x0A01A8C0 gives C0, A8, 01, 0A, which InetAddress reads as 192.168.1.10.
        byte[] adds;
        adds = new byte[]{(byte) (ipAddress & 0xFF), (byte) ((ipAddress >> 8) & 0xFF),
                (byte) ((ipAddress >> 16) & 0xFF), (byte) ((ipAddress >> 24) & 0xFF)};
        return adds;
    }

    /**
     * 以消息的方式发送数据包，不需要任何反馈。
     *
     * @param to
     * @param packetID
     * @param packetExtension
     * @param isReplay
     */
    public void sendExtPacketForMessage(String to, String packetID, TopCommonPacketExtension packetExtension, boolean isReplay) {
        // Does nothing when the service is not running, and the send result is dropped.
        if (localLanNetwork != null && lanServiceRunning) {
            localLanNetwork.sendMultimediaResourceToLanDevices(to, packetID, packetExtension, isReplay);
        }
    }

    /**
     * 发送消息并等待回复，无回复或出错时以replyNamespaces回调
     *
     * @param to
     * @param packetID
     * @param packetExtension
     * @param timerOut
     */
    public void sendExtPacketForWait(final String to, String packetID, final TopCommonPacketExtension packetExtension,
                                     final String replyNamespaces, long timerOut) {
        // Blocks the calling thread for up to timerOut while waiting for the reply; returns
        // without any callback if the service is not running.
        if (localLanNetwork == null || lanServiceRunning == false) {
            return;
        }
        org.jivesoftware.smack.packet.Message message = new org.jivesoftware.smack.packet.Message();
        message.setTo(to);
        // A null or empty packetID leaves the message's own ID in place.
        if (packetID != null && !"".equals(packetID)) {
            message.setPacketID(packetID);
        }
        message.setType(org.jivesoftware.smack.packet.Message.Type.normal);
        message.addExtension(packetExtension);
        try {
            // A null result means no reply arrived within timerOut. In that case, as on an
            // XMPPException, the outgoing extension is renamed to replyNamespaces and handed back
            // as a RESULT from the target, so a listener on that namespace still gets an answer. A
            // non-null reply is not forwarded from here.
            Packet resoultPacket = localLanNetwork.sendMessageWaitForTimer(message, timerOut);
            if(resoultPacket == null) {
                packetExtension.setNamespace(replyNamespaces);
                devicesInfoCallback.packetExtcallback(to, packetID, packetExtension);
            }
        } catch (XMPPException e) {
            e.printStackTrace();
            packetExtension.setNamespace(replyNamespaces);
            devicesInfoCallback.packetExtcallback(to, packetID, packetExtension);
        }
    }

    /**
     * 发送IQ包并等待回复，出错时返回null
     * @param iqImpl
     * @param timerOut
     * @return
     */
    public IQ sendPacketForWait(IQImpl iqImpl, final long timerOut) {
        // Returns null both when the service is not running and on an XMPPException; otherwise the
        // reply is cast to IQ.
        if (localLanNetwork == null || lanServiceRunning == false) {
            return null;
        }

        try {
            return (IQ)localLanNetwork.sendPacketWaitForTimer(iqImpl, timerOut);
        } catch (XMPPException e) {
            e.printStackTrace();
            return null;
        }
    }
    /**
     * 发送Jmdns保活包
     *
     * @param packetType
     */
    public void sendJmdnsKeepLivePacket(String packetType) {
        // Sends an empty property map through IgrsLan, and only while the service is running.
        if (localLanNetwork != null && lanServiceRunning) {
            Map<String, String> map = new HashMap<String, String>();
            localLanNetwork.sendKeepLivePacket(map);
        }
    }

    /**
     * 重新命名
     *
     * @param serviceName
     */
    public void renameResolution(String serviceName) {
        SharedPreferences mPreferences = xmppRemoteService.getSharedPreferences("setting_infos",
                Activity.MODE_PRIVATE);
        // The name is stored even when the service is stopped, so the next start() announces it; a
        // running IgrsLan is renamed at once.
        Editor edit = mPreferences.edit();
        edit.putString("serviceName", serviceName);
        edit.commit();
        if (localLanNetwork != null && lanServiceRunning)
            localLanNetwork.renameResolution(serviceName);
    }

    @Override
    public void getLocalSharingAddress(ResouceLocalAddressUrlBean resouceLocalAddressUrlBean) {
        // Uses the same /outer/ path resolution as local recommendations; the result is written
        // into the bean and returned to the requester as a RESULT IQ.
        String gid = "/outer/" + resouceLocalAddressUrlBean.getAbsolutePath();
        gid = IgrsResourceManager.getInstance().getUrlBySharePath(gid);
        resouceLocalAddressUrlBean.setAcessAddress(gid);
        IQImpl resouceLocalAddressUrlInfo = new IQImpl(resouceLocalAddressUrlBean.getChildElement(),
                resouceLocalAddressUrlBean.getNamespace(), resouceLocalAddressUrlBean.payloadToXML());
        resouceLocalAddressUrlInfo.setType(Type.RESULT);
        devicesInfoCallback.packetIQcallback(resouceLocalAddressUrlInfo);
    }

    @Override
    public boolean isExecuting() {
        // True while start() is between the controller check and the final load-result notice.
        return wathServiceIsRunnig.get();
    }

    @Override
    public void initialize(ProviderRemoteService server) {
        // Must run before start() and the binder calls: it stores the remote service, obtains the
        // IgrsLan instance from its factory and gives it the service as context.
        xmppRemoteService = server;
        localLanNetwork = IgrsLanFactory.getInstance();
        localLanNetwork.setContext(server);
        httpFileResourceServer = xmppRemoteService.getHttpFileResourceServer();
    }

    /**
     * 同步启动局域网服务
     */
    @Override
    public synchronized void start() {
        // Unless the controller reports that its starting conditions are met, nothing happens, not
        // even a load-result notice. When they are met, the controller is asked to keep the Wi-Fi
        // lock.
        if (xmppRemoteService.getControlVarriableManger().isBeginingSatisfied()) {
            xmppRemoteService.getControlVarriableManger().keepOrReleaseWifiLock(true);
            // Marks startup as in progress. Each exit path below ends with
            // endWithProgrammDisplay() or an explicit reset, which clears the mark.
            wathServiceIsRunnig.compareAndSet(false, true);
            isLanWorkDone = init();
            // Startup continues only with Wi-Fi connected and the service not yet running;
            // otherwise the final else reports the state.
            if (isLanWorkDone && lanServiceRunning == false) {
                // Without an address from Wi-Fi, IgrsUtil is tried; if that also fails, startup
                // ends with reason 0 and lanServiceRunning still false.
                if (ipV4Address == null) {
                    ipV4Address = IgrsUtil.getInetAddress();
                    if (ipV4Address == null) {
                        wathServiceIsRunnig.compareAndSet(true, false);
                        endWithProgrammDisplay(0);
                        return;
                    }
                }
                if (isLanWorkDone) {
                    // A new multicast lock, with reference counting off, is created whenever Wi-Fi
                    // is enabled; it is held until stop() releases it.
                    WifiManager mwifiManager = (WifiManager) xmppRemoteService.getSystemService(Context.WIFI_SERVICE);
                    if (mwifiManager != null && mwifiManager.isWifiEnabled()) {
                        multiCastLock = mwifiManager.createMulticastLock(TAG);
                        multiCastLock.setReferenceCounted(false);
                    }
                }
                if (multiCastLock != null && multiCastLock.isHeld() == false) {//获取组播锁
                    multiCastLock.acquire();
                }
                if (httpFileResourceServer != null) {
                    if (!httpFileResourceServer.isCheckRunning()) {
                        httpFileResourceServer.reStart();
                        // ipV4Address is non-null here, because the fallback above returns
                        // otherwise.
                        IgrsResourceManager.getInstance().ipAddress = ipV4Address.getHostAddress();
                    } else {
                        if (ipV4Address != null && !ipV4Address.getHostAddress().equals(IgrsResourceManager.getInstance().ipAddress)) {//重新配置ipV4Address
                            IgrsResourceManager.getInstance().ipAddress = ipV4Address.getHostAddress();
                            httpFileResourceServer.reStart();
                        }
                    }
                }
                // Checked again in case IgrsLan is absent; that case only sends the load-result
                // notice.
                if (lanServiceRunning == false && localLanNetwork != null) {
                    // A new run starts with sharing allowed again.
                    isrevokeSharingDirectory.compareAndSet(true, false);  //修改公开共享标志
                    SharedPreferences mPreferences = xmppRemoteService.getSharedPreferences("setting_infos",
                            Activity.MODE_PRIVATE);
                    // Ensures a non-empty service name before IgrsLan is initialised, defaulting
                    // to the build name; the build name is also passed as a separate argument.
                    if (mPreferences.getString("serviceName", "") != null && "".equalsIgnoreCase(mPreferences.getString("serviceName", ""))) {
                        Editor edit = mPreferences.edit();
                        edit.putString("serviceName", CommonModelUtil.getBuildName());
                        edit.commit();
                    }
                    // The stored device type, or 7 if none is stored, is mapped to a DeviceType.
                    DeviceType deviceType = DeviceType.getTypeByValue(mPreferences.getInt("deviceType", 7));
                    try {
                        localLanNetwork.init(mPreferences.getString("serviceName", CommonModelUtil.getBuildName())
                                , CommonModelUtil.getBuildName(), deviceType, ipV4Address);
                    } catch (BootsException e) {
                        // If IgrsLan cannot be initialised, stop() releases the lock and destroys
                        // the file server taken above, and the load result reports that the
                        // service is not running.
                        Log.e(TAG, e.getMessage());
                        e.printStackTrace();
                        stop();
                        endWithProgrammDisplay(0);
                        return;
                    }

                    // Called by IgrsLan once its start finishes, and runs under the service lock.
                    // Any code other than 2000 stops everything. A code of 2000 while startup is
                    // still marked in progress sets lanServiceRunning. A code of 2000 after stop()
                    // cleared that mark stops IgrsLan again, so a cancelled start leaves it
                    // stopped.
                    AsynchronousResultListener asynchronousResultListener = new AsynchronousResultListener() {
                        @Override
                        public void back(int resultCode) {
                            synchronized (IgrsBaseLanService.this) {
                                if (2000 != resultCode) {
                                    IgrsBaseLanService.this.stop();
                                    lanServiceRunning = false;
                                } else if (!wathServiceIsRunnig.get()) {
                                    localLanNetwork.stop();
                                } else {
                                    lanServiceRunning = true;
                                }
                            }
                            // Sent outside the lock; it reports the resulting state and clears the
                            // in-progress mark.
                            endWithProgrammDisplay(0);
                        }
                    };

                    /**
                     * 同步局域网的设备上线、下线监听器回调。
                     */
                    LLPresenceListener lPresenceListener = new LLPresenceListener() {
                        // A new peer triggers a friends-list broadcast to registered clients.
                        public void presenceNew(LLPresence presence) {
                            //同步对方设备上线的信息
                            notifyStatusChanged();
                        }

                        public void presenceRemove(LLPresence presence, boolean replaceValue) {
                            // Removals are broadcast only when replaceValue is true.
                            if (replaceValue) {
                                notifyStatusChanged();
                            }
                        }

                        //局域网段时通知主机当前设备的数量
                        public void notifyCurrentHostDevice(final List<String> deviceList, final boolean isAddOrRemove, final String prviousServiceName) {
                            // On taskEngine, the device list is copied into a new bean along with
                            // the add/remove flag and the previous service name, then handed to
                            // the reader as a connect-host update.
                            taskEngine.submit(new Runnable() {
                                @Override
                                public void run() {
                                    ConnectHostDevicesBean connectHostDevicesBean = new ConnectHostDevicesBean();
                                    connectHostDevicesBean.deviceList.addAll(deviceList);
                                    connectHostDevicesBean.isAddOrRemove = isAddOrRemove;
                                    connectHostDevicesBean.prviousServiceName = prviousServiceName;
                                    devicesInfoCallback.pakcetBeanBack(connectHostDevicesBean);
                                }
                            });
                        }
                    };

                    IgrsLanRecommendListener igrsLanRecommendListener = new IgrsLanRecommendListener() {
                        //当有设备发送推荐给本设备时。比如点播一个url。
                        @Override
                        public void receiveWanRecommend(String from, IQ commonBusiness) {
                            // Incoming recommendations go to the remote service's
                            // RespondBusinessManager: IQ-based ones to respondPacketMultiMedia,
                            // LAN extension ones to respondPacketLanMultiMedia.
                            RespondBusinessManager respondBusinessManager = xmppRemoteService.getRespondBusinessManager();
                            respondBusinessManager.respondPacketMultiMedia(commonBusiness);
                        }

                        /**
                         * 当有设备发送推荐给本设备时。比如点播一个文件
                         */
                        @Override
                        public void receiveLanRecommend(String from, ResourceMultiMediaPacketExtension resourceMultiMediaPacketExtension) {
                            RespondBusinessManager respondBusinessManager = xmppRemoteService.getRespondBusinessManager();
                            respondBusinessManager.respondPacketLanMultiMedia(resourceMultiMediaPacketExtension);
                        }

                    };

                    IgrsLanTvCommandListener igrsLanTvCommandListener = new IgrsLanTvCommandListener() {
                        //当有设备发送指令请求，通知实际设备进行操作时
                        @Override
                        public void remoteControl(String from, String pkid, String type, String page, String cmd, String btnId) {
                            //不需要使用这一个函数
                        }

                        /**
                         * 当有设备反馈用户的响应信息
                         */
                        @Override
                        public void replyForAnswer(String from, String packetId, TopCommonPacketExtension topCommonPacketExtension) {
                            // Replies from peers go back into the reader unchanged.
                            if (devicesInfoCallback != null) {
                                devicesInfoCallback.packetExtcallback(from, packetId, topCommonPacketExtension);
                            }
                        }

                        /**
                         * 当有设备发送点播请求时
                         */
                        @Override
                        public void receiveTerminalControl(String from, String packetID, TvCommandPacketExtension tvCommandPacketExtension) {
                            // A command of type track, in any letter case, is treated as a cast
                            // result: its namespace is set to the control_resp one and it is
                            // handed to the reader as a reply. Every other command is answered
                            // through RespondBusinessManager.
                            if ("track".equalsIgnoreCase(tvCommandPacketExtension.getCmdType())) {
                                //投播结果
                                if(devicesInfoCallback != null) {
                                    tvCommandPacketExtension.setNamespace("http://www.igrs.org/av/control_resp");
                                    devicesInfoCallback.packetExtcallback(from, packetID, tvCommandPacketExtension);
                                }
                            } else {
                                RespondBusinessManager respondBusinessManager = xmppRemoteService.getRespondBusinessManager();
                                respondBusinessManager.respondPacketCommand(from, packetID,tvCommandPacketExtension);
                            }
                        }

                        //当App有响应时
                        @Override
                        public void receiveTerminalAppControl(String from, String packetID,TopCommonPacketExtension topCommonPacketExtension) {
                            //主要是业务处理
                            if (devicesInfoCallback != null) {
                                // App-level responses are forwarded to the reader in the same way
                                // as replies.
                                devicesInfoCallback.packetExtcallback(from, packetID, topCommonPacketExtension);
                            }
                        }
                    };

                    // Listeners and extension parsers are all registered before IgrsLan is
                    // started.
                    localLanNetwork.addPresenceListener(lPresenceListener);
                    localLanNetwork.addRecommendListener(igrsLanRecommendListener);
                    localLanNetwork.addTvCommandListener(igrsLanTvCommandListener);
                    registerLanProviders();
                    // Returns without waiting; the outcome arrives in asynchronousResultListener.
                    localLanNetwork.start(asynchronousResultListener);
                } else {//已经在运行或者局域网对象为空
                    // Reached only when IgrsLan is absent, since the outer branch already requires
                    // the service not to be running; the in-progress mark is cleared inside
                    // endWithProgrammDisplay().
                    endWithProgrammDisplay(0);
                }
            } else {//WiFi不可用或服务已在运行
                // Reached when Wi-Fi is not connected or the service already runs; the notice then
                // reports the current running state.
                wathServiceIsRunnig.compareAndSet(true, false);
                endWithProgrammDisplay(0);
            }
        }
    }

    /**
     * The LAN payloads IgrsLanImpl hands on as TopCommonPacketExtension, one parser per namespace.
     */
    private void registerLanProviders() {
        // Registrations go into Smack's process-wide ProviderManager, so they apply to every
        // connection in the process.
        ProviderManager pm = ProviderManager.getInstance();
        pm.addExtensionProvider("query", "http://www.igrs.org/av/playto", new MultiMeadiExtensionProvider());
        pm.addExtensionProvider("query", "http://www.igrs.org/av/control", new CommandExtensionProvider());
        pm.addExtensionProvider("query", "http://www.igrs.org/av/browse", new ResourceQuestExtProvider());
        pm.addExtensionProvider("query", "http://www.igrs.org/av/resources", new ResourceReplyExtProvider());
        pm.addExtensionProvider("query", "http://www.igrs.org/ac/command/response", new AcCommandExtensionProvider());
        pm.addExtensionProvider("query", "http://www.igrs.org/ac/command/ack", new AcCommandACKProvider());
        pm.addExtensionProvider("query", "http://www.igrs.org/lan_notify_offline",
                new ExtensionImplProvider("http://www.igrs.org/lan_notify_offline", "query"));
    }

    /**
     * 停止局域网服务
     */
    @Override
    public synchronized void stop() {
        // The order matters. The revoke flag stops checkSharingDirStatus() from reviving the file
        // server, and clearing the in-progress mark makes a still-pending start result stop
        // IgrsLan instead of marking it running.
        isrevokeSharingDirectory.compareAndSet(false, true);
        // The address is cleared so that the next start() resolves it again.
        ipV4Address = null;
        wathServiceIsRunnig.compareAndSet(true, false);
        // Only a held lock is released and dropped.
        if (multiCastLock != null && multiCastLock.isHeld()) {
            multiCastLock.release();
            multiCastLock = null;
        }

        // IgrsLan is stopped here only if it had fully started; a start that is still pending is
        // stopped by its own result callback.
        if (localLanNetwork != null && lanServiceRunning) {
            lanServiceRunning = false;
            localLanNetwork.stop();
        }
        // The reader is told the service is closing, the file server is destroyed, and clients get
        // a final friends-list broadcast.
        closingLanNotfy();
        if (httpFileResourceServer != null) {
            httpFileResourceServer.destroy();
        }
        notifyStatusChanged();
    }

    /**
     * 通知局域网服务正在关闭
     */
    public void closingLanNotfy() {
        if (devicesInfoCallback != null) {
            final CloseLanServiceBean closeLanServiceBean = new CloseLanServiceBean();
            closeLanServiceBean.setLanSerivceClosing(true);
            TopCommonPacketExtension tem = new TopCommonPacketExtension(
                    closeLanServiceBean.getChildElement(), closeLanServiceBean.getNamespace()) {
                @Override
                public String payloadToXML() {
                    return closeLanServiceBean.payloadToXML();
                }
            };
            // The bean's own payloadToXML() supplies the XML; from and packet ID are empty.
            devicesInfoCallback.packetExtcallback("", "", tem);
        }

    }

    /**
     * 销毁模块
     */
    @Override
    public void destroy() {
        // Unlike stop(), this leaves the lock and the file server as they are. Killing the
        // callback list unregisters every client and makes later registrations fail.
        if (localLanNetwork != null && lanServiceRunning) {
            lanServiceRunning = false;
            localLanNetwork.stop();
        }
        fetchFriendsListCallbacks.kill();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind gets the same stub instance.
        return mBinder;
    }

    /**
     * 通知局域网服务的加载结果
     */
    public void endWithProgrammDisplay(int reason) {
        // Reports the reason and the current running flag; callers in this file always pass 0. It
        // also clears the in-progress mark, so it ends every start() attempt that passed the
        // controller check.
        if (devicesInfoCallback != null) {
            final LanLoadingResultBean lanLoadingResultBean = new LanLoadingResultBean();
            lanLoadingResultBean.reason = reason;
            lanLoadingResultBean.setLanSerivceRunning(lanServiceRunning);
            TopCommonPacketExtension topCommonPacketExtension = new TopCommonPacketExtension(lanLoadingResultBean.getChildElement(),
                    lanLoadingResultBean.getNamespace()) {
                @Override
                public String payloadToXML() {
                    return lanLoadingResultBean.payloadToXML();
                }
            };
            devicesInfoCallback.packetExtcallback("", "", topCommonPacketExtension);
        }
        wathServiceIsRunnig.compareAndSet(true, false);
    }

    /**
     * 一种保活机制
     *
     * @return
     */
    @Override
    public boolean isCheckRunning() {
        // A stopped service reports false while the LAN door is open, as a network change leaves
        // it, so the keep-alive starts it again; one still starting, stopped by the user or never
        // opened reports true.
        return (lanServiceRunning && localLanNetwork != null) ? localLanNetwork.keepLanServiceIsRunning()
                : wathServiceIsRunnig.get() || !xmppRemoteService.getControlVarriableManger().getLanOpenCloseDoor().get();
    }

    /**
     * 刷新当前连接到主机的设备列表
     */
    public void refreshDeviceConnectingHost() {
        // Sends the full list of devices connected to this host, leaving the add/remove flag and
        // previous service name at the bean's defaults; it needs initialize() to have set IgrsLan.
        ConnectHostDevicesBean connectHostDevicesBean = new ConnectHostDevicesBean();
        List<String> listString = localLanNetwork.getConnectDevicesList();
        connectHostDevicesBean.deviceList.addAll(listString);
        devicesInfoCallback.pakcetBeanBack(connectHostDevicesBean);
    }

    /**
     * 让局域网内核主动断开指定服务的连接。
     *
     * @param realService 指定的服务
     */
    public void autoDisConnect(String realService) {
        // Ignored unless the service is running.
        if(lanServiceRunning && localLanNetwork!= null) localLanNetwork.autoDisConnect(realService);
    }
}
