package com.beltenor.base.util;

/**
 * Builds XML text piece by piece from pull parser events (see ExtensionImplProvider). Text, entity
 * and attribute values are escaped; CDATA, comments, processing instructions and the doctype are
 * written as given.
 */
public class XmlBuilder {

	private final StringBuilder sb = new StringBuilder();

	public XmlBuilder() {
	}

	/**
	 * @param text the doctype content as XmlPullParser.getText() returns it for DOCDECL
	 */
	public void writeDocDecl(String text) {
		// No space is added, so the text must begin with its own whitespace.
		sb.append("<!DOCTYPE").append(text).append(">");
	}

	/**
	 * A null prefix (for the tag or an attribute) writes the bare name.
	 */
	public void writeStartTag(String prefix, String name, String[] attrPrefixes,
			String[] attrNames, String[] attrValues) {
		sb.append("<");
		appendName(prefix, name);
		// attrPrefixes and attrValues must be at least as long as attrNames.
		for (int i = 0; i < attrNames.length; i++) {
			sb.append(" ");
			appendName(attrPrefixes[i], attrNames[i]);
			sb.append("=\"");
			appendEscaped(attrValues[i]);
			sb.append("\"");
		}
		sb.append(">");
	}

	public void writeEndTag(String prefix, String name) {
		sb.append("</");
		appendName(prefix, name);
		sb.append(">");
	}

	public void writeText(String text) {
		appendEscaped(text);
	}

	/**
	 * The text must not contain "]]>", which would end the section early.
	 */
	public void writeCdSect(String text) {
		sb.append("<![CDATA[").append(text).append("]]>");
	}

	/**
	 * The parser hands over the resolved replacement text, so it is written back as escaped text.
	 */
	public void writeEntityRef(String text) {
		appendEscaped(text);
	}

	public void writeProcessingInstruction(String text) {
		sb.append("<?").append(text).append("?>");
	}

	public void writeComment(String text) {
		sb.append("<!--").append(text).append("-->");
	}

	@Override
	public String toString() {
		return sb.toString();
	}

	private void appendName(String prefix, String name) {
		if (prefix != null) {
			sb.append(prefix).append(":");
		}
		sb.append(name);
	}

	/**
	 * A null text writes nothing, so a null attribute value gives name="". Apostrophes are kept as
	 * they are, because attribute values are always written in double quotes.
	 */
	private void appendEscaped(String text) {
		if (text == null) {
			return;
		}
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			default:
				sb.append(c);
			}
		}
	}
}
