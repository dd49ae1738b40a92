package com.beltenor.base;

/**
 * Tells a client when its binding to the base service is made or lost.
 */
public interface IgrsBaseConnectListener {

	/**
	 * Paired with onServiceDisconnected; each call reports one change of the binding.
	 */
	public void onServiceConnected();

	public void onServiceDisconnected();
}
