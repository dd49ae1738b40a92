/*
 * Sends one local file to a recipient through Smack and blocks the calling thread until the
 * transfer reaches error, refused, cancelled or complete. Progress goes to the optional listener
 * as a whole percent, and a file that does not exist is skipped with no callback.
 */
package com.beltenor.base.android.factory;

import com.beltenor.base.android.listener.IgrsP2pPutListener;
import com.beltenor.base.android.util.Config;
import com.beltenor.base.android.util.IgrsUtil;

import java.io.File;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.filetransfer.FileTransfer;
import org.jivesoftware.smackx.filetransfer.FileTransferManager;
import org.jivesoftware.smackx.filetransfer.OutgoingFileTransfer;

final class IgrsFileTransferSend {
	/**
	 * Unlike the receiving side, this flag is read per instance, each time a sender is built.
	 */
	private boolean DEBUG = Config.getKey("igrs.debug").trim().equals("true");
	private FileTransferManager fileTransferManager = null;
	private IgrsP2pPutListener p2pPutListener = null;
	private File file = null;
	private String to = null;
	private String description = null;

	public IgrsFileTransferSend(FileTransferManager fileTransferManager,File file,String to,
			String description,IgrsP2pPutListener p2pPutListener){
		this.fileTransferManager = fileTransferManager;
		this.file = file;
		this.to = to;
		this.description = description;
		this.p2pPutListener = p2pPutListener;
	}

	protected void sendFile() {
		if (file.exists()) {
			// The outgoing transfer is created per call, so each sendFile call starts a separate
			// transfer to the same recipient.
			OutgoingFileTransfer outgoing = fileTransferManager.createOutgoingFileTransfer(to);
			try {

				String fileName = file.getName();
				long len = file.length();

				if(DEBUG) {
					System.out.println("Start send: fileName=" + fileName + " fileSize=" + len);
				}

				outgoing.sendFile(file, description);

				if(DEBUG) {
					System.out.println("Send start:" + IgrsUtil.getCurrentTime());
				}
				
				double progress = 0;
				double current_Progress = 0;
				
				// Busy-waits, yielding each turn so that the status the transfer thread sets is read
				// anew; the loop ends only on error, refused, cancelled or complete.
				while (true) {
					Thread.yield();
					FileTransfer.Status status = outgoing.getStatus();
					if(status.equals(FileTransfer.Status.in_progress)) {
						current_Progress = outgoing.getProgress();
						// Only gains above one percent are reported, and an in-progress reading of
						// exactly 1.0 is held back so that full progress is left to the complete
						// branch; for example, 0.25 followed by 0.255 reports nothing, while 0.262
						// reports 26.
						if((current_Progress-progress) > 0.01) {
							if(current_Progress !=1.0) {
								progress = current_Progress;
								if(p2pPutListener != null) {
									p2pPutListener.send_Status((int) (progress*100));
								}
								if(DEBUG) {
									System.out.println("Send progress=" + current_Progress);
								}
							}
						}
					} 
					
					// Checked after the in-progress branch in the same pass; on these three states
					// the loop ends without notifying the listener.
					if(status.equals(FileTransfer.Status.error)) {
						if(DEBUG) {
							System.out.println("Send status=" + status);
						}
						break;
					} else if(status.equals(FileTransfer.Status.refused)) {
						if(DEBUG) {
							System.out.println("Send status=" + status);
						}
						
						break;
					}else if(status.equals(FileTransfer.Status.cancelled)) {
						if(DEBUG) {
							System.out.println("Send status=" + status);
						}
						
						break;
					} else if(status.equals(FileTransfer.Status.complete)) {
						if(p2pPutListener != null) {
							p2pPutListener.send_Status((int)outgoing.getProgress()*100);
						}

						if(DEBUG) {
							System.out.println("Send progress=" + current_Progress);
							System.out.println("Send end:" + IgrsUtil.getCurrentTime());
							System.out.println("Send file " + fileName + " success!");
						}

						break;
					}
				}
				
			} catch (XMPPException e) {
				// A failure thrown by sendFile cancels the transfer and returns with no listener
				// callback.
				outgoing.cancel();
			}
		}	
	}
}
