/*
 * Sends and receives video recommendations, key commands and TV commands. The constructor
 * registers for IQs in the key, TV-command and video namespaces, and for message extensions in the
 * video namespace. Outgoing device commands travel as TopBaseIQ packets with an XML-escaped
 * payload. A recommendation to a user travels as a message extension whose payload is not escaped.
 * Incoming GET IQs and video extensions are sent, by namespace, to every listener in the shared
 * videoListeners list.
 */
package com.beltenor.base.android.factory;

import com.beltenor.base.android.IgrsVideo;
import com.beltenor.base.android.listener.IgrsVideoListener;
import com.beltenor.base.android.packet.IgrsMessage;
import com.beltenor.base.android.provider.IgrsExtProvider;
import com.beltenor.base.android.provider.IgrsIQProvider;
import com.beltenor.base.android.util.IgrsUtil;
import com.beltenor.base.pakects.TopBaseIQ;
import com.beltenor.base.pakects.TopCommonPacketExtension;

import java.util.Enumeration;
import java.util.Vector;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

/**
 * 视频推荐与按键指令接口实现
 */
final class IgrsVideoImpl implements IgrsVideo,IgrsIQListener,IgrsExtListener{

	//注册的视频监听列表
	protected Vector<IgrsVideoListener> videoListeners = new Vector<IgrsVideoListener>();
	
	/**
	 * Without a core nothing is registered, so no incoming packets will reach this instance.
	 */
	public IgrsVideoImpl(){
			
		if(IgrsCoreImpl.getIgrs() != null){
			
			//注册IQ处理
			IgrsCoreImpl.getIgrs().addIQListener(this,
					"query", "http://www.igrs.org/extension#c3ti#key", new IgrsIQProvider());
			IgrsCoreImpl.getIgrs().addIQListener(this,
					"query", "http://www.igrslink.com/hisense", new IgrsIQProvider());
		
			//注册Ext处理
			IgrsCoreImpl.getIgrs().addExtListener(this,
					"query", "http://www.igrs.org/extension#c3ti#video", new IgrsExtProvider());
            // The video namespace is registered for both IQs and extensions, so a recommendation
            // can arrive through either processIQ or processExt.
            IgrsCoreImpl.getIgrs().addIQListener(this,
            		"query", "http://www.igrs.org/extension#c3ti#video", new IgrsIQProvider());
		}
	}
	
	@Override
	public void addIgrsVideoListener(IgrsVideoListener igrsVideoListener) {
		
		// The contains check makes a repeated add a no-op.
		if(!videoListeners.contains(igrsVideoListener)){
			videoListeners.addElement(igrsVideoListener);
		}
	}
	
	@Override
	public void removeIgrsVideoListener(IgrsVideoListener igrsVideoListener) {

		videoListeners.remove(igrsVideoListener);
	}
	
	@Override
	public int igrs_Video_Recommend_To_Device(String deviceId, final String xml) {
		
		// deviceId serves as both the user part and the resource of the full ID.
		String to = IgrsUtil.getFullID(deviceId,deviceId);
		
		TopBaseIQ igrsPacket = new TopBaseIQ(to,
					"query",
					"http://www.igrs.org/extension#c3ti#video"){
			@Override
			public String payloadToXML() {
				
				// The payload is escaped, so markup is sent as text: "<a/>" goes out as
				// "&lt;a/&gt;".
				return StringUtils.escapeForXML(xml);
			}
		};
		
		return IgrsCoreImpl.getIgrs().sendPacketFromUser(igrsPacket);
	}
	
	@Override
	public int igrs_Video_Recommend_To_User(String userId, final String xml) {
		
		// Users are addressed by bare JID, with no resource.
		String to = IgrsUtil.getBareJidByUserID(userId);
		
		final IgrsMessage msg = new IgrsMessage(to);
		
		msg.addExtension(new TopCommonPacketExtension("query", "http://www.igrs.org/extension#c3ti#video", true){
			@Override
			public String payloadToXML() {
				// Unlike the IQ senders, this payload is returned unescaped, so xml goes out as
				// markup.
				return xml;
			}
		});
		
		return IgrsCoreImpl.getIgrs().sendPacketFromUser(msg);
	}
	
	@Override
	public int igrs_Key_Send_To_Device(String deviceId, final String xml) {
		
		String to = IgrsUtil.getFullID(deviceId,deviceId);
		
		TopBaseIQ igrsPacket = new TopBaseIQ(to,"query","http://www.igrs.org/extension#c3ti#key"){
			@Override
			public String payloadToXML() {
				return StringUtils.escapeForXML(xml);
			}
		};
		
		return IgrsCoreImpl.getIgrs().sendPacketFromUser(igrsPacket);
	}
	
	
	@Override
	public int igrs_Send_Cmd_To_Tv(String deviceId, final String xml) {
		
		String to = IgrsUtil.getFullID(deviceId,deviceId);
		
		TopBaseIQ igrsPacket = new TopBaseIQ(to,"query","http://www.igrslink.com/hisense"){
			@Override
			public String payloadToXML() {
				
				return StringUtils.escapeForXML(xml);
			}
		};
		
		return IgrsCoreImpl.getIgrs().sendPacketFromUser(igrsPacket);
	}
	
	@Override
	public void processIQ(String ns, IQ iq) {

		String from = iq.getFrom();
		IQ.Type type = iq.getType();
		
        // The sender's user ID is worked out once and passed to whichever listener branch runs.
        String userid = IgrsUtil.getUserIdByFullID(from);
        
		if(ns.endsWith("http://www.igrs.org/extension#c3ti#video")){//视频推荐
			TopBaseIQ topBaseIQ = (TopBaseIQ)iq;
			// Only GET requests are passed on; other IQ types in this namespace are ignored.
			if(type.equals(IQ.Type.GET)){//视频推荐请求
				
				notify_Receive_Recommend(userid,topBaseIQ.getBody());
			}
		}else if(ns.equals("http://www.igrs.org/extension#c3ti#key")){//按键指令
			TopBaseIQ topBaseIQ = (TopBaseIQ)iq;
			if(type.equals(IQ.Type.GET)){//按键请求
				
				notify_Receive_Key(userid,topBaseIQ.getBody());
			}
		}else if(ns.equals("http://www.igrslink.com/hisense")){//电视命令
			TopBaseIQ topBaseIQ = (TopBaseIQ)iq;
			if(type.equals(IQ.Type.GET)){//命令请求
				
				notify_Command_Key(userid,topBaseIQ.getBody());
			}
		}
	}
	
	@Override
	public void processExt(String from, String ns, PacketExtension ext) {
		// Only the video namespace is registered for extensions here, so every extension goes to
		// the recommendation listeners with its payload text.
		notify_Receive_Recommend(IgrsUtil.getUserIdByFullID(from), ((TopCommonPacketExtension) ext).payloadToXML());
	}
	
	private void notify_Command_Key(final String userid, String xml)
	{
		// Listeners are called in the order they were added, on the thread that delivers the IQ.
		Enumeration<IgrsVideoListener> e = videoListeners.elements();
		while(e.hasMoreElements()){
			
			IgrsVideoListener videoL = e.nextElement();
			videoL.igrs_Command_Notify(userid, xml);
		}
	}
	
	private void notify_Receive_Key(final String userid, String xml)
	{
		Enumeration<IgrsVideoListener> e = videoListeners.elements();
		while(e.hasMoreElements()){
			
			IgrsVideoListener videoL = e.nextElement();
			videoL.igrs_Key_Notify(userid, xml);
		}
	}
	
	private void notify_Receive_Recommend(final String userid, String xml)
	{
		Enumeration<IgrsVideoListener> e = videoListeners.elements();
		while(e.hasMoreElements()){
			
			IgrsVideoListener videoL = e.nextElement();
			videoL.igrs_Video_Recommend_Notify(userid, xml);
		}
	}
}
