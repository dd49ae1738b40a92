/*
 * Answers each ping element with a new PingIQ; the parser is neither inspected nor advanced.
 */
package com.beltenor.base.android.provider;

import com.beltenor.base.android.packet.PingIQ;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class PingProvider implements IQProvider{

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		PingIQ pingIQ = new PingIQ();
		return pingIQ;
	}
}
