/*
 * Carries the address, port, file path and file format of a file offered for receiving, as the
 * payload of a query element in the receive_file namespace. payloadToXML writes the four fields as
 * items and fromXML reads them back by tag name, so the tag names in the two methods must stay in
 * step.
 */
package com.beltenor.base.jingle.beans;

import com.beltenor.base.beans.IgrsBaseBean;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class JingleAccpetFileBean extends IgrsBaseBean
{
	private static final long serialVersionUID = 4185176938725990869L;
	private String fullIP;
	private String fullPort;
	private String filePath;
	/**
	 * This default stays when no application element is received.
	 */
	private FileFormat fileFormat = FileFormat.SingleFile;

	public String getFullIP()
	{
		return fullIP;
	}

	public void setFullIP(String fullIP)
	{
		this.fullIP = fullIP;
	}

	public String getFullPort()
	{
		return fullPort;
	}

	public void setFullPort(String fullPort)
	{
		this.fullPort = fullPort;
	}

	public String getFilePath()
	{
		return filePath;
	}

	public void setFilePath(String filePath)
	{
		this.filePath = filePath;
	}

	public FileFormat getFileFormat()
	{
		return fileFormat;
	}
	
	public void setFileFormat(FileFormat fileFormat)
	{
		this.fileFormat = fileFormat;
	}

	@Override
	public String getChildElement()
	{
		return "query";
	}

	@Override
	public String getNamespace()
	{
		return "http://www.igrs.org/jingle/receive_file";
	}

	@Override
	public String payloadToXML()
	{
		StringBuilder bf = new StringBuilder(100);
		addSingleItem(bf, "ipAddress", fullIP);
		addSingleItem(bf, "port", fullPort);
		addSingleItem(bf, "file", filePath);
		// Writes the enum constant's name, which fromXML turns back into a value with
		// FileFormat.valueOf.
		addSingleItem(bf, "application", fileFormat.name());
		return bf.toString();
	}

	@Override
	public void fromXML(XmlPullParser parser) throws Exception
	{
		// Reads events until the closing query tag. A parse or I/O error is printed and ends
		// reading, keeping whatever fields were set so far.
		boolean done = false;
		while (!done)
		{
			try
			{
				int eventType = parser.next();

				// getName is used only for START_TAG and END_TAG events, where it is not null.
				String tagName = parser.getName();
				if (eventType == XmlPullParser.START_TAG)
				{
					if (tagName.equals("ipAddress"))
					{
						setFullIP(parser.nextText());
					}
					else if (tagName.equals("application"))
					{
						// A name that is not a FileFormat constant makes valueOf throw
						// IllegalArgumentException. These catch blocks do not handle it, so it
						// propagates out of fromXML.
						setFileFormat(FileFormat.valueOf(parser.nextText()));
					}
					else if (tagName.equals("port"))
					{
						setFullPort(parser.nextText());
					}
					else if (tagName.equals("file"))
					{
						setFilePath(parser.nextText());
					}
				}
				else if (eventType == XmlPullParser.END_TAG)
				{
					if (tagName.equals("query"))
					{
						done = true;
					}
				}
			}
			catch (XmlPullParserException e)
			{
				e.printStackTrace();
				break;
			}
			catch (IOException e)
			{
				e.printStackTrace();
				break;
			}
		}

	}
	
	public static enum FileFormat {
		SingleFile,
		Vedio,
		Voice
	}

}
