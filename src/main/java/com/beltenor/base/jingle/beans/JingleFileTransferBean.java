/*
 * Carries a file transfer request: the path of the file to transfer, the requesting user's JID and
 * a player type, sent as a query element in the transfer_file namespace. payloadToXML writes file,
 * user and playerType items. fromXML reads the same tag names back until the closing query tag, so
 * the two methods must stay in step.
 */
package com.beltenor.base.jingle.beans;

import com.beltenor.base.android.util.IgrsType;
import com.beltenor.base.beans.IgrsBaseBean;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class JingleFileTransferBean extends IgrsBaseBean
{

	/**
	 * 该类为文件传输协议的beans，其用来接收一个文件传输的请求，这个请求携带发送方jid，及需求请求服务器传输的文件路径
	 * 
	 */
	private static final long serialVersionUID = 8546794820385675658L;
	/**
	 * 文件路径
	 */
	private String transferFilePath;

	/**
	 * 设备的jid，即该设备在服务器上面的id
	 */
	private String remoteUserJid;

	/**
	 * 文件的种类，默认是pic，可根据该参数用不同的播放器播放其内容
	 */
	private IgrsType.FileType fileType = IgrsType.FileType.pic;

	public IgrsType.FileType getFileType()
	{
		return fileType;
	}

	public void setFileType(IgrsType.FileType fileType)
	{
		this.fileType = fileType;
	}

	public String getTransferFilePath()
	{
		return transferFilePath;
	}

	public void setTransferFilePath(String transferFilePath)
	{
		this.transferFilePath = transferFilePath;
	}

	public String getRemoteUserJid()
	{
		return remoteUserJid;
	}

	public void setRemoteUserJid(String remoteUserJid)
	{
		this.remoteUserJid = remoteUserJid;
	}

	@Override
	public String getChildElement()
	{
		return "query";
	}

	@Override
	public String getNamespace()
	{
		return "http://www.igrs.org/jingle/transfer_file";
	}

	/**
	 * 输出文件路径、用户jid及文件种类
	 */
	@Override
	public String payloadToXML()
	{
		StringBuilder bf = new StringBuilder(100);
		addSingleItem(bf, "file", transferFilePath);
		addSingleItem(bf, "user", remoteUserJid);
		// The enum name is written so that FileType.valueOf in fromXML can restore it.
		addSingleItem(bf, "playerType", fileType.name());
		return bf.toString();
	}

	/***
	 * 解析出文件的路径、用户jid及文件种类
	 */
	@Override
	public void fromXML(XmlPullParser parser) throws Exception
	{
		// Stops at the end tag named query. A parse or I/O error is printed and ends reading,
		// keeping the fields read so far. Start tags other than the three known ones are skipped.
		boolean done = false;
		while (!done)
		{
			try
			{
				int eventType = parser.next();

				// tagName is null on text events, but it is only compared inside the start-tag and
				// end-tag branches.
				String tagName = parser.getName();
				if (eventType == XmlPullParser.START_TAG)
				{
					if (tagName.equals("file"))
					{
						setTransferFilePath(parser.nextText());
					}
					else if (tagName.equals("user"))
					{
						setRemoteUserJid(parser.nextText());
					}
					else if (tagName.equals("playerType"))
					{
						// An unknown player type makes valueOf throw IllegalArgumentException,
						// which is not caught here and propagates out of fromXML. If the element
						// is absent, the pic default stays.
						setFileType(IgrsType.FileType.valueOf(parser.nextText()));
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

}
