/*
 * Callback that is handed an incoming Smack FileTransferRequest.
 */
package com.beltenor.base.android.factory;

import org.jivesoftware.smackx.filetransfer.FileTransferRequest;

public interface IgrsFileTransferListener {
	public void process(FileTransferRequest request);
}
