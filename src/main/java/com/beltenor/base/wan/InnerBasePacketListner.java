/*
 * Handles incoming IQ packets by their subtype. Multimedia and TV command IQs get an immediate
 * result acknowledgement on the write worker's connection and then go to the
 * RespondBusinessManager. The exception is "track" TV commands, which, like air command responses,
 * are rebuilt as result IQs and fed into the reader thread work. Roster device packets add type,
 * vendor and model to the cached roster entries. Other packets are ignored.
 */
package com.beltenor.base.wan;

import android.content.ContentValues;

import com.beltenor.base.ProviderRemoteService;
import com.beltenor.base.beans.IgrsBaseBean;
import com.beltenor.base.pakects.TopBaseIQ;
import com.beltenor.base.pakects.iqs.AireCommandRespIQ;
import com.beltenor.base.pakects.iqs.ResourceMutltiMediaIQ;
import com.beltenor.base.pakects.iqs.TvCommandIQ;
import com.beltenor.base.protocol.IQImpl;
import com.beltenor.base.providers.RespondBusinessManager;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.RosterDevicesPacket;

public class InnerBasePacketListner implements PacketListener {
	private Connection connection;
	private ProviderRemoteService context;
	private RespondBusinessManager respondBusinessManager;

	public InnerBasePacketListner(Connection connection, ProviderRemoteService context) {
		super();
		this.connection = connection;
		this.context = context;
		// The manager is fetched once here, so a later replacement in the context is not picked
		// up.
		respondBusinessManager = context.getRespondBusinessManager();
	}

	@Override
	public void processPacket(Packet packet) {
		if (packet instanceof IQ) {
			if (packet instanceof ResourceMutltiMediaIQ) {
				// The acknowledgement goes out before business handling, so the sender already has
				// its result if respondPacketMultiMedia throws.
				IQ result = IQ.createResultIQ((IQ) packet);
				context.getXmppWriteWorker().getXMPPConnection().sendPacket(result);
				respondBusinessManager.respondPacketMultiMedia((IQ) packet);
			} else if (packet instanceof TvCommandIQ) {
				IQ result = IQ.createResultIQ((IQ) packet);
				context.getXmppWriteWorker().getXMPPConnection().sendPacket(result);
				TvCommandIQ tvMobileIQ = (TvCommandIQ) packet;
				// The match ignores case, so "TRACK" also takes this path.
				if("track".equalsIgnoreCase(tvMobileIQ.getCmdType())){
					dealwithAppProcess(tvMobileIQ,"http://www.igrs.org/av/control_resp");
				}else{
					respondBusinessManager.respondPacketIQCommand(tvMobileIQ);
				}
			} else if (packet instanceof RosterDevicesPacket) {
				RosterDevicesPacket rdp = (RosterDevicesPacket) packet;
				for (RosterDevicesPacket.DeviceItem deviceItem : rdp.getRosterItems()) {
					// Users not in the cache are skipped. For matches, the live ContentValues held
					// in the roster map is updated in place, so no write-back is needed.
					ContentValues values = context.getXmppWriteWorker().assetsEntityManager.getRosterEntrys(deviceItem.getUser());
					if (values != null) {
						values.put("deviceType", deviceItem.getDeviceType());
						values.put("deviceVendor", deviceItem.getDeviceVendor());
						values.put("deviceModel", deviceItem.getDeviceModel());
					}
				}

			} else if (packet instanceof AireCommandRespIQ) {
				// Unlike the two IQ types above, no result acknowledgement is sent for these.
				AireCommandRespIQ resp = (AireCommandRespIQ) packet;
				dealwithAppProcess(resp,"http://www.igrs.org/ac/command_responce");
			}
		}
	}

	/**
	 * Copies the element name, payload, sender and packet id into a new IQ of type RESULT and
	 * passes it to the reader thread work. A null namespace falls back to the packet's own,
	 * although both calls shown pass a fixed one.
	 */
	private void dealwithAppProcess(TopBaseIQ packet,String nameSpace){
		if(nameSpace==null){
			nameSpace=packet.getNamespace();
		}
		IQImpl result = new IQImpl(packet.getElementName(), nameSpace, packet.payloadToXML());
		result.setFrom(packet.getFrom());
		result.setPacketID(packet.getPacketID());
		result.setType(IQ.Type.RESULT);
		context.getReaderThreadWork().processPacket(result);
	}
	
	private void dealwithAppProcessIgrsBaseBean(IgrsBaseBean packet){
		if(packet==null){
			return;
		}
		IQImpl result = new IQImpl(packet.getChildElement(), packet.getNamespace(), packet.payloadToXML());
		result.setFrom(packet.getFrom());
		result.setPacketID(packet.getId());
		result.setTo(packet.getTo());
		result.setType(IQ.Type.RESULT);
		context.getReaderThreadWork().processPacket(result);
	}
	
}
