package com.beltenor.base.services.tv.player;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;

/**
 * @describe 下载图片调浏览器实现
 */
public class DownLoadPicTask extends  Thread {
	private String mDownUrl;
	private Context context;
	/**
	 * Gate for onPostExecute, read once in run after the download returns, so only a task given
	 * true shows the image.
	 */
	private boolean	isEndOverThreadFile;
	/**
	 * The requested byte range. An endFileSize of 0 means the whole file: no Range header is sent,
	 * there is no size-based skip and no wait before viewing. doInBackground later overwrites
	 * startFileSize as a byte counter.
	 */
	private int startFileSize, endFileSize;
	public DownLoadPicTask(String downUrl,Context context , int start, int endSize) {
		this.mDownUrl = downUrl;
		this.context = context;
		startFileSize = start;
		endFileSize = endSize;
	}

	public void run() {
		String result = doInBackground();
		boolean isEixts = false;
		if(result != null && !"".equalsIgnoreCase(result)){
			isEixts = true;
		}
		if(isEixts){
			if(isEndOverThreadFile)
			{
				try {					
					onPostExecute(result);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	public void setEndOverThreadFile(boolean isEndOverThreadFile) {
		this.isEndOverThreadFile = isEndOverThreadFile;
	}
	
	/**
	 * Returns the external storage root, plus the download cache directory path, plus "/", or null
	 * when external storage is not mounted.
	 */
	private String getCachePath() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// We can read and write the media
			String path = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + Environment.getDownloadCacheDirectory().getAbsolutePath() + "/";
			return path;
		}else{
			return null;
		}
	}
	protected String doInBackground() {
		String result = null;
		String tempUrl;
		try {
			tempUrl = URLDecoder.decode(mDownUrl, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return "";
		}
		
		// The file name is the last path segment of the decoded URL, while the request itself uses
		// the URL as given.
		String fileKey = tempUrl.substring(tempUrl.lastIndexOf("/") + 1);
		
		HttpGet downloadRequest = null; 
		downloadRequest = new HttpGet(mDownUrl);
		
		// A Range header is sent only when endFileSize is not 0, giving e.g. "bytes=100-5000".
		if(endFileSize!=0){
			String contentRange = "bytes="+String.valueOf(startFileSize)+"-"+String.valueOf(endFileSize);
			downloadRequest.addHeader(new BasicHeader("Range", contentRange));
		}
		// execute the request
		HttpClient downloadClient = new DefaultHttpClient();
		HttpResponse response;
		try {
			response = downloadClient.execute(downloadRequest);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			return "";
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
		try{
			if(response.getStatusLine().getStatusCode() != 200 && response.getStatusLine().getStatusCode() != 206)
			{
				return result;
			}
				
			long contentLength = response.getEntity().getContentLength();
			InputStream in = response.getEntity().getContent();
			
			if (contentLength > 0L) {
				if (in == null) {
					throw new RuntimeException("stream is null");
				}
			} else {
				// A missing or unknown length (-1) is treated as a failed download.
				if (in != null) {
					in.close();
				}
				return "";
			}
			// create cache directory if necessary
			result = getCachePath();
			File baseDir;
			if(result == null){
				baseDir = this.context.getCacheDir().getAbsoluteFile();
			}else{
				File pathCache = new File(result);
				if (!pathCache.exists()) {
					pathCache.mkdirs();
				}
				baseDir = pathCache;
			}
			File file = new File(baseDir, fileKey);
			// Rejects a name whose canonical parent is not the base directory, so the file can
			// only be written directly inside that directory.
			File parent = file.getCanonicalFile().getParentFile();
			if (parent == null || !parent.equals(baseDir.getCanonicalFile())) {
				in.close();
				return "";
			}
			result = file.getAbsolutePath();
			// An existing file at least endFileSize bytes long is reused without downloading; with
			// endFileSize 0, any existing file counts.
			if(file.exists() && file.length() >= endFileSize){
				// already downloaded
			}else{
				RandomAccessFile outPutStream = new RandomAccessFile(file, "rwd");
				
				outPutStream.seek(startFileSize);
				
				byte[] buf = new byte[8192];
				// From here startFileSize counts the bytes read, and writes are capped at
				// contentLength. With contentLength 10000, the first read writes 8192 bytes, and a
				// second full read of 8192 writes only 1808 before the loop stops.
				startFileSize = 0;
				while (true) {
					int numread = in.read(buf);
					if (numread == -1) {
						break;
					}
					if(contentLength - startFileSize - numread < 0){
						outPutStream.write(buf, 0, (int)(contentLength - startFileSize));
						startFileSize += numread;
						break;
					}else{
						outPutStream.write(buf, 0, numread);
						startFileSize += numread;
					}
					
				}
				in.close();
				outPutStream.close();
			}
		}catch (FileNotFoundException e) {
			e.printStackTrace();
			return "";
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}finally {
			if (downloadClient != null) {
				downloadClient.getConnectionManager().shutdown();
			}
		}
		return result;
	}
	public void onPostExecute(String result) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		File file = new File(result);
		if (file.exists()) {
			int iSec = 0;
			while (true) {
				// Polls for at most six rounds, sleeping one second only while the file is
				// non-empty and shorter than endFileSize. An empty or complete file passes the six
				// rounds at once.
				if (iSec > 5 || endFileSize == 0) {
					break;
				}
				++iSec;
				if (file.length() > 0)
					if (file.length() < endFileSize)
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
			}
			intent.setDataAndType(Uri.fromFile(file), "image/*");
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} else {
			return;
		}
	}
	
}
