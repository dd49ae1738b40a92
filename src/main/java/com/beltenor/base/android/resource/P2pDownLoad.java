/*
 * Builds the download-request IQ. The two-argument constructor makes a GET whose body is an
 * application element of kind download around a file element carrying the escaped path, and
 * payloadToXML emits that body. P2pProvider creates the no-argument form and sets remotePath on
 * it.
 */
package com.beltenor.base.android.resource;

import com.beltenor.base.pakects.TopBaseIQ;

import org.jivesoftware.smack.util.StringUtils;

public class P2pDownLoad extends TopBaseIQ{

	private String remotePath;
	public P2pDownLoad(){
		super("query","http://www.igrs.org/spec2.0/resource");
		remotePath=null;
	}
	
	public P2pDownLoad(String to,String path){
		super(to,"query","http://www.igrs.org/spec2.0/resource");
		setType(Type.GET);
		String body = createBody(path);
		setBody(body, false);
	}
	
	private String createBody(String path){
		StringBuilder bf = new StringBuilder(100);
		addIgrsNameSpace(bf, "application", "download");
		addIgrsNameSpace(bf, "file", "path", StringUtils.escapeForXML(path));
		addIgrsItemEnd(bf, "file");
		addIgrsItemEnd(bf, "application");
		return bf.toString().trim();
	}
	
	public void setRemotePath(String remotePath) {
		this.remotePath = remotePath;
	}
	public String getRemotePath() {
		return remotePath;
	}

	
	@Override
	public String payloadToXML() {
		return getBody();
	}

}
