/*
 * Client for a cloud storage HTTP API. The static methods build a form body or query string for
 * login, object create, commit, remove, link and query. They send it through a POST or GET helper
 * and return the response body as a string, and each helper disconnects in finally. UploadUtil
 * splits a file into 1024-byte ranges and submits one task per range to the shared TaskEngine. The
 * task that finishes last, if no block failed, commits the file and requests its link, and
 * progress goes to an optional SyncNetFileHandler.
 */
package com.beltenor.base.lenovo.netdesk;

import android.accounts.NetworkErrorException;
import android.util.Log;

import com.beltenor.base.android.util.TaskEngine;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.atomic.AtomicInteger;

public class LenAccessCloudManager {
	private final static String url_longin_address = "http://cloud.example:8080/cloud/api/v1/";
	static final String TAG = LenAccessCloudManager.class.getSimpleName();
	/**
	 * 使用用户名和密码登录云服务器
	 * 
	 * @param userName
	 * @param password
	 * @return 服务器返回的json结果
	 */
	public String loginCloud(String userName, String password) throws NetworkErrorException {
		String dns_server = url_longin_address; 
		StringBuffer urlpath = new StringBuffer(dns_server);
		urlpath.append("user/login.json");
		StringBuffer urlParameters  = new StringBuffer();
		// Only login URL-encodes its values, so a password "a&b" is sent as "a%26b" and cannot be
		// split into an extra field.
		urlParameters.append("name=").append(encodeParam(userName)).
		append("&password=").append(encodeParam(password));
		String jsonLoginResult = accessByPost(urlpath.toString(), urlParameters.toString());
		return jsonLoginResult;
	}

	/**
	 * A null value returns null, which StringBuffer.append then writes as the text "null". Every
	 * Java platform must support UTF-8, so the catch branch only wraps the checked exception.
	 */
	private static String encodeParam(String value) {
		if (value == null) {
			return null;
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Reads the whole response into a string through StreamUtil. Any exception from the post or
	 * the read propagates only after finally has closed the connection.
	 */
	private static String accessByPost(String url, String parameter) throws NetworkErrorException {
		String jsonVal = null;
		UrlConnectHttpPost post = null;
		try {
			post = new UrlConnectHttpPost(url, parameter, null);
			ResponseValue resVal = post.doPost();
			jsonVal = StreamUtil.parseStream(resVal.getInputStream());
		} finally{
			if (post != null){
				post.closeConn();
			}
		}
		return jsonVal;


	}

	/**
	 * 在云服务器上为上传文件创建项目
	 * 
	 * @return 服务器返回的json结果
	 */
	public static String createFile(String token, String object_key, String type, String size, String option) throws NetworkErrorException {
		String dns_server = url_longin_address; 
		StringBuffer urlpath = new StringBuffer(dns_server);

		urlpath.append("object/create.json");
		StringBuffer urlParameters  = new StringBuffer();
		// Parameters are appended in this order without encoding, forming the POST body.
		urlParameters.append("token=").append(token).
		append("&object_key=").append(object_key).
		append("&type=").append(type)
		.append("&size=").append(size)
		.append("&option=").append(option)
		;

		String jsonLoginResult = accessByPost(urlpath.toString(), urlParameters.toString());
		return jsonLoginResult;



	}


	/**
	 * 在云服务器提交上传成功的文件
	 * 
	 * @return 服务器返回的json结果
	 */
	public static String commitFile(String token, String oid, String size, String last_modify_time) throws NetworkErrorException {
		String dns_server = url_longin_address; 
		StringBuffer urlpath = new StringBuffer(dns_server);

		urlpath.append("object/commit.json");
		StringBuffer urlParameters  = new StringBuffer();
		urlParameters.append("token=").append(token).
		append("&oid=").append(oid).
		append("&size=").append(size).
		append("&last_modify_time=").append(last_modify_time);
		String jsonLoginResult = accessByPost(urlpath.toString(), urlParameters.toString());
		return jsonLoginResult;
	}

	/**
	 * 在云服务器删除文件
	 * 
	 * @return 服务器返回的json结果
	 */
	public static String removeFile(String token, String oid, String option) throws NetworkErrorException {
		String dns_server = url_longin_address; 
		StringBuffer urlpath = new StringBuffer(dns_server);

		urlpath.append("object/remove.json");
		StringBuffer urlParameters  = new StringBuffer();
		urlParameters.append("token=").append(token).
		append("&oid=").append(oid).
		append("&option=").append(option);
		String jsonLoginResult = accessByPost(urlpath.toString(), urlParameters.toString());
		return jsonLoginResult;
	}

	/**
	 * 获取文件的外链地址
	 * 
	 * @return 服务器返回的json结果
	 */
	public static String linkOutUrl(String token, String oid, String name, String expiration) throws NetworkErrorException {
		String dns_server = url_longin_address; 
		StringBuffer urlpath = new StringBuffer(dns_server);

		urlpath.append("object/link.json");
		StringBuffer urlParameters  = new StringBuffer();
		urlParameters.append("token=").append(token).
		append("&oid=").append(oid).
		append("&name=").append(name).
		append("&expiration=").append(expiration);
		String jsonLoginResult = accessByPost(urlpath.toString(), urlParameters.toString());
		return jsonLoginResult;
	}

	/**
	 * 查询服务器上文件或文件夹信息
	 * 
	 * @param token
	 * @return 文件或文件夹信息
	 */
	public static String queryFiles(String token) throws NetworkErrorException {
		String dns_server = url_longin_address; 
		StringBuffer urlpath = new StringBuffer(dns_server);

		urlpath.append("user/query.json");
		// This call alone sends its token in the URL query string through GET rather than a POST
		// body.
		urlpath.append("?token=").append(token);
		String jsonLoginResult = accessByGet(urlpath.toString());
		return jsonLoginResult;
	}

	/**
	 * Same shape as accessByPost: open, read the whole stream, and disconnect in finally whether
	 * or not the read succeeds.
	 */
	private static String accessByGet(String url) throws NetworkErrorException {
		String jsonVal = null;
		UrlConnectHttpGet get = null;
		try {
			get = new UrlConnectHttpGet(url);
			ResponseValue resVal = get.doGet();
			jsonVal = StreamUtil.parseStream(resVal.getInputStream());
		} finally{
			if (get != null){
				get.closeConn();
			}
		}
		return jsonVal;
	}

	/**
	 * 云服务上传管理器
	 *
	 */
	public static class UploadUtil {

		/**
		 * Bytes per range; each range is uploaded by its own submitted task.
		 */
		private static final long BLOCKSIZE = 1024;
		private TaskEngine taskEngine = null;
		private FileUploadEntity uploadFileEntity;
		// 停止上传标志
		private boolean flag;
		private String token;
		/**
		 * Sum of bytes read by all block tasks. It is updated under this object's lock because
		 * several submitted tasks may change it.
		 */
		private int totalLen = 0;// 已上传的总量
		/**
		 * Set by any block that hits an IOException. It is volatile so the task that finishes last
		 * sees it before it decides to commit.
		 */
		private volatile boolean uploadFailed = false;
		/**
		 * Count of block tasks not yet finished; the task that brings it to zero commits and
		 * links.
		 */
		private final AtomicInteger blocksLeft = new AtomicInteger();
		private SyncNetFileHandler downloadProgressListener;
		public UploadUtil(FileUploadEntity uploadfileentity, String token) {
			taskEngine = TaskEngine.getInstance();
			flag = false;
			this.uploadFileEntity = uploadfileentity; 
			this.token = token;
		}


		/**
		 * 上传文件开始
		 */
		public void uploadFileBegin() {
			final long fileSize = uploadFileEntity.getFilelen();
			long tail = fileSize - 1;
			long blockSize;
			// Ceiling division. A 2500-byte file gives 2500/1024 = 2 remainder 452, so 3 blocks:
			// 0-1023, 1024-2047 and 2048-2499, the last clamped to tail. A zero-length file gives
			// 0 blocks, so nothing is submitted and no commit happens.
			if(fileSize % BLOCKSIZE == 0){
				blockSize = fileSize/BLOCKSIZE;
			}else{
				blockSize = fileSize/BLOCKSIZE + 1;
			}	
			// Set before any submit, so a task that finishes early cannot bring the count to zero
			// while later blocks are still unsent.
			blocksLeft.set((int) blockSize);
			for (int i = 0; i < blockSize; i++) {
				// 计算每块的上传范围
				 final long startPosition = i * BLOCKSIZE;
				 long endPosition = startPosition + BLOCKSIZE - 1;
                 
				if (endPosition > tail) {
					endPosition = tail;
				}
				// Stopping here leaves blocksLeft above zero, so commit and link do not run for
				// this upload.
				if (flag) {
					break;
				}
				Log.i(TAG, "========================================startIndex=" + startPosition
						+ ", endIndex=" + endPosition);
				final long startIndex = startPosition;
				// 提交给任务的结束位置
				final long endIndex = endPosition;
				taskEngine.submit(new Runnable() {

					@Override
					public void run() {
						// 上传块
						doUploadBlock(startIndex, endIndex);
						// 上传完成后提交文件并获取外链
						if( blocksLeft.decrementAndGet() == 0 && !uploadFailed){
							douploadover();
							doLink();
						}
						
					}
				});
			}
		}

	



		/**
		 * 提交上传完成的文件
		 */
		final void  douploadover(){
			try {
				// The file length goes as the size. A network error is printed and swallowed, so
				// doLink still runs afterwards.
				commitFile( token,uploadFileEntity.getOid(),""+uploadFileEntity.getFilelen(),"2011-07-01T00:00:00+08:00");
			} catch (NetworkErrorException e) {
				e.printStackTrace();
			}

		}
		final void  doLink(){
			// Stays empty if the link request throws, so the log then shows an empty result.
			String retval = "";
			try {
				retval = linkOutUrl(token,uploadFileEntity.getOid(),"testpp.bmp","2011-11-12T00:00:00");
			} catch (NetworkErrorException e) {
				e.printStackTrace();
			}
			Log.i(TAG, "result:"+retval);

		}
		/**
		 * 上传块
		 */
		final void  doUploadBlock(long startIndex,long endIndex) {
			
			 
			// The upload URL is followed directly by oid, "/" and sdnServerKey, so any separator
			// before the oid has to be in uploadUrl itself.
			StringBuffer url2 = new StringBuffer(uploadFileEntity.getUploadUrl());
			url2.append(uploadFileEntity.getOid()).append("/").append(uploadFileEntity.getSdnServerKey());
			HttpURLConnection conn = null;
			try {
				URL url = new URL(url2.toString());
				 conn = (HttpURLConnection) url.openConnection();
				conn.setRequestMethod("POST");
				// The range is inclusive at both ends: "bytes=1024-2047" covers 1024 bytes.
				conn.setRequestProperty("x-lenovows-range", "bytes=" + startIndex
						+ "-" + endIndex);
				conn.setDoInput(true);
				conn.setDoOutput(true);
				OutputStream out = conn.getOutputStream();
				File file = new File(
						uploadFileEntity.getWholePath());
				RandomAccessFile raf = new RandomAccessFile(file, "rwd");
				raf.seek(startIndex);
				byte[] buffer = new byte[20];
				int len = 0;

				// Each read is capped at min(buffer size, remaining), so a block never reads into
				// the next block's range. For block 2048-2499, remaining starts at 452.
				long remaining = endIndex - startIndex + 1;
				while ((len = raf.read(buffer, 0, (int) Math.min(buffer.length, remaining))) != -1 && !flag) {
					int uploaded;
					// The lock guards the shared total, and the snapshot in uploaded keeps the log
					// line and callback consistent.
					synchronized (this) {
						totalLen = totalLen + len;
						uploaded = totalLen;
					}
					Log.i("write", "=====len=====" + uploaded);
					out.write(buffer, 0, len);
					if (downloadProgressListener != null) {
						// The listener gets the running total across all blocks, not this block's
						// own count.
						downloadProgressListener.onDownloadSize(uploaded);
					}
					remaining -= len;
					// 完成停止上传
					if (remaining <= 0) {
						break;
					}
				}

				out.flush();
				out.close();
				raf.close();
				// getInputStream waits for the server's response and throws IOException on an HTTP
				// error status, which marks the upload failed.
				InputStream is = conn.getInputStream();
				is.close();

			} catch (IOException e) {
				uploadFailed = true;
				e.printStackTrace();
			}finally{
				if (conn != null){
					conn.disconnect();
				}
			}
		}
		/**
		 * @param downloadProgressListener
		 *            the downloadProgressListener to set
		 */
		public void setDownloadProgressListener(
				SyncNetFileHandler downloadProgressListener) {
			this.downloadProgressListener = downloadProgressListener;
		}

		/**
		 * @param flag
		 *            the flag to set
		 */
		public void setFlag(boolean flag) {
			this.flag = flag;
		}

	}
}
