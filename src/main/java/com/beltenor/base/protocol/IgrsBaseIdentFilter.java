/*
 * Accepts a packet only when the base PacketExtensionFilter matches and getExtension returns a
 * non-null extension for the same element and namespace, cast to TopCommonPacketExtension. equals
 * and hashCode both use element and namespace, so two filters built with the same pair compare
 * equal and hash alike.
 */
package com.beltenor.base.protocol;

import com.beltenor.base.pakects.TopCommonPacketExtension;

import org.jivesoftware.smack.filter.PacketExtensionFilter;
import org.jivesoftware.smack.packet.Packet;

public class IgrsBaseIdentFilter extends PacketExtensionFilter{

	private String namespace;
	private String element;
	public IgrsBaseIdentFilter(String namespace,String element) {
		// The superclass takes element first and namespace second, the reverse of this
		// constructor's argument order.
		super(element, namespace);
		this.namespace=namespace;
		this.element=element;
	}

	@Override
	public boolean accept(Packet packet) {
		
    	if (super.accept(packet)){
    		TopCommonPacketExtension mie = 
    			(TopCommonPacketExtension) packet.getExtension(element, namespace);

    		if (mie != null)
    			return true;
    	}
    	
    	return false;
	}

    @Override
    public int hashCode() {
    	
        // Combines both fields with the usual multiplier of 31; a null field contributes 0.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((element == null) ? 0 : element.hashCode());
        result = prime * result + ((namespace == null) ? 0 : namespace.hashCode());
        return result;
  
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Requires the exact same class, so a subclass instance is never equal to a plain filter.
        if (getClass() != obj.getClass())
            return false;
        IgrsBaseIdentFilter other = (IgrsBaseIdentFilter) obj;
        if (element == null) {
            if (other.element != null)
                return false;
        } else if (!element.equals(other.element))
            return false;
        if (namespace == null) {
            if (other.namespace != null)
                return false;
        } else if (!namespace.equals(other.namespace))
            return false;
        return true;
    }

    
}
