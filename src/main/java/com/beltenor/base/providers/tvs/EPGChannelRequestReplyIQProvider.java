/*
 * Builds an EPGChannelIQ from a reply that lists TV services. parseIQ advances to a serviceList
 * start tag and hands the shared parser to fromXMLToEPGService. That method creates a service at
 * each service start tag and fills it from child text. It passes bouquets to fromXMLBouquet and
 * appends the service at its end tag. Each method returns with the parser where its caller's loop
 * goes on. Parser and IO errors are printed and end the current loop, so a partly filled result
 * comes back.
 */
package com.beltenor.base.providers.tvs;

import com.beltenor.base.lan.beans.RequstEpgChanelBean;
import com.beltenor.base.pakects.iqs.EPGChannelIQ;

import java.io.IOException;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
* 查询电视EPG Service ID
*/
@Deprecated
public class EPGChannelRequestReplyIQProvider implements IQProvider {

	/**
	 * Reads until a serviceList or query end tag. The returned IQ holds whatever services were
	 * added before that point or before a caught error.
	 */
	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		EPGChannelIQ epgChannelIQ = new EPGChannelIQ();
		boolean done = false;
		while (!done) {
			try {
				int eventType = parser.next();
				String _tag = parser.getName();
				if (eventType == XmlPullParser.START_TAG) {
					if (_tag.equals("serviceList")) {
						fromXMLToEPGService(parser, epgChannelIQ);
					}
				} else if (eventType == XmlPullParser.END_TAG) {
					// fromXMLToEPGService returns after consuming the serviceList end tag, so
					// after a nested call this loop next stops on the query end tag.
					if (_tag.equals("serviceList")) {
						done = true;
					} else if (_tag.equals("query")) {
						done = true;
					}
				}
			} catch (XmlPullParserException e) {
				e.printStackTrace();
				break;
			} catch (IOException e) {
				e.printStackTrace();
				break;
			}
		}
		return epgChannelIQ;
	}

	/**
	 * Entered just past a bouquets start tag; returns after the bouquets end tag or when an event
	 * named service appears. Example:
	 * <bouquet><bouquetName>A</bouquetName><bouquetId>1</bouquetId></bouquet></bouquets> adds a
	 * Bouquet with name A and id 1 at </bouquet>, then breaks on </bouquets>.
	 */
	void fromXMLBouquet(XmlPullParser parser, RequstEpgChanelBean.EPGService epgService)
			throws Exception {
		// bouquet:<bouquet> <bouquetName>bouquetName</bouquetName>
		// <bouquetId>bouquetId</bouquetId> </bouquet>
		RequstEpgChanelBean.Bouquet bouquet = null;
		try {
			int eventType = parser.next();
			String _tag = parser.getName();
			// _tag is null on text events, so only START_TAG and END_TAG branches may
			// dereference _tag.
			while (!"service".equals(_tag)) {
				if (eventType == XmlPullParser.START_TAG) {
					if (_tag.equals("bouquet")) {
						bouquet = new RequstEpgChanelBean.Bouquet();
					} else if (_tag.equalsIgnoreCase("bouquetName")) {
						// Name and id text is kept only after a bouquet start tag has created the
						// object; these two tags match ignoring case.
						if (bouquet != null) {
							bouquet.setBouquetName(parser.nextText());
						}
					} else if (_tag.equalsIgnoreCase("bouquetId")) {
						if (bouquet != null) {
							bouquet.setBouquetId(parser.nextText());
						}
					}

				}else if (eventType == XmlPullParser.END_TAG) {
					if (_tag.equals("bouquet")) {
						if (bouquet != null) {
							epgService.getBouquetList().add(bouquet);
						}
					}
					if (_tag.equals("bouquets")) {
						break;
					}
				}
				eventType = parser.next();
				_tag = parser.getName();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Entered just past a serviceList start tag and stops after its end tag. Field tags must come
	 * after a service start tag, because epgService starts as null.
	 */
	private void fromXMLToEPGService(XmlPullParser parser,
			EPGChannelIQ epgChannelIQ) throws Exception {
		RequstEpgChanelBean.EPGService epgService = null;
		boolean done = false;
		while (!done) {
			try {
				int eventType = parser.next();
				String _tag = parser.getName();
				if (eventType == XmlPullParser.START_TAG) {
					if (_tag.equals("service")) {
						epgService = new RequstEpgChanelBean.EPGService();
					} else if (_tag.equals("serviceId")) {
						epgService.setServiceId(parser.nextText());
					} else if (_tag.equals("frequency")) {
						epgService.setFrequency(parser.nextText());
					} else if (_tag.equals("serviceName")) {
						epgService.setServiceName(parser.nextText());
					} else if (_tag.equals("type")) {
						epgService.setType(parser.nextText());
					} else if (_tag.equals("bouquets")) {
						// bouquets:<bouquets> <bouquet>bouquet1</bouquet>
						// <bouquet>bouquet2</bouquet> </bouquets>
						fromXMLBouquet(parser, epgService);
					}
				}else if (eventType == XmlPullParser.END_TAG) {
					// A service is added only at its end tag, so a service cut short by an error
					// is not added.
					if (_tag.equals("service")) {
						if (epgService != null) {
							epgChannelIQ.getServices().add(epgService);
						}
					} else if (_tag.equals("serviceList")) {
						done = true;
					}
				}
			} catch (XmlPullParserException e) {
				e.printStackTrace();
				break;
			} catch (IOException e) {
				e.printStackTrace();
				break;
			}
		}
	}
}
