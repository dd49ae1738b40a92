package com.example.hisense_ac_client_v2.util;

/**
 * One fault entry of errorcode.xml: its name and code.
 */
public class ErrorLog {
	private String name;
	/**
	 * The code is kept and compared as text, not as a number.
	 */
	private String code;
	public void setName(String name){
		this.name = name;
	}
	public void setCode(String code){
		this.code = code;
	}
	public String getName(){
		return name;
	}
	public String getCode(){
		return code;
	}
}
