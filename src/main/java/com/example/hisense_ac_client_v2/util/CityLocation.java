/*
 * Tracks the device position through the network location provider and turns it into a city name
 * by reverse geocoding. startLocation registers a listener whose callbacks, plus one immediate
 * call, run refreshGPS, which copies the last known coordinates into shared fields and starts a
 * background thread. That thread fetches geocoding JSON over HTTP, takes a city name from the
 * first result and posts it to a Handler on the thread that created this object. The Handler
 * broadcasts a city-changed intent when automatic mode is on and the name differs from
 * CityInfo.CityName. StopLocation needs startLocation to have run first, since the manager and
 * listener are set there.
 */
package com.example.hisense_ac_client_v2.util;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityLocation {

	 private static CityLocation cityLocation = null;  
	    public Context context;
	    public CityLocation(Context context){  
	        this.context = context;  
	    }  
	    /**
	     * Returns the first instance ever created; later calls ignore their context argument.
	     */
	    public static CityLocation getInstance(Context context){  
	        if(  cityLocation == null){
	        	cityLocation = new CityLocation(context);  
	          }  
	        return cityLocation;  
	    } 
	
	    LocationManager locationManager;
		LocationListener locationListener;
	    public String cityUrl;
	    public double latitude=0.0;        //纬度
	    public double longitude=0.0;       //经度
	    private Thread city_Thread = null;
	    /**
	     * Set by the geocoding thread and stays empty until a lookup succeeds.
	     */
	    public String city_name = "";
	    /**
	     * True only after requestLocationUpdates succeeds; StopLocation clears it.
	     */
	    public boolean hasListener = false;
	    
	    //设置获取城市编码线程
		Runnable city_Runnable = new Runnable(){
			@Override
			public void run() {
	            // The message is bound to city_Handler, so sendMessage delivers it on that
	            // Handler's thread.
	            Message msg = Message.obtain(city_Handler);
	            // The coordinates are read when the thread runs, so a later refreshGPS can change
	            // them before this URL is built.
	            cityUrl="http://maps.google.com/maps/api/geocode/json?latlng=" + latitude+","+longitude + "&language=zh-CN&sensor=true";
	            String result_city = connServerForResult(cityUrl);
	            // A response of 57 characters or fewer, including the empty string
	            // connServerForResult returns on any failure, is ignored and nothing is posted.
	            if(result_city.length()>57){
	            	JSONObject mJsonObject = null;  
		            try {
		            	JSONObject city_JsonObj = null;
		            	mJsonObject = new JSONObject(result_city);  
		            	JSONArray JsonArray = mJsonObject.getJSONArray("results");  
		            	mJsonObject = JsonArray.getJSONObject(0);  //获取JSONArray的第一个对象，即包含address_components的位置信息对象  
		                JsonArray = mJsonObject.getJSONArray("address_components");           //获取address_components对象中的对象array  
		                // The city is taken from the fourth address component; a shorter array
		                // throws JSONException, which the catch below handles.
		                city_JsonObj = JsonArray.getJSONObject(3); //获取array列表中保存的位置数据信息
		                city_JsonObj.getString("long_name");
		                city_name =city_JsonObj.getString("long_name");
		                
		                // what 0 is the only case the Handler acts on.
		                msg.what = 0;
		    			Bundle b = new Bundle();     
		    			b.putString("city", city_name);
		    			msg.obj = b;
		    			city_Handler.sendMessage(msg);
		            }catch (JSONException e2) {  
		                e2.printStackTrace();  
		            }
	            }
			}
	    };
	    
		public String getCityName(){
			return city_name;
	    }
		public double getLatitude(){
			return latitude;
	    }
		public double getLongitude(){
			return longitude;
	    }
		
		public boolean getHasListener(){
	    	return hasListener;
	    }
	    
	    /**
		 * 
		 * @description: 停止定位
		 */
	    public void StopLocation(){
			// Throws NullPointerException if startLocation has not run, since locationManager is
			// still null.
			locationManager.removeUpdates(locationListener);
		    hasListener = false;
	    }
	    /**
		 * 
		 * @description: 设置GPS位置监听刷新时间
		 * @param timer ：监听刷新时间
		 */
	    public void startLocation(int timer){
	    	// Each call creates a new listener; StopLocation removes only the latest one, so call
	    	// it before starting again.
	    	locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
			locationListener = new LocationListener() {
			    public void onStatusChanged(String provider, int status, Bundle extras) {
			    	refreshGPS();
			    }
			    public void onProviderEnabled(String provider) {
			    	refreshGPS();
			    }
			    public void onProviderDisabled(String provider) {
			    	 
			    }
			    public void onLocationChanged(Location location) {
			    	refreshGPS();
			    }
			};
			try{
				// timer is the minimum interval in milliseconds between updates and 0f the minimum
				// distance, so updates are not filtered by movement.
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,timer,0f,locationListener);
				hasListener = true;
			}catch(java.lang.SecurityException   e){
				e.printStackTrace();
			}
			
			// Runs once right away so a cached fix is used before the first callback arrives.
			refreshGPS();
	    }
	    /**
		 * 
		 * @description: GPS设备发生变化时，刷新当前位置信息并获取当前城市名称
		 */
	    private void refreshGPS() {
			// Uses the last cached network fix rather than the Location passed to the callback;
			// when no fix exists, nothing happens.
			Location loc = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		    if (loc != null){
		    	latitude = loc.getLatitude();
		      	longitude = loc.getLongitude(); 
		      	// Every refresh starts a new thread, so several lookups can run at once, and the
		      	// last one to finish sets city_name.
		      	city_Thread = new Thread(city_Runnable);
		    	city_Thread.start();
	    	}
		    
	    }

	    /**
		 * 
		 * @description: 接收Handler（city_Handler）发出的获取城市名称的Msg
		 */
	    private Handler city_Handler = new Handler(){
			public void handleMessage(Message msg) {
				switch(msg.what){
				case 0:
					Bundle b = (Bundle)msg.obj; 
					String city_name = b.getString("city");
					// Names of one character or less are ignored, and the broadcast carries no
					// extras.
					if(city_name!=null && city_name.length()>1 && !city_name.equals(CityInfo.CityName) && CityInfo.IsAuto){
						Intent it = new Intent();
						it.setAction("Aircondition_CityChanged_Broadcast_action");
						context.sendBroadcast(it);
					}
					break;
				case 1:
					break;
				default:
					break;
				}
			
			}
	    };
	    
	    
	    /**
		 * 
		 * @description: 获取网络信息 strUrl：网络地址
		 */
	    private String  connServerForResult(String strUrl) {
			// Returns the body only for status 200; any other status, or a protocol or I/O error,
			// yields an empty string.
			HttpGet httpRequest = new HttpGet(strUrl);
			String strResult = "";
			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpResponse httpResponse = httpClient.execute(httpRequest);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					strResult = EntityUtils.toString(httpResponse.getEntity());
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				strResult = "";
			} catch (IOException e) {
				e.printStackTrace();
				strResult = "";
			}
			return strResult;
			
		}
	}
