/*
 * Round-trips an AcCommandBean through toXML and fromXML and expects the type, id and data back
 * unchanged. The data is JSON with quotes and the XML-special characters < and &, so the escaping
 * on write and the unescaping on read must match.
 */
package com.beltenor.base.pakects.iqs;

import static org.junit.Assert.assertEquals;

import android.util.Xml;

import java.io.StringReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;

@RunWith(RobolectricTestRunner.class)
public class AcCommandBeanTest {

	@Test
	public void beanSurvivesXmlRoundTrip() throws Exception {
		AcCommandBean sent = new AcCommandBean();
		sent.setCommandType("1");
		sent.setCommandID("7");
		sent.setData("{\"hccommandtype\":\"1\",\"hcname\":\"a<b&c\"}");

		XmlPullParser parser = Xml.newPullParser();
		// Namespace processing is switched on here, as in the other parser setups, so fromXML sees
		// the same kind of parser.
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		parser.setInput(new StringReader(sent.toXML()));
		AcCommandBean received = new AcCommandBean();
		received.fromXML(parser);

		assertEquals("1", received.getCommandType());
		assertEquals("7", received.getCommandID());
		assertEquals(sent.getData(), received.getData());
	}
}
