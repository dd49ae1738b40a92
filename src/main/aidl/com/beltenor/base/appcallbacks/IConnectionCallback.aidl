package com.beltenor.base.appcallbacks;

/** Tells a bound client how the service's connections change. */
interface IConnectionCallback {
	void onConnectionChanged(boolean isConnectionValid);
	void onConnectionInternetChanged(boolean isNetConnValid);
	void onConnectionLanChanged(boolean isLanConnValid);
	void serviceLoadingFinish();
	void onRunningException(boolean iscrash);
}
