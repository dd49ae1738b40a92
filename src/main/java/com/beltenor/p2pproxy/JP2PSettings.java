/*
 * Mutable holder for the signalling login (JID, password, resource), the signalling host and port,
 * and the STUN host and port given to JP2PProxy.setSettings. Each setter overwrites its whole
 * group.
 */
package com.beltenor.p2pproxy;

public class JP2PSettings {
	
	private String jid;
	private String pass;
	private String server;
	private int port;
	private String stunServer;
	private int stunPort;
	private String resource;
	
	public JP2PSettings() {
		reset();
	}
	
	public void setSignallingServer(String server, int port) {
		this.server = server;
		this.port = port;
	}
	
	public void setStunServer(String server, int port) {
		this.stunServer = server;
		this.stunPort = port;
	}
	
	public void setUser(String jid, String pass, String resource) {
		this.jid = jid;
		this.pass = pass;
		this.resource = resource;
	}
	
	public String getJid() {
		return jid;
	}
	
	public String getPass() {
		return pass;
	}
	
	public String getServer() {
		return server;
	}
	
	public int getPort() {
		return port;
	}
	
	public String getStunServer() {
		return stunServer;
	}
	
	public int getStunPort() {
		return stunPort;
	}
	
	/**
	 * Called by the constructor, so any value never set reads as null or 0.
	 */
	private void reset() {
		this.jid = null;
		this.pass = null;
		this.server = null;
		this.port = 0;
		this.stunServer = null;
		this.stunPort = 0;
		this.resource = null;
	}

}
