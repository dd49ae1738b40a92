/*
 * Stand-in for the roster-devices packet of a modified Smack that no registry serves; written from
 * this program's callers. Sent as a get, it asks the server for the device details of the roster;
 * the server's result lists one item per device.
 */
package org.jivesoftware.smack.packet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class RosterDevicesPacket extends IQ {

	public static final String ELEMENT = "query";
	public static final String NAMESPACE = "http://www.igrs.org/roster#devices";

	private final List<DeviceItem> rosterItems = new ArrayList<DeviceItem>();

	public Collection<DeviceItem> getRosterItems() {
		return rosterItems;
	}

	@Override
	public String getChildElementXML() {
		StringBuilder sb = new StringBuilder("<" + ELEMENT + " xmlns=\"" + NAMESPACE + "\">");
		for (DeviceItem item : rosterItems) {
			sb.append("<item jid=\"").append(item.user).append("\" type=\"").append(item.deviceType)
					.append("\" vendor=\"").append(item.deviceVendor).append("\" model=\"")
					.append(item.deviceModel).append("\"/>");
		}
		return sb.append("</" + ELEMENT + ">").toString();
	}

	public static class DeviceItem {
		private final String user;
		private final String deviceType;
		private final String deviceVendor;
		private final String deviceModel;

		public DeviceItem(String user, String deviceType, String deviceVendor, String deviceModel) {
			this.user = user;
			this.deviceType = deviceType;
			this.deviceVendor = deviceVendor;
			this.deviceModel = deviceModel;
		}

		public String getUser() {
			return user;
		}

		public String getDeviceType() {
			return deviceType;
		}

		public String getDeviceVendor() {
			return deviceVendor;
		}

		public String getDeviceModel() {
			return deviceModel;
		}
	}
}
