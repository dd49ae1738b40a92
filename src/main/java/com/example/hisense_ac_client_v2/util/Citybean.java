/*
 * Holds a city name and code pair, filled by PullCitycodeParser while it scans city entries.
 */
package com.example.hisense_ac_client_v2.util;

public class Citybean {
	private String cityName;
	private String cityCode;
	public void setName(String name){
		cityName = name;
	}
	public void setCode(String code){
		cityCode = code;
	}
	public String getName(){
		return cityName;
	}
	public String getCode(){
		return cityCode;
	}
}
