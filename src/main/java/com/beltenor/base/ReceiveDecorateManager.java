/*
 * Converts incoming XMPP packets into the app's parcelable entities. An IQ becomes an
 * IgrsBaseQuery with a numeric type code, and a packet extension becomes an IgrsBaseMessage of
 * type 4 holding the extension's XML.
 */
package com.beltenor.base;

import com.beltenor.base.pakects.TopBaseIQ;
import com.beltenor.base.pakects.TopCommonPacketExtension;
import com.beltenor.base.parcelable.IgrsBaseMessage;
import com.beltenor.base.parcelable.IgrsBaseQuery;

import org.jivesoftware.smack.packet.IQ;

public class ReceiveDecorateManager {
    /**
     * Maps the IQ type to a code: GET 0, SET 1, RESULT 2, ERROR 3; any other type keeps the
     * default 0.
     */
    public static IgrsBaseQuery parserAdpterBaseEntity(TopBaseIQ baseiniq, String accountID) {
        int type = 0;
        IQ.Type iqtype = baseiniq.getType();
        if (iqtype == IQ.Type.SET) {
            type = 1;
        } else if (iqtype == IQ.Type.GET) {
            type = 0;
        } else if (iqtype == IQ.Type.ERROR) {
            type = 3;
        } else if (iqtype == IQ.Type.RESULT) {
            type = 2;
        }
        IgrsBaseQuery IgrsBaseQuery = new IgrsBaseQuery(accountID, baseiniq.getTo(), type, baseiniq.getElementName(), baseiniq.getNamespace(), baseiniq.payloadToXML());
        return IgrsBaseQuery;
    }

    public static IgrsBaseMessage parserAdatperMessageEntity(TopCommonPacketExtension inpacketent, int mdnsCache) {
        IgrsBaseMessage adapterMessage = new IgrsBaseMessage();
        // Type 4 marks a message built from an extension, and its body is the whole extension
        // serialized as XML.
        adapterMessage.type = 4;
        adapterMessage.body = inpacketent.toXML();
        return adapterMessage;
    }
}
