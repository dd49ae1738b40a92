package com.beltenor.base.android.listener;

public interface IgrsP2pPutListener {
	/**
	 * The value is a status code, not a percentage: 0 error (500), 1 accepted, 2 cancelled.
	 */
	public void send_Status(int persent);//0:500 异常, 1:接受, 2:取消
}
