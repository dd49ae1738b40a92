/*
 * Connection listener that does nothing on connect. On disconnect, it copies the peer JID, channel
 * ID, initiator flag, and target and relay endpoints from the connection's native getters into a
 * new P2PMessage. P2PMessage itself is a plain holder with public fields.
 */
package com.beltenor.p2pproxy;

public class Defaultp2pConnection implements JP2PConnectionListener {

	@Override
	public void onConnect(JP2PConnection conn) {
	}

	@Override
	public void onDisconnect(JP2PConnection conn, int err) {
		P2PMessage p2pmsg = new P2PMessage();
		p2pmsg.peerJid = conn.peerJid();
		p2pmsg.cid = conn.id();
		p2pmsg.initiative = conn.initiative();
		p2pmsg.targetIp = conn.targetIp();
		p2pmsg.targetPort = conn.targetPort();
		p2pmsg.relayIp = conn.relayIp();
		p2pmsg.relayPort = conn.relayPort();
	}
	
	public static class P2PMessage{
		/**
		 * 表示默认的错误信息
		 */
		public int err;

        public String jid;
		
		public String peerJid;
		
		public long cid;
		
		public boolean initiative;
		
		public String targetIp;

		public int targetPort;

		public String relayIp;

		public int relayPort;
		
		public String filepath;
		/**
		 * 表示底层内部错误代码
		 */
		public int subcode;
	}

}
