/*
 * Registers IQImplProvider for the element query in the request namespace and parses a whole set
 * IQ with the library's PacketParserUtils. It then checks that the result is an IQImpl and that
 * IQImplFilter matches on both element name and namespace. Finally it converts the IQ with
 * toXMPPIQ into an IgrsBaseQuery, whose payload an AcCommandBean can read back.
 */
package com.beltenor.base.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Xml;

import com.beltenor.base.pakects.iqs.AcCommandBean;
import com.beltenor.base.parcelable.IgrsBaseQuery;

import java.io.StringReader;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;

@RunWith(RobolectricTestRunner.class)
public class IQImplProviderTest {

	private static final String NS = "http://www.igrs.org/ac/command/request";

	@Test
	public void acCommandRequestBecomesIQImplMatchedByFilter() throws Exception {
		// The provider is looked up by element and namespace while parseIQ runs, so it has to be
		// registered before the parse.
		ProviderManager.getInstance().addIQProvider("query", NS, new IQImplProvider());
		XmlPullParser parser = Xml.newPullParser();
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		parser.setInput(new StringReader("<iq type=\"set\" id=\"p1\" from=\"phone@devicelink.example/r\">"
				+ "<query xmlns=\"" + NS + "\"><command_type>0</command_type><command_id>3</command_id>"
				+ "<data>{&quot;hccommandtype&quot;:&quot;0&quot;}</data></query></iq>"));
		// parseIQ expects the parser on the iq start tag, and next() moves it there from the start
		// of the document.
		parser.next();

		IQ iq = PacketParserUtils.parseIQ(parser, null);

		assertTrue(iq instanceof IQImpl);
		assertTrue(new IQImplFilter("query", NS).accept(iq));
		// The same element name under the response namespace must not match, so the filter
		// compares namespaces and not only names.
		assertFalse(new IQImplFilter("query", "http://www.igrs.org/ac/command/response").accept(iq));

		IgrsBaseQuery query = ((IQImpl) iq).toXMPPIQ();
		// The IQ was sent with type "set", and the query reports that as 1.
		assertEquals(1, query.type);
		assertEquals("p1", query.packetID);
		XmlPullParser beanParser = Xml.newPullParser();
		beanParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		beanParser.setInput(new StringReader(query.payload));
		AcCommandBean bean = new AcCommandBean();
		bean.fromXML(beanParser);
		assertEquals("3", bean.getCommandID());
		// The &quot; entities in the raw XML reach the bean as plain quote characters after
		// parsing.
		assertEquals("{\"hccommandtype\":\"0\"}", bean.getData());
	}
}
