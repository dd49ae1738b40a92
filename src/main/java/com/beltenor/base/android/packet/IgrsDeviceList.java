/*
 * Builds the query child of an IQ that asks for or reports devices, choosing which elements to
 * write from the IQ type and the namespace string. The four-argument constructor prepares a GET
 * for a user's devices with name, software id and verify code. The namespace-and-id constructor
 * prepares a GET for one device by hardware id. The no-arg constructor is the only one that
 * creates the device list, so addDeviceInfo and RESULT output need an instance made that way.
 * getChildElementXML writes everything into the inherited bf builder and returns its trimmed text.
 */
package com.beltenor.base.android.packet;

import com.beltenor.base.android.util.DeviceInfo;
import com.beltenor.base.pakects.BaseDefaultIQ;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;

/**
 * 
 * IgrsDeviceList
 * 查询设备
 *
 */
public class IgrsDeviceList extends BaseDefaultIQ{
	private String igrs_ns = null;
	
	//user#devicesinfo
	private String username = null;
	private String owner = null;		//soft_id
	private String verifycode = null;	//软件key
	
	//device#deviceinfo
	private String deviceId = null;
	
	private List<DeviceInfo> deviceList = null;
	
	public IgrsDeviceList(){
		deviceList = new ArrayList<DeviceInfo>();
	}
	
	public IgrsDeviceList(String nameSpace){
		super.setType(IQ.Type.GET);
		setIgrs_ns(nameSpace);
	}
	
	public IgrsDeviceList(String nameSpace, String deviceid){
		setType(IQ.Type.GET);
		setIgrs_ns(nameSpace);
		this.deviceId = deviceid;
	}
	
	public IgrsDeviceList(String ns, String username, String owner, String verifycode){
		setType(IQ.Type.GET);
		this.igrs_ns = ns;
		this.username = username;
		this.owner = owner;
		this.verifycode = verifycode;
	}
	
	public String getChildElementXML() {
		// A fresh builder on each call keeps a second call from repeating the XML of the first.
		bf = new StringBuilder(100);
		
		super.addIgrsNameSpace("query", igrs_ns);
		// igrs_ns must be set before this point, since each branch calls equals on it; a type
		// other than GET, RESULT or ERROR gets nothing between the two query calls.
		if(getType().equals(IQ.Type.GET)){
			if(igrs_ns.equals("http://www.igrs.org/spec2.0/basic#devicesinfo")){
				addSingleItem("username", username);
				addSingleItem("softid", owner);
				addSingleItem("verifycode", verifycode);
			} else if(igrs_ns.equals("http://www.igrs.org/spec2.0/basic#device#deviceinfo")){
				super.addSingleItem("hardid", deviceId);
			}
		} else if(getType().equals(IQ.Type.RESULT)){
			// For the devices-state namespace each device also gets a status element, while every
			// other RESULT namespace writes the same fields without it; type and status must be
			// non-null because toString is called on them.
			if(igrs_ns.equals("http://www.igrs.org/spec2.0/basic#user#devicesinfo_state")){
				for (DeviceInfo d : deviceList) {
					super.addIgrsItemStart("device");
					super.addSingleItem("hardid", d.getDeviceid());
					super.addSingleItem("softid", d.getOwner());
					super.addSingleItem("type", d.getType().toString());
					super.addSingleItem("vendor", d.getVendorCode());
					super.addSingleItem("model", d.getModel());
					super.addSingleItem("location", d.getLocation());
					super.addSingleItem("name", d.getName());
					super.addSingleItem("status", d.getStatus().toString());
					super.addIgrsItemEnd("device");
				}
			} else {
				
				for (DeviceInfo d : deviceList) {
					super.addIgrsItemStart("device");
					super.addSingleItem("hardid", d.getDeviceid());
					super.addSingleItem("softid", d.getOwner());
					super.addSingleItem("type", d.getType().toString());
					super.addSingleItem("vendor", d.getVendorCode());
					super.addSingleItem("model", d.getModel());
					super.addSingleItem("location", d.getLocation());
					super.addSingleItem("name", d.getName());
					super.addIgrsItemEnd("device");
				}
			}
		} else if(getType().equals(IQ.Type.ERROR)){
			if(igrs_ns.equals("http://www.igrs.org/spec2.0/basic#devicesinfo")){
				super.addSingleItem("username", username);
				super.addSingleItem("softid", owner);
				super.addSingleItem("verifycode", verifycode);
			}
		}
		super.addIgrsItemEnd("query");
		return bf.toString().trim();
	}
	
	/**
	 * Devices with a null id are skipped, so they never appear in a RESULT.
	 */
	public void addDeviceInfo(DeviceInfo d){
		if(d.getDeviceid() != null)
			deviceList.add(d);
	}
	
	public List<DeviceInfo> getDeviceList(){
		return deviceList;
	} 
	
	public void setIgrs_ns(String namespace){
		igrs_ns = namespace;
	}
	
	public String getIgrs_ns(){
		return igrs_ns;
	}
	
	public void setUsername(String username){
		this.username = username;
	}
	
	public String getUsername(){
		return this.username;
	}
	
	public void setVerifycode(String verifycode){
		this.verifycode = verifycode;
	}
	
	public String getVerifycode(){
		return this.verifycode;
	}
	
	public void setOwner(String owner){
		this.owner = owner;
	}
	
	public String getOwner(){
		return owner;
	}
	
	public void setDeviceId(String deviceid){
		this.deviceId = deviceid;
	}
	
	public String getDeviceId(){
		return deviceId;
	}
}
