package com.beltenor.base.android;

import com.beltenor.base.android.listener.BookMarkListener;
import com.beltenor.base.android.listener.IgrsResultListener;

/**
 * 
 * BookMark的接口，包括，获取BookMark，删除bookMark，增加BookMark
 *
 */
public interface IgrsBookMark {

	
	/**
	 *
	 * @param bookMarkListener 获取BookMark监听器
	 */
	public void getBookMark(final BookMarkListener bookMarkListener);
	
	/**
	 * 删除一个bookMark
	 * @param id bookMark的ID
	 * @param igrsResultListener 删除BookMark监听器
	 */
	public void deleteBookMark(String id,final IgrsResultListener igrsResultListener);
	
	/**
	 * 增加一个bookmark
	 * @param title   标题 
	 * @param cid  内容ID
	 * @param gid 专辑ID
	 * @param filesize 文件大小
	 * @param type  文件类型
	 * @param imgUrl  图片地址
	 * @param timestamp 时间戳
	 */
	public void addBookMark(String title,String cid,String gid,String filesize,String type,String imgUrl, int timestamp ,final IgrsResultListener addBookMarkListener);
	
	
}
