/*
 * Builds the payload of a Wi-Fi hotspot setting query from public fields that the caller assigns
 * directly. The mode name and the enabled flag are always written first. In OPEN or CLOSE mode,
 * one of two things follows: the ssid and password when requestcmd is true, or the result flag
 * when it is false. Any other mode instead lists each devicesList entry as a resource item inside
 * a root element.
 */
package com.beltenor.base.pakects.extensions;

import com.beltenor.base.pakects.TopCommonPacketExtension;
import com.beltenor.base.pakects.iqs.WifiHotspotSettingBean;

import java.util.ArrayList;
import java.util.List;

public class WifiSpotSettingExt extends TopCommonPacketExtension {
	
	public WifiSpotSettingExt(){
		super("query","http://www.igrs.org/wifi_spot_setting_request");
	}
	
	public WifiHotspotSettingBean.ApActionMode defaultMode=WifiHotspotSettingBean.ApActionMode.OPEN;
	public boolean isApEnabled;
	public List<String> devicesList=new ArrayList<String>();
	public boolean requestcmd;// true 时发送名字和密码，false 时发送结果
	public boolean result;
	public String ssid;
	public String pwd;

	@Override
	public String payloadToXML() {
		StringBuilder bf=new StringBuilder(100);
		addSingleItem(bf, "play", defaultMode.name());
		addSingleItem(bf, "status", String.valueOf(isApEnabled));
		if (defaultMode == WifiHotspotSettingBean.ApActionMode.CLOSE
				|| defaultMode == WifiHotspotSettingBean.ApActionMode.OPEN) {
			if (requestcmd) {
				addSingleItem(bf, "name", escapeXml(ssid));
				addSingleItem(bf, "pwd", escapeXml(pwd));
			} else {
				addSingleItem(bf, "type", String.valueOf(result));
			}
		} else {
			addIgrsItemStart(bf, "root");
			for (String id : devicesList) {
				addSingleItem(bf, "resource", id);
			}
			addIgrsItemEnd(bf, "root");
		}
		return bf.toString();
	}

	/**
	 * Replaces & first so the ampersands of the entities added next are not escaped a second time.
	 * Quotes are left unchanged, and null is returned as null.
	 */
	private static String escapeXml(String s) {
		if (s == null) {
			return null;
		}
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

}
