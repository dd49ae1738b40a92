/*
 * Callback through which parsed results come back in one of three forms: a base bean, an IQ, or a
 * packet extension with its element name and namespace.
 */
package com.beltenor.base.providers.tvs;

import com.beltenor.base.beans.IgrsBaseBean;
import com.beltenor.base.pakects.TopCommonPacketExtension;
import com.beltenor.base.protocol.IQImpl;

public interface DevicesInfoCallback {
	public void pakcetBeanBack(IgrsBaseBean packet);
	public void packetIQcallback(IQImpl iq);
	public void packetExtcallback(String _name,String _namespace,TopCommonPacketExtension panckets);
}
