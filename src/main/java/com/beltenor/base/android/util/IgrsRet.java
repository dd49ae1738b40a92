/*
 * Integer result codes. The 20xx values are this library's own results, and 2000 alone means
 * success; the smaller values reuse standard HTTP status numbers. The constants are not in numeric
 * order, and 2014 sits apart under the HTTP heading, so check the whole class before adding a code
 * so that no number is used twice.
 */
package com.beltenor.base.android.util;

/**
 * Base Codes.Base codes which could callback to developer.
 */
public class IgrsRet {


	/**
	 * Basic Codes.
	 */
	public static final int IGRS_RET_OK                		 						= 2000;
	public static final int IGRS_RET_FAIL                      						= 2001;
	
	public static final int IGRS_RET_ERR_NET                 						= 2002;
	public static final int IGRS_RET_ERR_NOT_CONN_SERVER     						= 2003;
	public static final int IGRS_RET_ERR_NOT_INIT            						= 2004;
	public static final int IGRS_RET_ERR_ID_OR_PSW									= 2005;
	public static final int IGRS_RET_ERR_NO_DEVICE									= 2006;
	public static final int IGRS_RET_ALREADY_BIND_DEVICE 				   	        = 2007;
	public static final int IGRS_RET_ERR_USER_EXISTED  				   	        = 2008;				//  已经存在的用户
	public static final int IGRS_RET_ERR_CONFLICT							        = 2009;
	public static final int IGRS_RET_ERR_PARAM              						= 2010;
	public static final int IGRS_RET_ERR_MOBILE_NUMBER      						= 2011;
	public static final int IGRS_RET_ERR_VERIFY_CODE        						= 2012;
	public static final int IGRS_ENVIROMENT_NOT_MOUNTED       						= 2015;
	public static final int EXECUTION_NOT_RESPOND                                   = 2016;
	/**
	 * Value 2013 is declared after 2015 and 2016; counting 2014 below, the range from 2000 to 2019
	 * has no gaps.
	 */
	public static final int IGRS_RET_ERR_IGRS_IS_RUNNING                            = 2013;          
	public static final int IGRS_RET_USER_NOT_EXIST                                 = 2017;             //  当前登录用户不存在
	public static final int IGRS_RET_INPUT_USER_NULL                                = 2018;
	public static final int IGRS_RET_INPUT_USER_FORMAT_WRONG                        = 2019;
	/**
	 * Http Error codes.
	 */
	public static final int Error_HttpServerNotRunning       	= 2014;
	
	/**
	 * Http Error
	 */
	public static final int HTTP_SERVER_NOT_RESPONSE  			= 502;   //	Bad Gateway
	/**
	 * These hold the HTTP status numbers themselves, so they can be compared directly with a
	 * response status.
	 */
	public static final int HTTP_NOT_RIGHT_REQUEST    			= 404;  //		NOT FOUND  无效请求
	public static final int HTTP_REQUEST_NOT_KNOWN   		  	= 400;  //   	Bad  Request
	public static final int HTTP_SERVER_EGJECT                  = 403;  //      Forbidden
	


}
