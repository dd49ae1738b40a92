package com.beltenor.base.util;

/**
 * A deleted file waiting for its delayed media scan (RecursiveFileObserver.scanFileNowOrLazying).
 */
public class LazyDelelteObserver {

	/**
	 * Time of the delete, in System.currentTimeMillis() terms.
	 */
	public long waitTime;

	/**
	 * Path of the deleted file, used as a file:// URI.
	 */
	public String relativePath;
}
