/*
 * Callback delivering the int result of a P2P remove operation.
 */
package com.beltenor.base.android.listener;

public interface IgrsP2pRemoveListener {
	public void p2p_Remove_Result(int result);
}
