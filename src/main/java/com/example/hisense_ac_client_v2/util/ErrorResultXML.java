/*
 * Parses an error-log XML stream with a namespace-aware SAX parser and reports each errorlog
 * element to a caller's Handler. SendHandler builds one ErrorLog per errorlog element from the
 * text of its ename and ecode children, sends it with what 0 once the element closes, and sends
 * what 1 when the document ends. Parsing runs on the calling thread and sleeps 200 ms per entry
 * and 2 s at the end, so it blocks that thread. Parse errors are logged and end the parse.
 */
package com.example.hisense_ac_client_v2.util;

import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ErrorResultXML {

	Handler handler;

	/**
	 * A null stream does nothing: no handler is stored and no message is sent.
	 */
	public void errorHandler(InputStream inputStream,Handler mhandler) {

		SAXParserFactory saxfactory = SAXParserFactory.newInstance();
		saxfactory.setNamespaceAware(true);
		try {

			SAXParser mparser = saxfactory.newSAXParser();
			if (inputStream != null) {
				handler = mhandler;
				SendHandler sendHandler = new SendHandler();
				mparser.parse(inputStream, sendHandler);

			}
		} catch (ParserConfigurationException e) {

			e.printStackTrace();
		} catch (SAXException e) {

			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		}

	}

	private class SendHandler extends DefaultHandler {

		String tagName = "";
		ErrorLog log;

		@Override
		public void endDocument() throws SAXException {   //重写  			
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			Message msg = handler.obtainMessage();
			msg.what = 1;
			handler.sendMessage(msg);
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			// tagName becomes null after every end tag, so whitespace or text between elements is
			// skipped.
			if (tagName == "" || tagName == null) {
				return;
			}
			String data = new String(ch, start, length);
			if (data != null && !"".equals(data.trim())) {

				if (tagName.equalsIgnoreCase("ename")) {

					log.setName(data);
				} else if (tagName.equalsIgnoreCase("ecode")) {
					log.setCode(data);
				}
			}
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {

			// Each errorlog gets its own ErrorLog object, created at its start tag, so receivers
			// keep distinct objects.
			if (localName.equalsIgnoreCase("errorlog")) {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (handler != null && log != null) {
					Message message = new Message();
					message.obj = log;
					message.what = 0;
					handler.sendMessage(message);
				}
			}
			tagName = null;
		}

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			if (localName.equalsIgnoreCase("errorlog")) {
				log = new ErrorLog();
			}
			// localName is filled in because the factory is namespace-aware.
			tagName = localName;
		}
	}

}
