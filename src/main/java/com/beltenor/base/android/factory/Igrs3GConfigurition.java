/*
 * Holds connection settings for a user login and a device login: name, password and resource for
 * each, plus a flag per login; all are set once in the constructor and exposed only through
 * getters.
 */
package com.beltenor.base.android.factory;

public class Igrs3GConfigurition {

    /**
     * Name, password and resource used for the user-side login.
     */
    private String connUserName;
    private String connPassword;
    private String connResource;
    
    /**
     * Name, password and resource used for the device-side login.
     */
    private String connDeviceUserName;
    private String connDevicePassword;
    private String connDeviceResource;
    
    /**
     * These defaults are always overwritten, because the only constructor assigns both flags.
     */
    private boolean usrLoginStatus=false;
    private boolean deviceLoginStatus=false;

    
    public String getConnUserName() {
        return this.connUserName;
    }

    public String getConnPassword() {
        return this.connPassword;
    }

    public String getConnResource() {
        return this.connResource;
    }



	public String getConnDeviceUserName() {
		return connDeviceUserName;
	}

	public String getConnDevicePassword() {
		return connDevicePassword;
	}

	public String getConnDeviceResource() {
		return connDeviceResource;
	}
	
	 public boolean isUsrLoginStatus() {
	        return usrLoginStatus;
	    }
	    
	    public boolean isDeviceLoginStatus() {
	        return deviceLoginStatus;
	    }
    
    /**
     * IGRS服务器的配置
     * Configuration of igrs server
     * @param connUserName
     * @param connPassword
     * @param connResource
     * @param connDeviceUserName
     * @param connDevicePassword
     * @param connDeviceResource
     * @param usrLoginStatus
     * @param deviceLoginStatus
     */
    public Igrs3GConfigurition(String connUserName, String connPassword,
            String connResource,
            String connDeviceUserName,	String connDevicePassword,
            String connDeviceResource,	boolean usrLoginStatus, boolean deviceLoginStatus) {
        // The explicit super() call only invokes the Object constructor.
        super();
        this.connUserName = connUserName;
        this.connPassword = connPassword;
        this.connResource = connResource;
        
        this.connDeviceUserName = connDeviceUserName;
        this.connDevicePassword = connDevicePassword;
        this.connDeviceResource = connDeviceResource;
        this.usrLoginStatus = usrLoginStatus;
        this.deviceLoginStatus = deviceLoginStatus;
    }

}
