/*
 * Lazy singleton whose getInstance creates the shared static errLists on the first call; errLists
 * stays null until then.
 */
package com.example.hisense_ac_client_v2.util;

import java.util.ArrayList;
import java.util.List;

//存放所有错误信息列表
public class ErrorInfor {
	private static ErrorInfor errorInfor = null;
	public static List<ErrorLog> errLists;
    public static ErrorInfor getInstance(){
    	if(errorInfor==null){
    		errorInfor = new ErrorInfor();  
    		errLists = new ArrayList<ErrorLog>();
    	}
		return errorInfor;  
    }  

}
