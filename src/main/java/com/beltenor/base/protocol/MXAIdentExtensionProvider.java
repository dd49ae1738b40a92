/*
 * Registers itself for element "x" in namespace "mxa:ident" and builds an MXAIdentExtension. It
 * reads the text of "token" and "namespace" child elements into that extension and skips any other
 * children.
 */
package com.beltenor.base.protocol;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.xmlpull.v1.XmlPullParser;

public class MXAIdentExtensionProvider implements PacketExtensionProvider
{
    public static void install(ProviderManager manager)
    {
        manager.addExtensionProvider("x", "mxa:ident", new MXAIdentExtensionProvider());
    }
    
    public PacketExtension parseExtension(XmlPullParser parser) throws Exception
    {
        MXAIdentExtension mie = new MXAIdentExtension();
        boolean done = false;
        
        while (!done)
        {
            // Reads events until an end tag whose name equals the element name reported by the new
            // extension. nextText consumes each child's text and its closing tag.
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG)
            {
                if (parser.getName().equals("token"))
                    mie.setToken(parser.nextText());
                else if (parser.getName().equals("namespace"))
                    mie.setConsumerNamespace(parser.nextText());
            }
            else if (eventType == XmlPullParser.END_TAG)
            {
                if (parser.getName().equals(mie.getElementName()))
                    done = true;
            }
        }
        
        return mie;
    }
}
