/*
 * Serves local files through HttpCore's request handler interface and leaves two choices to
 * subclasses: how the constructor's root is stored (configBaseRoot) and which File a request URI
 * maps to (getAccessFile). handle checks the method, drains any request body, asks the subclass
 * for the file, and then either writes a short status page or passes the file to
 * responseFileRequest. That method turns an optional Range header into a start and end offset. It
 * hands them to responseRangeStream, which sets the range headers and MIME type and attaches a
 * stream limited to the chosen bytes.
 */
package com.beltenor.base.android.http;

import com.beltenor.base.services.fileProviders.helpers.IgrsMimeTypeMap;
import com.beltenor.base.util.IgrsTag;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.MethodNotSupportedException;
import org.apache.http.entity.ContentProducer;
import org.apache.http.entity.EntityTemplate;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;
import org.apache.http.util.EntityUtils;

public abstract class BaseHttpRequestHandler implements HttpRequestHandler {

	private static boolean DEBUG = IgrsTag.isDebug;
	public static String CONTENT_RANGE = "Content-Range";
	/**
	 * Root that subclasses resolve targets against. HttpFileHandler.setShareRoot and
	 * RequestListenerThread replace it after construction, so each request reads the current
	 * value.
	 */
	protected String docRoot = null;

	/**
	 * configBaseRoot runs from this constructor, so an override runs before the subclass's own
	 * field initializers. The overrides shown return the argument unchanged.
	 */
	BaseHttpRequestHandler(final String docRoot) {
		this.docRoot = configBaseRoot(docRoot);
	}

	public void handle(final HttpRequest request, final HttpResponse response, final HttpContext context)
			throws HttpException, IOException {

		getAllHeaders(request);

		// Only GET, HEAD and POST pass. Any other method throws MethodNotSupportedException, which
		// HttpService turns into an error response.
		final String method = request.getRequestLine().getMethod().toUpperCase(Locale.CHINA);
		if (!method.equals("GET") && !method.equals("HEAD") && !method.equals("POST")) {
			throw new MethodNotSupportedException(method + " method not supported");
		}
		final String target = request.getRequestLine().getUri();

		// A request that carries a body has it read fully into memory and then discarded; only its
		// length is logged.
		if (request instanceof HttpEntityEnclosingRequest) {
			final HttpEntity entity = ((HttpEntityEnclosingRequest) request).getEntity();
			final byte[] entityContent = EntityUtils.toByteArray(entity);
			if (DEBUG)
				System.out.println("Incoming entity content (bytes): " + entityContent.length);
		}

		// Outcomes in order: null gives 200 with a one-line message, a missing file 404, an
		// unreadable file 403, a directory 200 with a one-line message, and any other readable
		// file is streamed. Existence is tested before readability because canRead is also false
		// for a missing path, which would otherwise report 403 instead of 404.
		final File file = getAccessFile(target);
		if (file == null) {
			response.setStatusCode(HttpStatus.SC_OK);
			final EntityTemplate body = new EntityTemplate(new ContentProducer() {

				public void writeTo(final OutputStream outstream) throws IOException {
					final OutputStreamWriter writer = new OutputStreamWriter(outstream, "UTF-8");
					writer.write("file is null");
					writer.flush();
				}
			});
			body.setContentType("text/html; charset=UTF-8");
			response.setEntity(body);
		} else if (file != null && !file.exists()) {
			response.setStatusCode(HttpStatus.SC_NOT_FOUND);
			final EntityTemplate body = new EntityTemplate(new ContentProducer() {

				public void writeTo(final OutputStream outstream) throws IOException {
					final OutputStreamWriter writer = new OutputStreamWriter(outstream, "UTF-8");
					writer.write("<html><body><h1>");
					writer.write("File ");
					writer.write(file.getPath());
					writer.write(" not found");
					writer.write("</h1></body></html>");
					writer.flush();
				}
			});
			body.setContentType("text/html; charset=UTF-8");
			response.setEntity(body);
			if (DEBUG)
				System.out.println("File " + file.getPath() + " not found");
		} else if (file != null && !file.canRead()) {
			response.setStatusCode(HttpStatus.SC_FORBIDDEN);
			final EntityTemplate body = new EntityTemplate(new ContentProducer() {

				public void writeTo(final OutputStream outstream) throws IOException {
					final OutputStreamWriter writer = new OutputStreamWriter(outstream, "UTF-8");
					writer.write("<html><body><h1>");
					writer.write("Access denied");
					writer.write("</h1></body></html>");
					writer.flush();
				}
			});
			body.setContentType("text/html; charset=UTF-8");
			response.setEntity(body);
			if (DEBUG)
				System.out.println("Cannot read file " + file.getPath());
		} else if (file != null && file.isDirectory()) {
			response.setStatusCode(HttpStatus.SC_OK);
			final EntityTemplate body = new EntityTemplate(new ContentProducer() {

				public void writeTo(final OutputStream outstream) throws IOException {
					final OutputStreamWriter writer = new OutputStreamWriter(outstream, "UTF-8");
					writer.write("file is dirtory not file");
					writer.flush();
				}
			});
			body.setContentType("text/html; charset=UTF-8");
			response.setEntity(body);
		} else {
			responseFileRequest(request, response, file);
			if (DEBUG)
				System.out.println("Serving file " + file.getPath());
		}
	}

	private void responseFileRequest(final HttpRequest request, final HttpResponse response, final File f) {

		// Defaults cover the whole file: start 0 and end at length - 1.
		long start = 0;
		long end = f.length() - 1;
		final Header headreRange = request.getLastHeader("Range");
		if (DEBUG)
			System.out.println("headreRange = " + headreRange);
		// Any Range header sets status 206 before it is parsed, so a header that fails to parse
		// still answers 206 with the default offsets.
		if (headreRange != null) {
			response.setStatusCode(HttpStatus.SC_PARTIAL_CONTENT);

			String range = headreRange.getValue();
			if (range.startsWith("bytes=")) {
				range = range.substring("bytes=".length());
				final int minus = range.indexOf('-');
				// Needs at least one digit before the dash, so a suffix form such as bytes=-500
				// has the dash at index 0 and keeps both defaults. For example, bytes=100-199
				// gives minus 3, start 100 and end 199, while bytes=100- leaves end at length - 1.
				// Unparsable numbers are ignored and the default stays.
				if (minus > 0) {
					final String rangeStart = range.substring(0, minus);
					try {
						start = Long.parseLong(rangeStart);
					} catch (final NumberFormatException ignore) {
					}

					final String rangeEnd = range.substring(minus + 1);
					if (rangeEnd.length() > 0) {
						try {
							end = Long.parseLong(rangeEnd);
						} catch (final NumberFormatException ignore) {
						}
					}
				}
			}
		} else {
			response.setStatusCode(HttpStatus.SC_OK);
		}
		if (DEBUG)
			System.out.println("start==========" + start + " end============" + end);
		// For a 1000-byte file, bytes=500-2000 has an end past 999 and is cut to 500-999, and
		// bytes=500-700 is served as given. An end below start passes the file length as end. A
		// start of 999 or more falls through to the whole file.
		if (start < f.length() - 1) {
			if (end < start) {
				responseRangeStream(response, f, start, f.length());
			} else if (end <= f.length() - 1) {
				responseRangeStream(response, f, start, end);
			} else {
				responseRangeStream(response, f, start, f.length() - 1);
			}
		} else {
			responseAllFileStream(response, f);
		}
	}

	private void responseRangeStream(final HttpResponse response, final File f, final long start, final long end) {

		final long fileLen = f.length();
		try {
			// The range is inclusive, so 500-999 gives 500 bytes. The same value fills
			// Content-Length and limits the InputStreamEntity.
			final long len = end - start + 1;

			response.addHeader("Accept-Ranges", "bytes");
			response.addHeader(HTTP.CONTENT_LEN, "" + len);

			// For example, "bytes 500-999/1000".
			response.addHeader(CONTENT_RANGE, "bytes " + start + "-" + end + "/" + fileLen);

			final String suffix = getExtensionByName(f.getName());
			String mimeType;
			// If the IgrsMimeTypeMap lookup throws, the type registered for the extension "file"
			// is used instead.
			try {
				mimeType = IgrsMimeTypeMap.getSingleton().getMimeTypeFromExtension(suffix);
			} catch (final Exception e) {
				mimeType = IgrsMimeTypeMap.getSingleton().getMimeTypeFromExtension("file");
			}
			response.addHeader(HTTP.CONTENT_TYPE, mimeType);

			// An empty file arrives here as 0 to -1, giving len 0 and no entity, because start 0
			// is not below fileLen 0.
			if (start < fileLen) {
				final FileInputStream fis = new FileInputStream(f);
				// skip positions the stream at the first requested byte, and the entity stops
				// after len bytes.
				fis.skip(start);
				final InputStreamEntity isEntity = new InputStreamEntity(fis, len);
				response.setEntity(isEntity);
			}

		} catch (final FileNotFoundException e) {
			// A failure to open or read the file turns the response into the 403 page from
			// readFileFailed.
			readFileFailed(response, f);
			e.printStackTrace();
		} catch (final IOException e) {
			readFileFailed(response, f);
			e.printStackTrace();
		}
	}

	private void responseAllFileStream(final HttpResponse response, final File f) {

		// The whole file is sent as one inclusive range from 0 to length - 1, so it also gets the
		// Content-Range and Accept-Ranges headers.
		responseRangeStream(response, f, 0, f.length() - 1);

	}

	private void readFileFailed(final HttpResponse response, final File file) {
		response.setStatusCode(HttpStatus.SC_FORBIDDEN);
		final EntityTemplate body = new EntityTemplate(new ContentProducer() {

			public void writeTo(final OutputStream outstream) throws IOException {
				final OutputStreamWriter writer = new OutputStreamWriter(outstream, "UTF-8");
				writer.write("<html><body><h1>");
				writer.write("Access failed");
				writer.write("</h1></body></html>");
				writer.flush();
			}
		});
		body.setContentType("text/html; charset=UTF-8");
		response.setEntity(body);
		if (DEBUG)
			System.out.println("Cannot read file " + file.getPath());
	}

	/**
	 * Returns the lower-cased text after the last dot: Movie.MP4 gives mp4, a.tar.gz gives gz and
	 * a trailing dot gives an empty string. A name without a dot, or a null name, gives null.
	 */
	public static String getExtensionByName(final String fileName) {
		String ext = null;
		if (fileName != null) {
			final int p = fileName.lastIndexOf(".");
			if (p != -1)
				ext = fileName.substring(p + 1).toLowerCase();
		}
		return ext;
	}

	/**
	 * Only logs each header when DEBUG is set; the request is not changed.
	 */
	private void getAllHeaders(final HttpRequest request) {
		final Header[] h = request.getAllHeaders();
		if (DEBUG)
			System.out.println("header-length=" + h.length);
		for (final Header hd : h) {
			if (DEBUG)
				System.out.println("header-name=" + hd.getName() + " value=" + hd.getValue());
		}
	}

	/**
	 * Maps the constructor's argument to the stored docRoot.
	 */
	protected abstract String configBaseRoot(String docRoot);

	/**
	 * Receives the raw, still URL-encoded request URI and returns the file or null; handle answers
	 * null with the "file is null" message.
	 */
	protected abstract File getAccessFile(String target);
}
