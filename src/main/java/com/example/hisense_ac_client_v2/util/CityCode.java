package com.example.hisense_ac_client_v2.util;

import java.util.List;

/**
 * A city or a province of citylist.xml: name, code and, for a province, its cities.
 */
public class CityCode {
	private String name;
	private String code;
	private List<CityCode> list;
	public void setName(String name){
		this.name = name;
	}
	public void setCode(String code){
		this.code = code;
	}
	public void setList(List<CityCode> list){
		this.list = list;
	}
	public String getName(){
		return name;
	}
	public String getCode(){
		return code;
	}
	/**
	 * Null until setList is called.
	 */
	public List<CityCode> getList(){
		return list;
	}
}
