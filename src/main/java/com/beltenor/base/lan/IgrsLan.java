package com.beltenor.base.lan;

import com.beltenor.base.ProviderRemoteService;
import com.beltenor.base.android.util.IgrsType;
import com.beltenor.base.android.util.ResourceInfo;
import com.beltenor.base.lan.listener.IgrsLanRecommendListener;
import com.beltenor.base.lan.listener.IgrsLanResourceListener;
import com.beltenor.base.lan.listener.IgrsLanTvCommandListener;
import com.beltenor.base.services.lantransfer.BootsException;

import java.net.InetAddress;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.LLPresenceListener;
import org.jivesoftware.smack.LLServiceStateListener;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.AsynchronousResultListener;

/**
 * LAN-side service contract, obtained through IgrsLanFactory. init is declared as able to fail
 * with BootsException, so it should succeed before start, and setContext supplies the target for
 * incoming messages.
 */
public interface IgrsLan {
	
	/**
	 * 初始化局域网服务
	 * @param userName 用户名
	 * @param serviceName 服务名
	 * @param deviceType 设备类型
	 * @param netAddress 网络地址
	 * @throws BootsException 
	 */
	void init(String userName, String serviceName, IgrsType.DeviceType deviceType , InetAddress netAddress) throws BootsException;
	
	/**
	 * 设置一个全局的接受消息上下文，用来下发消息
	 * @param context
	 */
	void setContext(ProviderRemoteService context);
	
	/**
	 * 重置一下分辨率
	 * @param resolution 分辨率，1280x720
	 */
	void renameResolution(String resolution);
	
	/**
	 * 停止服务
	 */
	void stop();

	
	/**
	 * 启动服务
	 */
	void start(AsynchronousResultListener listener);
	
	
	/**
	 * 当前服务是否正常运行中
	 * @return true:在运行中,false：已停止
	 */
	boolean keepLanServiceIsRunning();
	
	/**
	 * @param serviceName 服务名
	 */
	void autoDisConnect(String serviceName);
	
	/**
	 * 发送消息，并且等待XMPP服务器返回结果
	 * @param msg
	 * @return
	 * @throws XMPPException
	 */
    Packet sendMessageWaitForTimer(Message msg,long timeoutMillis) throws XMPPException;

    /**
     * 发送数据包，并且等待XMPP服务器返回值
     * @param packet
     * @return
     * @throws XMPPException
     */
    Packet sendPacketWaitForTimer(Packet packet,long timeoutMillis) throws XMPPException;
	
	/**
	 * 添加一个服务状态的监听
	 * @param serviceStateListener
	 */
    void addLLServiceStateListener(LLServiceStateListener serviceStateListener);

	/**
	 * 添加一个好友存在于局域网内的监听
	 * @param presenceListener
	 */
    void addPresenceListener(LLPresenceListener presenceListener);
	
	/**
	 * 添加一个推荐监听
	 * @param recommendListener
	 */
    void addRecommendListener(IgrsLanRecommendListener recommendListener);
	
    /**
     * 添加一个电视命令的监听
     * @param tvCommandListener
     */
    void addTvCommandListener(IgrsLanTvCommandListener tvCommandListener);

	/**
	 * 获取在当前局域网内连接的设备jid
	 * @return
	 */
    List<String> getConnectDevicesList();
    
    /**
     * 获取当前连接上的APP，用来展示给用户的，告诉用户通过局域网连接上设备列表，用户自身判断是那个APP
     * @return APP的信息
     */
    List<IgrsLanInfo> getFriendsList();

	/**
	 * 推荐一个以键值对携带内容的资源
	 * @param to
	 * @param resourceMap
	 */
	int recommendShareFileWithMap(String to,Map<String,String> resourceMap);
	
	/**
	 * 推荐一个爱奇艺视频
	 * @param videoId 视频video ID
	 */
	int recommendQiYiVideo(String to,String videoId,String albumid,String filetype);
	
	/**
	 * Same as the four-argument recommendQiYiVideo but also passes offset, with the same
	 * recipient, video, album and file-type arguments plus the extra offset string.
	 */
	int recommendQiYiVideo(String to,String videoId,String albumid,String filetype,String offset);


	/**
	 * Recommends a resource described by a ResourceInfo to the recipient; the int result is as
	 * defined by the implementing class.
	 */
	int recommendShareFile(String to,ResourceInfo resourceInfo);
	
	/**
	 * 发送多媒体资源给局域网内的设备
	 * @param to 接收方
	 * @param resouceUrl 资源的访问url
	 * @param customExtension 自定义播放参数
	 * @param sendToAll 进行全局广播
	 * @return 
	 */
	int sendMultimediaResourceToLanDevices(String to, String resouceUrl,
			PacketExtension customExtension,
			boolean sendToAll);
	
	/**
	 * 发送局域网电视的命令
	 * @param to
	 * @param cmdType
	 * @param fileId
	 * @param fileUrl
	 * @param fileTitle
	 * @param sendToAll
	 * @return
	 */
	int sendTvCommand(String to,String cmdType,String fileId,String fileUrl,String fileTitle,String sendToAll);
	
	/**
	 * Sends a keep-alive packet carrying the given user information.
	 */
	void sendKeepLivePacket(Map<String,String> userInfo);
	
	/**
	 * 分类、分页获取当前局域网络的分享文件
	 * @param fileType 文件的种类
	 * @param currentPage 当前的页面
	 * @param limitPage 分页的显示大小
	 * @param serviceNameList 局域网连接上面的FULL_JID 
	 * @return 返回分享资源的列表
	 */
	List<ResourceInfo> getResourceListByPages(IgrsType.FileType fileType,int currentPage,int limitPage,List<String> serviceNameList);
	
	/**
	 * 获取局域网内指定设备的资源
	 * @param fullJid
	 * @param fileTypeMap
	 * @param listener
	 * @return
	 */
	int getResourceList(String fullJid,Map<String,String> fileTypeMap,IgrsLanResourceListener listener);

	
	/**
	 * 获取当前自身的局域网信息
	 * @return 当前自身局域网的信息
	 */
	IgrsLanInfo getLocalLanInfo();
}
