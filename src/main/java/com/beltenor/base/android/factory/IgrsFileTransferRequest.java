/*
 * Wraps one incoming Smack file-transfer request. It caches the name and size, lets the user
 * reject the request or accept it into a local directory, and maps Smack's status and fractional
 * progress to IgrsType.FileStatus and a whole percent. Both accept paths first make sure the
 * directory exists and that the target file resolves inside it. The public accept returns once
 * receiving starts and is polled through getFileStatus and getProgress, while the package-private
 * one blocks until the end and pushes progress to a listener; both write the shared progress
 * field.
 */
package com.beltenor.base.android.factory;

import com.beltenor.base.android.listener.IgrsP2pGetListener;
import com.beltenor.base.android.util.Config;
import com.beltenor.base.android.util.IgrsType;
import com.beltenor.base.android.util.IgrsUtil;

import java.io.File;
import java.io.IOException;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.filetransfer.FileTransfer;
import org.jivesoftware.smackx.filetransfer.FileTransferRequest;
import org.jivesoftware.smackx.filetransfer.IncomingFileTransfer;

public class IgrsFileTransferRequest {
	/**
	 * Read once when the class loads; only the exact text true, after trimming, enables console
	 * logging.
	 */
	private static boolean DEBUG = Config.getKey("igrs.debug").trim().equals("true");
	private String fileName;//文件名称
	private long fileSize;//文件字节大小
	private IgrsType.FileStatus fileStatus = IgrsType.FileStatus.initial;
	private FileTransferRequest fileTransferRequest;
	private IncomingFileTransfer incomingFileTransfer;
	private int progress;//传输处理进度
	
	IgrsFileTransferRequest(FileTransferRequest fileTransferRequest) {
		this.fileTransferRequest = fileTransferRequest;
		this.fileName = fileTransferRequest.getFileName();
		this.fileSize = fileTransferRequest.getFileSize();
	}
	
	public String getFileName() {//用户获得文件名称
		return fileName;
	}
	
	public long getFileSize() {//用户获得文件内容字节大小
		return fileSize;
	}
	
	public IgrsType.FileStatus getFileStatus() {
		// Before accept creates a transfer, and for Smack states not listed below, the last stored
		// status is returned, starting at initial.
		if(incomingFileTransfer != null ) {
			FileTransfer.Status status = incomingFileTransfer.getStatus();
			if(status.equals(FileTransfer.Status.in_progress)) {
				fileStatus = IgrsType.FileStatus.in_progress ;
			} else if(status.equals(FileTransfer.Status.complete)) {
				fileStatus = IgrsType.FileStatus.complete;
			} else if(status.equals(FileTransfer.Status.error)) {
				fileStatus = IgrsType.FileStatus.error;
			} else if(status.equals(FileTransfer.Status.cancelled)) {
				fileStatus = IgrsType.FileStatus.cancelled;
			} else if(status.equals(FileTransfer.Status.refused)) {
				fileStatus = IgrsType.FileStatus.refused;
			}
		}
		
		return fileStatus;
	}
	
	public int getProgress() {
		if(incomingFileTransfer != null) {
			// Smack reports progress as a fraction; for example 0.375 becomes 37 after scaling and
			// truncation.
			progress = (int) (incomingFileTransfer.getProgress()*100);
		}
		return progress;
	}
	
	public void reject() {//拒绝接受该文件
		fileTransferRequest.reject();
	}
	
	private boolean checkLocalPath(String localPath){
		File f = new File(localPath);
		if(!f.exists()){
			// mkdir creates only the last path element, so a missing parent makes this return
			// false.
			return f.mkdir();
		}
		
		return true;
	}
	
	private boolean isInsideLocalPath(String localPath, File f) {
		try {
			// Both paths are canonicalized, so a name such as ../x that resolves outside the
			// directory fails the prefix test.
			String base = new File(localPath).getCanonicalPath();
			// The trailing separator stops a sibling with the same prefix from passing: with base
			// /data/in, the path /data/inbox/f would otherwise match.
			if(!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			return f.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}
	
	public void accept(String localPath) {//接受文件，需要知道文件所存放的路径
		if(checkLocalPath(localPath)) {
			File f = new File(localPath, fileName);
			if(!isInsideLocalPath(localPath, f)) {
				if(DEBUG) {
					System.out.println("Receive error: invalid fileName=" + fileName);
				}
				this.fileTransferRequest.reject();
				return;
			}
			try {
				// Accepting turns the request into a transfer; recieveFile then starts the
				// receive, and this method returns without waiting for it to finish.
				incomingFileTransfer = fileTransferRequest.accept();
				if(DEBUG) {
					System.out.println("Start receive: fileName=" + fileName + " fileSize=" + fileSize);
				}
				incomingFileTransfer.recieveFile(f);

			} catch (XMPPException e) {
	        	incomingFileTransfer.cancel();
			}
		} else {
			if(DEBUG) {
				System.out.println("Receive error:" + localPath + " not exists.");
			}
			this.fileTransferRequest.reject();
		}
	}
	
	void accept(String localPath,IgrsP2pGetListener p2pGetListener) {
		
		if(checkLocalPath(localPath)) {
			File f = new File(localPath+ "/"+fileName);
			if(!isInsideLocalPath(localPath, f)) {
				if(DEBUG) {
					System.out.println("Receive error: invalid fileName=" + fileName);
				}
				this.fileTransferRequest.reject();
				return;
			}
			try {
				incomingFileTransfer = fileTransferRequest.accept();
				if(DEBUG) {
					System.out.println("Start receive: fileName=" + fileName + " fileSize=" + fileSize);
				}
				incomingFileTransfer.recieveFile(f);
				
				if(DEBUG) {
					System.out.println("Receive start:" + IgrsUtil.getCurrentTime());
				}
				//设置为堵塞模拟接收状态，不设置if(incomingFileTransfer.getProgress()&&incomingFileTransfer.getStatus()无法体现
				while(true) {
					// yielding lets the status the transfer thread sets be read anew
					Thread.yield();
					FileTransfer.Status status = incomingFileTransfer.getStatus();
					// Progress is pushed only when the whole percent rises, so readings of 0.371
					// then 0.378 give a single callback with 37; the shared field starts at 0, so
					// the first callback comes at 1 percent or above.
					if(status.equals(FileTransfer.Status.in_progress)) {
						int progress_now = (int) (incomingFileTransfer.getProgress()*100);
						if(progress_now > progress) {
							notify_IgrsP2pGetListener(p2pGetListener,progress_now);
							if(DEBUG) {
								System.out.println("Receive progress=" + progress_now);
							}
							progress = progress_now;
						}
					} else if(status.equals(FileTransfer.Status.error)) {
						if(DEBUG) {
							System.out.println("Receive status=" + status);
						}
						break;
					} else if(status.equals(FileTransfer.Status.refused)) {
						if(DEBUG) {
							System.out.println("Receive status=" + status);
						}
						
						break;
					}else if(status.equals(FileTransfer.Status.cancelled)) {
						if(DEBUG) {
							System.out.println("Receive status=" + status);
						}
						
						break;
					} else if(status.equals(FileTransfer.Status.complete)) {
						// Completion reports 100 even if the last in-progress callback was lower,
						// while error, refused and cancelled end the loop with no callback.
						notify_IgrsP2pGetListener(p2pGetListener,100);
						
						if(DEBUG) {
							System.out.println("Receive progress=" + incomingFileTransfer.getProgress());
							System.out.println("Receive end:" + IgrsUtil.getCurrentTime());
							System.out.println("Receive file " + f.getName() + " success!");
						}

						break;
					}
				}
				

			} catch (XMPPException e) {
	        	incomingFileTransfer.cancel();
			}
		} else {
			if(DEBUG) {
				System.out.println("Receive error:" + localPath + " not exists.");
			}
		}
	}
	
	/**
	 * The listener may be null, in which case progress is only tracked, not reported.
	 */
	private void notify_IgrsP2pGetListener(IgrsP2pGetListener p2pGetListener,int progress) {
		if(p2pGetListener != null) {
			p2pGetListener.receive_Progress(progress);
		}
	}

	


}
