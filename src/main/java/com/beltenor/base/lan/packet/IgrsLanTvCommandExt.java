/*
 * TV command extension that fixes the application namespace and renders its five command fields as
 * XML-escaped attributes of one self-closing command element. The five-argument constructor builds
 * the body immediately. After the no-argument constructor or any setter, setBody() has to be
 * called again, as the provider does, because toXML emits the stored body rather than the fields.
 */
package com.beltenor.base.lan.packet;

import org.jivesoftware.smack.util.StringUtils;

public class IgrsLanTvCommandExt extends IgrsLanExt{
	private String cmdClass;//命令的类型
	private String cmdType;//命令执行的类型
	private String cmdParam;
	private String cmdCtrl;//命令执行时的标记
	private String cmdValue;//命令的参数
	
	public IgrsLanTvCommandExt(){
		super("http://www.igrslink.com/tv#command");
	}
	
	public IgrsLanTvCommandExt(String cmdClass,String cmdType,String cmdParam,String cmdCtrl,String cmdValue){
		super("http://www.igrslink.com/tv#command");
		this.cmdClass = cmdClass;
		this.cmdType = cmdType;
		this.cmdParam = cmdParam;
		this.cmdCtrl = cmdCtrl;
		this.cmdValue = cmdValue;
		setBody();
	}
	
	/**
	 * This no-argument overload builds the string and passes it to IgrsLanExt.setBody(String), so
	 * escaping happens here rather than in the parent.
	 */
	public void setBody(){
			String body = "<command class=\""+StringUtils.escapeForXML(cmdClass)+"\" type=\""+StringUtils.escapeForXML(cmdType)
					+"\" param=\""+StringUtils.escapeForXML(cmdParam)+"\" ctrl=\""+StringUtils.escapeForXML(cmdCtrl)
					+"\" value=\""+StringUtils.escapeForXML(cmdValue)+"\"/>";
			setBody(body);
	}
	
	public void setCmdClass(String cmdClass){
		this.cmdClass = cmdClass;
	}
	
	public String getCmdClass(){
		return cmdClass;
	}
	
	public void setCmdType(String cmdType){
		this.cmdType = cmdType;
	}
	
	public String getCmdType(){
		return cmdType;
	}
	
	public void setCmdParam(String cmdParam){
		this.cmdParam = cmdParam;
	}
	
	public String getCmdParam(){
		return cmdParam;
	}
	
	public void setCmdCtrl(String cmdCtrl){
		this.cmdCtrl = cmdCtrl;
	}
	
	public String getCmdCtrl(){
		return cmdCtrl;
	}
	
	public void setCmdValue(String cmdValue){
		this.cmdValue = cmdValue;
	}
	
	public String getCmdValue(){
		return cmdValue;
	}
}
