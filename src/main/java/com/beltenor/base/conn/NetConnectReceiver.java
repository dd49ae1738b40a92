/*
 * Turns connectivity broadcasts into a Handler message with what = 45 and a Bundle holding
 * "internetState" and "lanState" booleans. On every broadcast it reads the active network from
 * ConnectivityManager. With no active or available network, it sends both flags false. Otherwise
 * it derives them from the mobile, Wi-Fi and active connections.
 */
package com.beltenor.base.conn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;

import com.beltenor.base.util.CommonModelUtil;

public class NetConnectReceiver extends BroadcastReceiver{

	private Handler xmppResults;
	
	public NetConnectReceiver(Handler xmppResults){
		this.xmppResults = xmppResults;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		
		ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		if(intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
			Parcelable extra = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
			NetworkInfo info = (NetworkInfo) extra;
			handleNetworkStateChanged(info);
		}
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		if (info != null && info.isAvailable()) {
			Message msg = new Message();
			msg.what = 45;	
			Bundle data = new Bundle();
			msg.setData(data);
			// A connected mobile network sets internetState true, but the branch below may
			// overwrite it.
			if(connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null){
				if(connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnected()){
					data.putBoolean("internetState", true);
				}
			}
			// Because && binds tighter than ||, this reads as (Wi-Fi present and connected) or
			// active network connected. Both flags then copy the active network's state, so Wi-Fi
			// connected with the active network still connecting gives both false.
			if (connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null && 
					connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected() || 
			info.isConnected()) {
				data.putBoolean("internetState", info.isConnected());
				data.putBoolean("lanState", info.isConnected());
			}else if(CommonModelUtil.isWifiEnableAndConnected(context)){
				data.putBoolean("internetState", info.isConnected());
				data.putBoolean("lanState", info.isConnected());
			}
			xmppResults.sendMessage(msg);
		} else {// 当网络断开时。
			//断开网络时重置广域网和局域网标记
			Message msg = new Message();
			msg.what = 45;	
			Bundle data = new Bundle();
			data.putBoolean("internetState", false);
			data.putBoolean("lanState", false);
			msg.setData(data);
			xmppResults.sendMessage(msg);
		}
		 
	}
	 private void handleNetworkStateChanged(NetworkInfo networkInfo) {
		    DetailedState state = networkInfo.getDetailedState();
		    if (state == DetailedState.FAILED) {
			    }
		   }

}
