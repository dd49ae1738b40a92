package com.beltenor.base.android.util;

import android.util.Log;

/**
 * Thread group that only logs uncaught NullPointerException and
 * IllegalStateException; any other exception is also passed to the parent group.
 */
public class IgrsDaemonThreadGroup extends ThreadGroup {
	
	private String TAG = IgrsDaemonThreadGroup.class.getSimpleName();
	
	public IgrsDaemonThreadGroup(String name, ThreadGroup threadGroup) {
		super(threadGroup, name);
	}
	@Override
	public void uncaughtException(Thread thread, Throwable throwable) {
		if( throwable instanceof NullPointerException) {
			throwable.printStackTrace();
			Log.e(TAG, throwable.getMessage(), throwable);
		}else if (throwable instanceof IllegalStateException) {
			throwable.printStackTrace();
			Log.e(TAG, throwable.getMessage(), throwable);
		}else{
			Log.e(TAG, throwable.getMessage(), throwable);
			super.uncaughtException(thread, throwable);
		}

	}
}
