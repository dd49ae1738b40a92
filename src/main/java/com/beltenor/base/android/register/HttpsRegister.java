/*
 * Builds registration URLs for user and device accounts on the host named by the igrs.server.host
 * setting, port 5281, and sends each one as an HTTPS GET through HttpsGet. Every request carries a
 * version and a token, which is the MD5 digest from IgrsUtil of the id followed by a fixed key.
 * Both public methods return null when HttpsGet could not be built or run; the exception is
 * printed, not thrown.
 */
package com.beltenor.base.android.register;

import com.beltenor.base.android.util.Config;
import com.beltenor.base.android.util.IgrsUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class HttpsRegister {
	/**
	 * This is read once when the class loads, and both URL prefixes below are built from it then,
	 * so later changes to the setting are not picked up.
	 */
	private static String host = Config.getKey("igrs.server.host");
	private static String port = "5281";
	private static String version = "1";
	private static String IGRSKey = "IGRS";
	private static String url_register_user = "https://" + host + ":" + port
			+ "/user/register?";

	private static String VendorKey = "VENDOR";
	private static String url_register_device = "https://" + host + ":" + port
	+ "/device/register?";
	
	/**
	 * Https  get 方式到达Register Server ,进行IGRSID 的注册
	 * @param id 
	 * @param password
	 * @return HttpsResponseInfo
	 * */
	public static HttpsResponseInfo registerUser(String id, String password){
		String url = get_RegisterUser_Url(id, password);
		HttpsResponseInfo hri = null;
		if( url!=null ){
			try {
				HttpsGet httpsGet = new HttpsGet(url);
				hri = httpsGet.doGetRun();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return hri;
	}

	/**
	 * Https  get 方式到达Register Server,进行Device 的注册
	 * */
	public static HttpsResponseInfo registerDevice(String deviceId, String password,String verifycode,String vendorCode,
                                                   String model,String type,String vendorToken){
		String url = get_RegisterDevice_Url(deviceId, password, verifycode, vendorCode, model, type, vendorToken);
		HttpsResponseInfo hri = null;
		if( url!=null ){
			try {
				HttpsGet httpsGet = new HttpsGet(url);
				hri = httpsGet.doGetRun();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return hri;
	}
	
	/**
	 * get the whole register url for get method 
	 * @param id
	 * @param password
	 * @return String whole url
	 */
	private static String get_RegisterUser_Url(String id, String password){
		String str = url_register_user;
		// Example: id "u1" gives a token that is the MD5 of "u1IGRS". userid and password are
		// URL-encoded as UTF-8, so characters such as & or a space stay inside their own
		// parameter.
		str = str+"version="+version+"&token="+IgrsUtil.EncoderByMD5(id+IGRSKey)+"&userid="+encode(id)
			+"&password="+encode(password);
		return str;
	}

	/**
	 * UTF-8 is a charset every Java platform must support, so the raw-string fallback is not
	 * expected to run.
	 */
	private static String encode(String s){
		if (s == null) {
			return null;
		}
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}
	
	private static String get_RegisterDevice_Url(String id, String password,String verifycode,String vendorCode,
			String model,String type,String vendorToken){
		String str = url_register_device;
		// Here the token is built from VendorKey rather than the user key, and the device fields
		// are appended as given without URL encoding.
		str = str+"version="+version+"&token="+IgrsUtil.EncoderByMD5(id+VendorKey)+"&deviceid="+id
			+"&password="+password+"&verifycode="+verifycode+"&type="+type+"&vendor="+vendorCode+"&model="+model;
		return str;
	}
	
	
}
