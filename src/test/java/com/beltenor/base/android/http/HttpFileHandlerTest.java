/*
 * Checks that HttpFileHandler, rooted at a fresh temporary directory, serves a file written there
 * with status 200 and a Content-Type taken from the file's extension. A known extension such as
 * .mp4 gives video/mp4, and an unknown one such as .xyz falls back to application/octet-stream.
 */
package com.beltenor.base.android.http;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.message.BasicHttpRequest;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.protocol.BasicHttpContext;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpFileHandlerTest {

	@Test
	public void servesSharedFilesWithTheirMimeType() throws Exception {
		File share = Files.createTempDirectory("share").toFile();
		HttpFileHandler handler = new HttpFileHandler(share.getPath());

		assertEquals("video/mp4", contentType(handler, share, "clip.mp4"));
		assertEquals("application/octet-stream", contentType(handler, share, "data.xyz"));
	}

	/**
	 * Writes four bytes into the share under the name, then GETs the bare name as the request URI.
	 * The response starts as a 500, so the 200 check shows that the handler itself set the status
	 * before the Content-Type is read.
	 */
	private static String contentType(HttpFileHandler handler, File share, String name) throws Exception {
		FileOutputStream out = new FileOutputStream(new File(share, name));
		out.write(new byte[] { 1, 2, 3, 4 });
		out.close();
		HttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, 500, "");
		handler.handle(new BasicHttpRequest("GET", name), response, new BasicHttpContext());
		assertEquals(200, response.getStatusLine().getStatusCode());
		return response.getFirstHeader("Content-Type").getValue();
	}
}
