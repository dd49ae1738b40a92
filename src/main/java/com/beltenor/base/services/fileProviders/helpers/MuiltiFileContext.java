/*
 * Holds the state for serving one file over HTTP: the file, its name, the response, and optional
 * start and end positions.
 */
package com.beltenor.base.services.fileProviders.helpers;

import java.io.File;

import org.jboss.netty.handler.codec.http.HttpResponse;

public class MuiltiFileContext {
	public boolean isRange = false;
	public long startPostion;
	public long endPostion;
	public File accessfile;
	public String fileName;
	public HttpResponse response;

	public MuiltiFileContext() {

	}
}
