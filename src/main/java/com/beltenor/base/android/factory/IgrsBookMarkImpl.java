/*
 * Sends bookmark add, delete and fetch requests as IQ packets through the shared engine from
 * IgrsCoreImpl. Each call returns at once and does the blocking send on a new thread, so the
 * listener runs on that worker thread. When no engine exists yet, add and delete report 2003
 * straight away on the caller's thread.
 */
package com.beltenor.base.android.factory;

import com.beltenor.base.android.IgrsBookMark;
import com.beltenor.base.android.bookmark.AddBookMark;
import com.beltenor.base.android.bookmark.DelBookMark;
import com.beltenor.base.android.bookmark.GetBookMark;
import com.beltenor.base.android.listener.BookMarkListener;
import com.beltenor.base.android.listener.IgrsResultListener;

import org.jivesoftware.smack.packet.IQ;

public class IgrsBookMarkImpl implements IgrsBookMark {

	@Override
	public void addBookMark(final String title, final String cid, final String gid, final String filesize, 
			final String type, final String imgurl, final int timestamp, 
			final IgrsResultListener resultListener) {
		
		if(IgrsCoreImpl.getIgrs() != null) {
			new Thread(new Runnable(){
				@Override
				public void run() {
					AddBookMark addBookMark = new AddBookMark(title, cid, gid, filesize, type, imgurl, timestamp);
					// Blocks until the engine's synchronous send returns a result code, which is
					// handed to the listener unchanged.
					int ret = IgrsCoreImpl.getIgrs().sendIQ_Sync_FromUser(addBookMark);
					resultListener.result(ret);
					
				}
			}).start();
		} else {
			resultListener.result(2003);
		}
	}

	@Override
	public void deleteBookMark(final String id, final IgrsResultListener resultListener) {
		
		if(IgrsCoreImpl.getIgrs() != null) {
			new Thread(new Runnable(){
				@Override
				public void run() {
					DelBookMark delBookMark = new DelBookMark(id);
					
					int ret = IgrsCoreImpl.getIgrs().sendIQ_Sync_FromUser(delBookMark);
					resultListener.result(ret);
				}
			}).start();
		
		} else {
			resultListener.result(2003);
		}

	}

	@Override
	public void getBookMark(final BookMarkListener bookMarkListener) {
		
		if(IgrsCoreImpl.getIgrs() != null) {
			new Thread(new Runnable(){
				
				@Override
				public void run() {
					
					GetBookMark getBookMark = new GetBookMark();
					IQ iq_Receive = IgrsCoreImpl.getIgrs().send_SyncIQ_FromUser(getBookMark);
					
					// Fallback so the callback still gets a list when a RESULT reply is not a
					// GetBookMark instance; replies of any other type produce no callback.
					GetBookMark receive_GetBookMark= new GetBookMark();
					if(iq_Receive.getType().equals(IQ.Type.RESULT)) {
						if(iq_Receive instanceof GetBookMark) {
							receive_GetBookMark = (GetBookMark) iq_Receive;
						}
						bookMarkListener.getBookMark_Result(receive_GetBookMark.getBookmarkList());
					}
				}
			}).start();
		}
	}
	
}
