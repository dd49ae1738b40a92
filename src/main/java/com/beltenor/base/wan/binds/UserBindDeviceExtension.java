/*
 * Smack packet extension, by default an igrs element in the userbinddevice namespace, carrying a
 * verification code.
 */
package com.beltenor.base.wan.binds;

import org.jivesoftware.smack.packet.DefaultPacketExtension;

/**
 * 用户绑定PacketExtension
 */

public class UserBindDeviceExtension extends DefaultPacketExtension{

    public static String NAME = "igrs";
    public static String XMLNS = "http://www.igrs.org/userbinddevice";
    private String verifyCode;

    public UserBindDeviceExtension(){
        this(NAME, XMLNS);
    }

    public UserBindDeviceExtension(String elementName, String namespace){
        super(elementName,namespace);
    }

    public String getVerifyCode(){
        return verifyCode;
    }

    public void setVerifyCode(String verifyCode){
        this.verifyCode = verifyCode;
        // Also stored as the verifycode name/value pair of DefaultPacketExtension, so the code
        // goes into the extension's XML and not only into the field.
        setValue("verifycode",verifyCode);
    }

}
