/*
 * Implements resource sharing between peers: browsing another device's shared files, pushing a
 * file to it, and fetching a file from it. The constructor registers this object with the core for
 * resource-namespace IQs and for incoming file transfers. An outgoing get first records a pending
 * download keyed by its request packet ID. When a transfer arrives, process compares the
 * transfer's description with those keys: a match is accepted to the recorded local path, and
 * anything else is offered to the registered p2p listeners. Incoming browse and download requests
 * are answered from the shared-resource manager.
 */
package com.beltenor.base.android.factory;

import com.beltenor.base.android.IgrsResource;
import com.beltenor.base.android.listener.IgrsP2pBrowseListener;
import com.beltenor.base.android.listener.IgrsP2pGetListener;
import com.beltenor.base.android.listener.IgrsP2pListener;
import com.beltenor.base.android.listener.IgrsP2pPutListener;
import com.beltenor.base.android.listener.IgrsP2pRemoveListener;
import com.beltenor.base.android.resource.P2pBrowse;
import com.beltenor.base.android.resource.P2pDownLoad;
import com.beltenor.base.android.resource.P2pProvider;
import com.beltenor.base.android.resource.P2pResourceInfo;
import com.beltenor.base.android.util.IgrsUtil;
import com.beltenor.base.android.util.ResourceInfo;
import com.beltenor.base.services.fileProviders.IgrsResourceManager;

import java.io.File;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smackx.filetransfer.FileTransferRequest;

/**
 * 资源相关接口的实现
 */
final class IgrsResourceImpl implements IgrsResource,IgrsIQListener,IgrsFileTransferListener{

	/**
	 * Listeners told about incoming file offers that match no pending download; addIgrsP2pListener
	 * keeps duplicates out, so each listener hears an offer once.
	 */
	private Vector<IgrsP2pListener> p2pListeners = new Vector<IgrsP2pListener>();
	
	/**
	 * Pending downloads keyed by the packet ID of the P2pDownLoad request sent in
	 * igrs_Resource_P2p_Get; process looks up each incoming transfer's description here.
	 */
	private Map<String,P2pResourceInfo> downLoadList_Get = new HashMap<String,P2pResourceInfo>();

	/**
	 * If the core is not yet available, nothing is registered, and this instance will receive no
	 * IQs or file transfers.
	 */
	public IgrsResourceImpl()
	{
		if(IgrsCoreImpl.getIgrs() != null){
			
			// Routes resource-namespace query IQs to processIQ, parsed by P2pProvider.
			IgrsCoreImpl.getIgrs().addIQListener(this, "query", "http://www.igrs.org/spec2.0/resource", new P2pProvider());
			
			//上传和下载都是通过这个监听实现
			IgrsCoreImpl.getIgrs().addIgrsFileTransferListener(this);
		}
	}
	
	@Override
	public void addIgrsP2pListener(IgrsP2pListener p2pListener) {
		
		if(!p2pListeners.contains(p2pListener)){
			p2pListeners.addElement(p2pListener);
		}
	}
	
	@Override
	public void removeIgrsP2pListener(IgrsP2pListener resListener) {
		
		p2pListeners.remove(resListener);
	}
	
	@Override
	public List<ResourceInfo> igrs_Resource_Local_Browse(String sharedPath) {

		return IgrsResourceManager.getInstance().getSharedFilesByMediaStore();
	}
	
	@Override
	public int igrs_Resource_Set_Share(String localPath) {
		
		return 0;
	}
	
	@Override
	public int igrs_Resource_Remove_Share() {

		return IgrsResourceManager.getInstance().removeShare();
	}
	
	@Override
	public int igrs_Resource_P2P_Remove(String deviceId, String fileName,
			IgrsP2pRemoveListener p2pRemoveListener) {
		
		return 0;
	}
	
	@Override
	public int igrs_Resource_P2P_Browse(final String igrsId, final String context,
			final String sharedPath, final IgrsP2pBrowseListener listener) {
		
		// 2004 means the core is missing and 2000 means the request was started; the file list
		// itself arrives later through the listener, not through this return value.
		int ret = 2004;
		
		if(IgrsCoreImpl.getIgrs() != null){
			
			ret = 2000;
			
			// The synchronous IQ send blocks while it waits for the reply, so it runs on its own
			// thread and the caller returns at once.
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					
					String to = IgrsUtil.getFullID(igrsId, context);
					P2pBrowse p2pBrowse = new P2pBrowse(to,sharedPath);
					
					IQ iq_receive = IgrsCoreImpl.getIgrs().send_SyncIQ_FromUser(p2pBrowse);
					
					// A reply that is not a P2pBrowse, including null, leaves the listener
					// uncalled.
					if(iq_receive instanceof P2pBrowse){//收到对方iq应答
						P2pBrowse receive_p2pBrowse = (P2pBrowse)iq_receive;
						notify_P2pBrowseListener(receive_p2pBrowse,listener);
					}
				}
			}).start();
		}
		
		return ret;
	}

	@Override
	public void igrs_Resource_P2P_Put(String igrsId, String context,
			String filePath, IgrsP2pPutListener p2pPutListener) {
		
		if(IgrsCoreImpl.getIgrs() != null){
			
			String to = IgrsUtil.getFullID(igrsId, context);
			File file = new File(filePath);
			// No packet ID is passed here, unlike the reply to a download request, which passes
			// the requester's packet ID.
			IgrsCoreImpl.getIgrs().sendFile(file, to, null, p2pPutListener);
		}
	}

	@Override
	public void igrs_Resource_P2p_Get(String igrsId, String context,
			String remotePath, String localName,
			IgrsP2pGetListener p2pGetListener) {
		
		if(IgrsCoreImpl.getIgrs() != null){
			
			String to = IgrsUtil.getFullID(igrsId, context);
			
			// The packet ID of this request becomes the key that process later matches against an
			// incoming transfer's description.
			P2pDownLoad p2pDownLoad = new P2pDownLoad(to,remotePath);
			// 先登记下载，对方推送的文件可能在发送返回前就到达
			downLoadList_Get.put(p2pDownLoad.getPacketID(), new P2pResourceInfo(igrsId,context,remotePath,localName,p2pGetListener));
			IgrsCoreImpl.getIgrs().sendPacketFromUser(p2pDownLoad);
		}
	}

	@Override
	public void processIQ(String ns, IQ iq) {
		
		IQ.Type type = iq.getType();
		
		// Only GET requests lead to work; IQs of other types, such as RESULT, pass through with no
		// action here.
		if(ns.equals("http://www.igrs.org/spec2.0/resource")){
			if(iq instanceof P2pBrowse){//文件浏览iq
				
				P2pBrowse p2pBrowse = (P2pBrowse)iq;
				if(type.equals(IQ.Type.GET)){//请求
					
					//调用浏览API
					notify_P2p_Browse_Request(p2pBrowse);
					
				}else if(type.equals(IQ.Type.ERROR)){//错误应答
					
				}
			}else if(iq instanceof P2pDownLoad){
				
				P2pDownLoad p2pDownLoad = (P2pDownLoad)iq;
				if(type.equals(IQ.Type.GET)){//下载请求
					
					//通知有文件要下载
					notify_P2p_DownLoad_Request(p2pDownLoad);
					
				}else if(type.equals(IQ.Type.ERROR)){//下载错误应答
					
				}
			}
		}
	}
	
	/**
	 * 收到文件浏览请求
	 */
	private void notify_P2p_Browse_Request(P2pBrowse p2pBrowse)
	{
		String to = p2pBrowse.getFrom();
		// Reusing the request's packet ID in the reply marks it as the answer to that request.
		String id = p2pBrowse.getPacketID();
		String browsePath = p2pBrowse.getBrowsePath();
		
		List<ResourceInfo> fileList = IgrsResourceManager.getInstance().getSharedFilesByBrowsePath(browsePath);
		
		IgrsCoreImpl.getIgrs().sendPacketFromUser(new P2pBrowse(to,id,browsePath,fileList));
	}
	
	/**
	 * 收到文件浏览结果应答
	 */
	private void notify_P2pBrowseListener(P2pBrowse p2pBrowse, IgrsP2pBrowseListener listener)
	{
		IQ.Type type = p2pBrowse.getType();
		
		// Only RESULT replies reach the listener, and a null listener is allowed.
		if(type.equals(IQ.Type.RESULT) && listener!=null){
			listener.receive(p2pBrowse.getFileList());
		}
	}
	
	/**
	 * 收到文件获取请求，直接返回指定文件
	 * @param p2pDownLoad
	 */
	private void notify_P2p_DownLoad_Request(P2pDownLoad p2pDownLoad)
	{
		String to = p2pDownLoad.getFrom();
		String id = p2pDownLoad.getPacketID();
		
		String remotePath = p2pDownLoad.getRemotePath();
		
		File file = IgrsResourceManager.getInstance().getFileBySharePath(remotePath);

		if(IgrsCoreImpl.getIgrs() != null){
			// The requester's packet ID is sent with the file, and no put listener is passed, so
			// no progress is reported on this side.
			IgrsCoreImpl.getIgrs().sendFile(file, to, id, null);
		}
	}
	
	
	@Override
	public void process(final FileTransferRequest request) {

		String from = request.getRequestor();
		final String igrsId = IgrsUtil.getUserIdByFullID(from);
		final String context = IgrsUtil.getResourceByFullID(from);
		
		final IgrsFileTransferRequest igrsFileTransferRequest = new IgrsFileTransferRequest(request);
		
		// On the downloading side, this description is compared with the packet IDs stored by
		// igrs_Resource_P2p_Get.
		final String id = request.getDescription();
		
		//1.拿文件ID匹配，如果有，说明这是一个要下载的请求，所以直接调用接受请求，存储到下载的路径即可
		if(downLoadList_Get.containsKey(id)){
			
			// The listener is read from the map on the calling thread, but localPath is read again
			// inside the new thread.
			final IgrsP2pGetListener p2pGetListener = downLoadList_Get.get(id).getP2pGetListenre();
			
			//开启子线程
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					
					// Accepting runs off the calling thread and stores the file at the local path
					// recorded when the download was requested.
					igrsFileTransferRequest.accept(downLoadList_Get.get(id).localPath,p2pGetListener);
				}
			}).start();
		} 
		else{
			//2.如果没有，说明是一个上传的请求到这里来了，所以要通知应用层有文件要传个我
			
			Enumeration<IgrsP2pListener> e = p2pListeners.elements();
			// Every registered listener gets the same request wrapper, together with the user ID
			// and resource split from the requestor's full ID.
			while(e.hasMoreElements()){
				
				IgrsP2pListener p2pL = e.nextElement();
				
				p2pL.p2p_Put_Notify(igrsId, context, igrsFileTransferRequest);
			}
		}
	}
	
	@Override
	public String getUrlBypath(String path) {

		return IgrsResourceManager.getInstance().getUrlBypath(path);
	}
}
