/*
 * Turns an IQ payload into an IgrsDeviceList by reading pull-parser events until an element named
 * query is reached. parseIQ records the current element's namespace, and parseDeviceList then
 * walks the child elements. A device start tag opens a DeviceInfo, its child elements fill that
 * record, and the device end tag appends it to the list. The username and verifycode values go on
 * the list itself, and the text of any other element is read and dropped.
 */
package com.beltenor.base.android.provider;

import com.beltenor.base.android.packet.IgrsDeviceList;
import com.beltenor.base.android.util.DeviceInfo;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class IgrsDeviceListProvider implements IQProvider{

	public IgrsDeviceListProvider(){
		
	}
	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		// The namespace is read before parseDeviceList advances the parser, so it is the namespace
		// of the element the parser was on when the provider was called.
		return parseDeviceList(parser, parser.getNamespace());
	}
	private IgrsDeviceList parseDeviceList(XmlPullParser parser,String igrs_ns)throws Exception{
		int eventType = parser.next();
		String tagName = parser.getName();
		IgrsDeviceList idl = new IgrsDeviceList();
		idl.setIgrs_ns(igrs_ns);
		DeviceInfo d = null;
		// Text events have a null name, so the loop keeps going through them; it ends on the first
		// start or end event named query.
		while(!"query".equals(tagName)){
			if(eventType == XmlPullParser.START_TAG){
				if(tagName.equals("device")){
					// A device start tag that arrives while a record is still open reuses that
					// record instead of replacing it.
					if(d == null){
						d = new DeviceInfo();
					}
				}else if(tagName.equals("hardid")){
					String deviceId = parser.nextText();
					d.setDeviceid(deviceId);
				}else if(tagName.equals("softid")){
					String igrsid = parser.nextText();
					d.setOwner(igrsid);
				}else if(tagName.equals("type")){
					String type = parser.nextText();
					d.setType(type);
				}else if(tagName.equals("vendor")){
					String vendor = parser.nextText();
					d.setVendorCode(vendor);
				}else if(tagName.equals("model")){
					String model = parser.nextText();
					d.setModel(model);
				}else if(tagName.equals("location")){
					String location = parser.nextText();
					d.setLocation(location);
				}else if(tagName.equals("name")){
					String name = parser.nextText();
					d.setName(name);
				}else if(tagName.equals("status")){
					String status = parser.nextText();
					d.setStatus(status);
				}else if(tagName.equals("username")){
					String username = parser.nextText();
					idl.setUsername(username);
				}else if(tagName.equals("verifycode")){
					String verifycode = parser.nextText();
					idl.setVerifycode(verifycode);
				}else{
					// nextText reads the unlisted element's text and leaves the parser on its end
					// tag, so the next call to next() moves past it.
					parser.nextText();
				}
			}else if(eventType == XmlPullParser.END_TAG){
				if(tagName.equals("query")){
					break;
				}else if(tagName.equals("device")){
					idl.addDeviceInfo(d);
					// Clearing d makes the next device start tag create a fresh record instead of
					// overwriting the one just added.
					d = null;
				}
			}
			eventType = parser.next();
			tagName  =parser.getName();
		}
		return idl;
	}

}
