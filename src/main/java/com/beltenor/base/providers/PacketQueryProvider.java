/*
 * Parses IQ content from the pull parser into a Smack IQ.
 */
package com.beltenor.base.providers;

import org.jivesoftware.smack.packet.IQ;
import org.xmlpull.v1.XmlPullParser;

public interface PacketQueryProvider {

	IQ parseIQ(XmlPullParser parser)throws Exception;;
}
