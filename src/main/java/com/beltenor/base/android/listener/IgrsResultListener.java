package com.beltenor.base.android.listener;

/*
 * IgrsResultListener [返回省平台设备查询,绑定解绑,设备查询]
 */
public interface IgrsResultListener {
	/**返回值- 0:失败		1:成功*/
	public void result(int result);
}
