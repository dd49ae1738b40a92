/*
 * Parses an extension element of any shape by copying every parser event into an XmlBuilder, then
 * returns an anonymous TopCommonPacketExtension whose payloadToXML yields that copied XML under
 * the element name and namespace given at construction. A stack of the qualified names of tags
 * opened during parsing tracks nesting. An end tag met while the stack is empty belongs to an
 * element opened before parsing began. That end tag stops the loop and is not written.
 */
package com.beltenor.base.protocol;

import com.beltenor.base.pakects.TopCommonPacketExtension;
import com.beltenor.base.util.XmlBuilder;

import java.util.LinkedList;
import java.util.List;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

public class ExtensionImplProvider implements PacketExtensionProvider {

    public String namespace;
    public String elementName;

    public ExtensionImplProvider(String namespace, String elementName) {
        this.namespace = namespace;
        this.elementName = elementName;
    }
    
    public String getNamespace() {
        return namespace;
    }
    
    public String getElementName() {
        return elementName;
    }

    public PacketExtension parseExtension(XmlPullParser parser)
            throws Exception
    {
        // Holds "prefix:name" (or just "name" when there is no prefix) for each tag opened inside
        // the payload and not yet closed.
        List<String> stack = new LinkedList<String>();
        final XmlBuilder xml = new XmlBuilder();
        boolean done = false;
        do {
            // nextToken is used instead of next so that comments, CDATA sections, entity
            // references, processing instructions and whitespace are reported individually and can
            // be reproduced in the copy.
            switch (parser.nextToken())
            {
                // Reaching the end of input also ends the loop, so truncated XML returns what was
                // copied so far instead of looping forever.
                case XmlPullParser.END_DOCUMENT:
                    done = true;
                    break;
                case XmlPullParser.DOCDECL:
                    xml.writeDocDecl(parser.getText());
                    break;
                case XmlPullParser.START_TAG:
                    String prefix = parser.getPrefix();
                    String name = parser.getName();
                    int count = parser.getAttributeCount();
                    String[] attributePrefixes = new String[count];
                    String[] attributeNames = new String[count];
                    String[] attributeValues = new String[count];
                    for ( int i=0; i < count; i++)
                    {
                        attributePrefixes[i] = parser.getAttributePrefix(i);
                        attributeNames[i] = parser.getAttributeName(i);
                        attributeValues[i] = parser.getAttributeValue(i);
                    }
                    stack.add((prefix != null ? prefix + ":" : "") + name);
                    
                    xml.writeStartTag(prefix, name, attributePrefixes, attributeNames, attributeValues);
                    break;
                case XmlPullParser.END_TAG:
                    // Nothing is open inside the payload, so this end tag closes the enclosing
                    // extension element; it is left out of the copy.
                    if (stack.isEmpty())
                    {
                        done = true;
                        break;
                    }
                    prefix = parser.getPrefix();
                    name = parser.getName();
                    xml.writeEndTag(prefix, name);
                    // Searches from the top for the most recently opened tag with this name and
                    // removes it together with everything above it. For example, [a, b, c] closed
                    // by "b" leaves [a]. An end tag with no matching entry leaves the stack
                    // unchanged.
                    for ( int i=stack.size()-1; i>=0; i--)
                    {
                        if (stack.get(i).equals((prefix != null ? prefix + ":" : "") + name))
                        {
                            for ( int j=stack.size()-1; j>=i; j--)
                                stack.remove(j);
                            break;
                        }
                    }
                    break;
                case XmlPullParser.TEXT:
                case XmlPullParser.IGNORABLE_WHITESPACE:
                    xml.writeText(parser.getText());
                    break;
                case XmlPullParser.CDSECT:
                    xml.writeCdSect(parser.getText());
                    break;
                case XmlPullParser.ENTITY_REF:
                    xml.writeEntityRef(parser.getText());
                    break;
                case XmlPullParser.PROCESSING_INSTRUCTION:
                    xml.writeProcessingInstruction(parser.getText());
                    break;
                case XmlPullParser.COMMENT:
                    xml.writeComment(parser.getText());
                    break;
            }
        }
        while (!done);
        
        // The anonymous subclass captures the builder, so its payload is exactly the text gathered
        // above.
        TopCommonPacketExtension extension = new TopCommonPacketExtension(elementName, namespace) {
		
			@Override
			public String payloadToXML() {
				return xml.toString();
			}
		};
        return extension;
    }

}
