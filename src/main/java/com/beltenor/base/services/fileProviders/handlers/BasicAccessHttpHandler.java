/*
 * Serves a file named by the request path of a Netty 3 HTTP GET or POST, with single byte-range
 * support. messageReceived rejects other methods, cleans the path with sanitizeUri, lets the
 * subclass's nextRouterFilter claim or pass the request, and maps the path to a File through the
 * subclass's getAccessFile. After existence and readability checks, responseFileRequest fills a
 * MuiltiFileContext with the status and the inclusive start and end byte positions, and the length
 * and range headers are built from those. Headers are written first, then the body: a chunked file
 * over SSL, or a zero-copy file region otherwise.
 */
package com.beltenor.base.services.fileProviders.handlers;

import android.util.Log;

import com.beltenor.base.services.fileProviders.helpers.IgrsMimeTypeMap;
import com.beltenor.base.services.fileProviders.helpers.MuiltiFileContext;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelFutureListener;
import org.jboss.netty.channel.ChannelFutureProgressListener;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.DefaultFileRegion;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelUpstreamHandler;
import org.jboss.netty.handler.codec.frame.TooLongFrameException;
import org.jboss.netty.handler.codec.http.DefaultHttpResponse;
import org.jboss.netty.handler.codec.http.HttpHeaders;
import org.jboss.netty.handler.codec.http.HttpMethod;
import org.jboss.netty.handler.codec.http.HttpRequest;
import org.jboss.netty.handler.codec.http.HttpResponse;
import org.jboss.netty.handler.codec.http.HttpResponseStatus;
import org.jboss.netty.handler.codec.http.HttpVersion;
import org.jboss.netty.handler.ssl.SslHandler;
import org.jboss.netty.handler.stream.ChunkedFile;
import org.jboss.netty.util.CharsetUtil;

public abstract class BasicAccessHttpHandler extends
        SimpleChannelUpstreamHandler {
    private final static String TAG = BasicAccessHttpHandler.class.getSimpleName();

    /**
     * Base directory for subclasses. Each getAccessFile decides how it combines with the request
     * path, and setRootDir can replace it after construction.
     */
    protected String rootDir;

    public void setRootDir(String rootDir) {
        this.rootDir = rootDir;
    }

    public BasicAccessHttpHandler(String rootDir) {
        this.rootDir = rootDir;
    }

    public void messageReceived(final ChannelHandlerContext ctx,
            MessageEvent evt) throws Exception {
        final HttpRequest request = (HttpRequest) evt.getMessage();
        HttpMethod method = request.getMethod();


        // Any other method gets 405, and sendError then closes the connection.
        if (method != HttpMethod.GET && method != HttpMethod.POST) {
            sendError(ctx, HttpResponseStatus.METHOD_NOT_ALLOWED);
            return;
        }

        // 链接器过滤
        String accessFile = sanitizeUri(request.getUri());
        // A false return means the subclass has already handled the event, for example by sending
        // it upstream, so nothing more is written here. The path passed in may be null when
        // sanitizeUri rejected it.
        if (!this.nextRouterFilter(accessFile, ctx, evt)) {
            return;
        }
        // 判断接受到的请求是否为文件
        final File file = getAccessFile(accessFile);

        // The checks below separate the cases: a null file gives 403, a hidden or missing file
        // gives 404, and a directory or unreadable file gives 403.
        if (file == null) {
            sendError(ctx, HttpResponseStatus.FORBIDDEN);
            return;
        }
        if (file.isHidden() || !file.exists()) {
            sendError(ctx, HttpResponseStatus.NOT_FOUND);
            return;
        }

        if (!file.isFile() || !file.canRead()) {
            sendError(ctx, HttpResponseStatus.FORBIDDEN);
            return;
        }


        // 处理获取文件相关
        final RandomAccessFile raf;
        try {
            // Opening can still fail if the file disappears after the checks above, and that case
            // is answered with 404.
            raf = new RandomAccessFile(file, "r");
        } catch (FileNotFoundException fnfe) {
            sendError(ctx, HttpResponseStatus.NOT_FOUND);
            return;
        }

        HttpResponse response = new DefaultHttpResponse(HttpVersion.HTTP_1_1,
                HttpResponseStatus.OK);

        /**
         * 封装多文件项上下文
         */
        MuiltiFileContext multiFileContext = new MuiltiFileContext();
        multiFileContext.accessfile = file;
        multiFileContext.response = response;
        // Sets the status to 200 or 206 and stores the inclusive start and end positions in the
        // context.
        responseFileRequest(request, multiFileContext);

        // Positions are inclusive, hence the +1: the range 100-199 gives 100 bytes. For an empty
        // file the context holds 0 and -1, which gives a length of 0.
        final long writerLength = multiFileContext.endPostion
                - multiFileContext.startPostion + 1l;
        response.addHeader("Content-Length", "" + writerLength);
        // Added to every reply, not only 206: a full 1000-byte file gives bytes 0-999/1000.
        response.addHeader("Content-Range", "bytes "
                + multiFileContext.startPostion + "-"
                + multiFileContext.endPostion + "/" + file.length());

        String suffix = getExtensionByName(file.getName());
        String type;
        // getExtensionByName yields null for a name without a dot. If the lookup throws, the type
        // for the extension "file" is used instead.
        try {

            type = IgrsMimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    suffix);
        } catch (Exception e) {
            type = IgrsMimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    "file");
        }

        response.addHeader("Content-Type", type);
        // Start timestamp, used by the completion listener below to log the elapsed time.
        final long costTime = System.currentTimeMillis();

        Channel ch = evt.getChannel();
        // Write the initial line and the header.
        ch.write(response);
        // Write the content.

        ChannelFuture writeFuture;

        // With an SslHandler in the pipeline the bytes must go through encryption, so the file is
        // read in 8192-byte chunks instead of being handed to the channel as a region.
        if (ch.getPipeline().get(SslHandler.class) != null) {
            // Cannot use zero-copy with HTTPS.
            writeFuture = ch.write(new ChunkedFile(raf,
                    multiFileContext.startPostion, writerLength,
                    8192));
        } else {
            // Use zero-copy file transfers
            final DefaultFileRegion region = new DefaultFileRegion(raf.getChannel(),
                    multiFileContext.startPostion, writerLength);
            writeFuture = ch.write(region);

            // When the transfer completes, the region's resources are released and the elapsed
            // time is logged. A failed transfer closes the channel.
            writeFuture.addListener(new ChannelFutureProgressListener() {
                @Override
                public void operationComplete(ChannelFuture future) {
                    region.releaseExternalResources();

                    long costTime1 = System.currentTimeMillis() - costTime;
                    Log.i(TAG, "file name:" + file.getName() + "cost time:"
                            + costTime1);



                    if (!future.isSuccess()) {
                        Channel ch = future.getChannel();
                        ch.close();
                    }
                }

                @Override
                public void operationProgressed(ChannelFuture future,
                        long amount, long current, long total) {
                }
            });

        }
        // Decide whether to close the connection or not.
        if (!HttpHeaders.isKeepAlive(request)) {
            // Close the connection when the whole content is written out.
            writeFuture.addListener(ChannelFutureListener.CLOSE);
        }
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e)
            throws Exception {
        Channel ch = e.getChannel();
        Throwable cause = e.getCause();
        // Oversized frames get 400 without a stack trace. Other causes are printed and get 500
        // only while the channel is still connected, because sendError writes to it.
        if (cause instanceof TooLongFrameException) {
            sendError(ctx, HttpResponseStatus.BAD_REQUEST);
            return;
        }

        cause.printStackTrace();
        if (ch.isConnected()) {
            sendError(ctx, HttpResponseStatus.INTERNAL_SERVER_ERROR);
        }
    }

    /**
     * Maps the cleaned request path to a file. Returning null makes the request get a 403.
     */
    protected abstract File getAccessFile(String getFileName);

    /**
     * Decodes percent escapes, and '+' as a space as URLDecoder does, trying UTF-8 first and
     * ISO-8859-1 only if UTF-8 is unsupported; if neither is supported an Error is thrown. Slashes
     * then become the platform separator. A path with a dot right after or before a separator, or
     * one that starts or ends with a dot, yields null: "/a/../b" and "/.nomedia" both contain a
     * separator followed by a dot.
     */
    protected String sanitizeUri(String uri) {
        // Decode the path.
        try {
            uri = URLDecoder.decode(uri, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            try {
                uri = URLDecoder.decode(uri, "ISO-8859-1");
            } catch (UnsupportedEncodingException e1) {
                throw new Error();
            }
        }

        // Convert file separators.
        uri = uri.replace('/', File.separatorChar);

        // Simplistic dumb security check.
        // You will have to do something serious in the production environment.
        if (uri.contains(File.separator + '.')
                || uri.contains('.' + File.separator) || uri.startsWith(".")
                || uri.endsWith(".")) {
            return null;
        }

        return uri;
    }

    /**
     * Writes a plain-text body naming the status and closes the channel once that write completes,
     * so a connection never stays open after an error.
     */
    private void sendError(ChannelHandlerContext ctx, HttpResponseStatus status) {
        HttpResponse response = new DefaultHttpResponse(HttpVersion.HTTP_1_1,
                status);
        response.setHeader(HttpHeaders.Names.CONTENT_TYPE,
                "text/plain; charset=UTF-8");
        response.setContent(ChannelBuffers.copiedBuffer(" Failure: "
                + status.toString() + "\r\n", CharsetUtil.UTF_8));

        // Close the connection as soon as the error message is sent.
        ctx.getChannel().write(response).addListener(ChannelFutureListener.CLOSE);
    }

    /**
     * server 所有请求 {@link #nextRouterFilter(String, ChannelHandlerContext, MessageEvent)} 必须先确认。
     */
    public abstract boolean nextRouterFilter(String fullPath, ChannelHandlerContext ctx,
            MessageEvent messageEvent);


    /**
     * 封装文件请求
     */
    private void responseFileRequest(HttpRequest request,
            MuiltiFileContext multiFileContext) {
        // The defaults cover the whole file: start 0, end fileLength - 1.
        long fileLength = multiFileContext.accessfile.length();
        long bytes = 0l;
        long end = fileLength - 1;
        String range = request.getHeader(HttpHeaders.Names.RANGE);
        // Any Range header switches the status to 206, even one not in the bytes= form, which
        // leaves the whole-file defaults. Without the header the status is 200.
        if (range != null) {
            multiFileContext.isRange = true;
            multiFileContext.response
                    .setStatus(HttpResponseStatus.PARTIAL_CONTENT);
            if (range.startsWith("bytes=")) {
                range = range.substring("bytes=".length());
                int minus = range.indexOf('-');
                // A start is parsed only when minus is past index 0, so a suffix form such as
                // bytes=-500 keeps the whole-file defaults. Numbers that fail to parse are ignored
                // and the defaults stay.
                if (minus > 0) {
                    String strStart = range.substring(0, minus);
                    try {
                        bytes = Long.parseLong(strStart);
                    } catch (NumberFormatException e) {
                    }

                    String strEnd = range.substring(minus + 1);
                    // An empty end, as in bytes=100-, keeps end at the last byte.
                    if (strEnd.length() > 0) {
                        try {
                            end = Long.parseLong(strEnd);
                        } catch (NumberFormatException e) {
                        }
                    }
                }
            }
        } else
            multiFileContext.response.setStatus(HttpResponseStatus.OK);

        // For a 1000-byte file: bytes=100-199 gives 100..199, and bytes=100-5000 gives 100..999.
        // bytes=500-100, whose end comes before its start, sets the end to fileLength, which is
        // 1000. A start at or past the last byte keeps that start and sets the end to 999.
        if (bytes < fileLength - 1) {
            if (end < bytes) {
                multiFileContext.startPostion = bytes;
                multiFileContext.endPostion = fileLength;
            } else if (end <= fileLength - 1) {
                multiFileContext.startPostion = bytes;
                multiFileContext.endPostion = end;
            } else {
                multiFileContext.startPostion = bytes;
                multiFileContext.endPostion = fileLength - 1;
            }
        } else {
            multiFileContext.startPostion = bytes;
            multiFileContext.endPostion = fileLength - 1;
        }
    }

    /**
     * Returns the lower-cased text after the last dot: "Photo.JPG" gives "jpg", "a.tar.gz" gives
     * "gz", and "name." gives an empty string. A name without a dot, or a null name, gives null.
     */
    public static String getExtensionByName(String fileName) {
        String returnType = null;

        if (fileName != null) {
            int p = fileName.lastIndexOf(".");
            if (p != -1) {
                returnType = fileName.substring(p + 1).toLowerCase();
            }
        }
        return returnType;
    }
}
