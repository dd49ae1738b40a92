/*
 * Callback reporting the progress of a P2P get as an int.
 */
package com.beltenor.base.android.listener;

public interface IgrsP2pGetListener {
	public void receive_Progress(int persent);
}
