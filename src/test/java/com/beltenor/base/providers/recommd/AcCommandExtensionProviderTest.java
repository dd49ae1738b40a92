/*
 * Feeds AcCommandExtensionProvider the query element of a command response whose data comes before
 * command_id. It expects all three fields back, so the children may arrive in any order. It also
 * expects the parser to be left on the closing query tag.
 */
package com.beltenor.base.providers.recommd;

import static org.junit.Assert.assertEquals;

import android.util.Xml;

import com.beltenor.base.pakects.extensions.LanAcCommandPacketExtension;

import java.io.StringReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;

@RunWith(RobolectricTestRunner.class)
public class AcCommandExtensionProviderTest {

	@Test
	public void parsesLanAcCommandResponse() throws Exception {
		String json = "{\"hsresult\":\"0\",\"hspower\":\"1\",\"hstemperature\":\"26\"}";
		XmlPullParser parser = Xml.newPullParser();
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		parser.setInput(new StringReader("<query xmlns=\"http://www.igrs.org/ac/command/response\">"
				+ "<command_type>1</command_type><data>" + json + "</data>"
				+ "<command_id>42</command_id></query>"));
		// Moves the parser from the start of the document onto the query start tag, where
		// parseExtension expects to begin.
		parser.next();

		LanAcCommandPacketExtension ext = (LanAcCommandPacketExtension) new AcCommandExtensionProvider()
				.parseExtension(parser);

		assertEquals(json, ext.getData());
		assertEquals("1", ext.getCommandType());
		assertEquals("42", ext.getCommandID());
		// Ending on query's own end tag lets whatever parser called the provider carry on right
		// after the element.
		assertEquals("query", parser.getName());
		assertEquals(XmlPullParser.END_TAG, parser.getEventType());
	}
}
