/*
 * An IQImpl with no child element: getChildElementXML returns null.
 */
package com.beltenor.base.android.packet;

import com.beltenor.base.protocol.IQImpl;

public class PingIQ extends IQImpl 
{

	@Override
	public String getChildElementXML() 
	{
		return null;
	}

}
