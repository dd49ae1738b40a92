/*
 * Namespace URI strings and element names for XMPP queries. Private prefix fragments are joined
 * with suffixes when the class loads, so most public namespaces share a base followed by one or
 * more '#'-separated segments. Bare words such as BASE_ELEMENT, USER_ADD_SUBSCIRBE_ELEMENT and
 * USER_LOGIN_CHANGE are element names to pair with a namespace, not namespaces themselves.
 */
package com.beltenor.base.android.util;

/**
 * Xmpp name space.
 */
public class IgrsNameSpace{
	
	/**
	 * Basic
	 */
	public static final String BASE_ELEMENT							= "query";
	
	/**
	 * Each private fragment must be declared above the constants that use it, because Java rejects
	 * a forward reference to a static field inside an initializer.
	 */
	private static final String Base 								= "http://www.igrs.org/spec2.0/basic#";
	/**
	 * Ends in '#', so User + "devicesinfo" gives the basic prefix followed by "user#devicesinfo".
	 */
	private static final String User 								= Base + "user#";
	private static final String Device 								= Base + "device#";
	/**
	 * Mobile is a separate root and is not built on Base.
	 */
	private static final String Mobile                    			    = "http://www.igrs.org/spec2.0/mobile#";

	public static final String VerifyCode            				= Mobile  + "verifycode";  															 // 获取验证码
	public static final String SendSMS               				= Base    + "send#message";  														 // 发送短信
	
	public static final String UnBind	        					= Base 	  + "unbind";                          											 // 解除用户名和设备绑定
	/**
	 * Differs from UnBind only by the "#all" suffix, so a prefix comparison against UnBind would
	 * also match this one.
	 */
	public static final String UnBindAll	        				= Base 	  + "unbind#all";                      											 // 解除该ID所绑定的所有设备
	public static final String CheckBind	        				    = Base 	+ "isbind";                          											 // 查询当前ID与设备的绑定关系
	public static final String QueryOwner	        				    = Base 	+ "owner";                           											 // 查询设备所有者
	public static final String QueryBind	        				    = Base 	+ "querybind";                           											 // 查询设备绑定细节
	
	
	public static final String SetLocation_LocalDevice 				= Base    + "modify#location";  														 // 修改设备所在位置
	public static final String AddDevice	                    	    = Device  + "add";  															     // 根据bookmark添加绑定设备
	public static final String DelDevice	                    	    = Device  + "unlink";  															     // 根据bookmark解除该设备的绑定
	
	/**
	 * Three device-list namespaces share the suffix "devicesinfo" and differ only in prefix:
	 * Device here, Base for GetDeviceList_By_UserID and User for GetMyDeviceListBy_User.
	 */
	public static final String GetMyDeviceListBy_Device             = Device  + "devicesinfo";  													     // 获取我端设备列表
	public static final String GetLinkedDeviceInfo				 	= Base    + "linkeddevicesinfo";  														 // 获取关联设备列表
	public static final String GetMyDeviceInfo                      = Device  + "deviceinfo";  														     // 根据dididesc获取设备信息
	public static final String AddBookMark                          = Base    + "bookmark#add";  													     // 添加深度绑定
	public static final String GetBookMark                          = Base    + "bookmark#get";  													     // 获取bookmark
	public static final String RemoveBookMark                       = Base    + "bookmark#remove";  												     // 移除bookmark

	public static final String GetDeviceList_By_UserID              = Base + "devicesinfo";  												         // 用户名查询用户设备列表
	public static final String GetMyDeviceListBy_User               = User + "devicesinfo";  												         // 按用户获取设备列表
	/**
	 * Uses the same User prefix as GetMyDeviceListBy_User, with the suffix "devicesinfo_state".
	 */
	public static final String GetMyDeviceListWithStateBy_User      = User + "devicesinfo_state";  										         // 按用户获取设备列表及状态
	public static final String USER_ADD_SUBSCIRBE_NAMESPACE 		= Base + "SUBSRIBE"; 															 // 用户刷新订阅的名字空间
	public static final String USER_ADD_SUBSCIRBE_ELEMENT			=	 "subscribe"; 
	
	/**
	 * 以下为设备绑定
	 */
	public static final String UserBindDevice    					   = Base + "userbind";              												  // 用户绑定设备
	public static final String DeviceBindUser    					   = Base + "devicebind";              												  // 设备绑定用户
	
	public static final String USER_LOGIN_CHANGE_NAMESPACE			= Base + "userChange";						 						             // 用户登陆切换
	public static final String USER_LOGIN_CHANGE				    	=	"user";							
	
	/**
	 * Resource path
	 */
	public static final String Download								= "download";
	/**
	 * Download and Browse are plain path words, not URIs.
	 */
	public static final String Browse								= "browse";
	
	/**
	 * Holds the same string as XMLNS_LAN_APP, so the two compare equal.
	 */
	public static final String IGRS_BASIC_APPLICATION_VIDEO         = "http://www.igrslink.com/video";
	
	public static final String Resource								= "http://www.igrs.org/spec2.0/resource";
	public static final String XMLNS_LAN_APP						= "http://www.igrslink.com/video";					
	public static final String XmlnsURLPhotoRes						= "http://www.igrslnik.com/photo#yopoo";
	public static final String XmlnsGetFile                     	= "http://www.igrslink.com/resource#get";
	public static final String XmlnsReturnFile						= "http://www.igrslink.com/resource#result";	
	public static final String XmlnsLocal                       	= "http://www.igrslink.com/media#lan";
	public static final String XmlnsQiYi							= "http://www.igrslink.com/qiyi#video";
	public static final String Tv_Command				       		= "http://www.igrslink.com/hisense";				 //电视命令
	public static final String XmlnsTvCommand			       		= "http://www.igrslink.com/tv#command";				 //DLNA 电器命令
	
	
	
	/**
	 * An element name, not a namespace URI.
	 */
	public static final String XmlnsElement_Application       		= "application";
	public static final String XmlnsExtension       		  		= "http://www.igrs.org/spec2.0/extenstion";
	
	/**
	 * A private fragment ending in '#', used only by Video_Recommend and Video_Key.
	 */
	private static final String Extension_C3ti						= "http://www.igrs.org/extension#c3ti#";
	public static final String  Video_Recommend         			= Extension_C3ti  + "video";
	public static final String  Video_Key         					= Extension_C3ti  + "key";				
	
	/**
	 * File transportion
	 */
	private static final String Ftp									="http://www.igrs.org/spec2.0/ftp#";
	/**
	 * Ftp ends in '#', so this is that root followed by "send"; Ftp_RePly follows the same pattern
	 * with "reply".
	 */
	public static final String Ftp_Send								=Ftp+"send";
	public static final String Ftp_RePly							=Ftp+"reply";
}
