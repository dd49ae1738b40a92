/*
 * Callback that hands back the list of bookmark entries once returned.
 */
package com.beltenor.base.android.listener;

import com.beltenor.base.android.bookmark.BookMarkInfo;

import java.util.List;

public interface BookMarkListener {
	/**书签返回*/
	public void getBookMark_Result(List<BookMarkInfo> list);
}
