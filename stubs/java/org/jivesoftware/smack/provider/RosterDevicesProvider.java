/*
 * Stand-in for the parser of the roster-devices answer in a modified Smack that no registry serves;
 * written from this program's callers. Register it for RosterDevicesPacket.ELEMENT and NAMESPACE:
 * each <item jid type vendor model/> of the server's answer becomes a RosterDevicesPacket.DeviceItem.
 */
package org.jivesoftware.smack.provider;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.RosterDevicesPacket;
import org.xmlpull.v1.XmlPullParser;

public class RosterDevicesProvider implements IQProvider {

	public IQ parseIQ(XmlPullParser parser) throws Exception {
		RosterDevicesPacket packet = new RosterDevicesPacket();
		int depth = parser.getDepth();
		int eventType = parser.next();
		while (!(eventType == XmlPullParser.END_TAG && parser.getDepth() == depth)) {
			if (eventType == XmlPullParser.START_TAG && "item".equals(parser.getName())) {
				packet.getRosterItems().add(new RosterDevicesPacket.DeviceItem(parser.getAttributeValue("", "jid"),
						parser.getAttributeValue("", "type"), parser.getAttributeValue("", "vendor"),
						parser.getAttributeValue("", "model")));
			}
			eventType = parser.next();
		}
		return packet;
	}
}
