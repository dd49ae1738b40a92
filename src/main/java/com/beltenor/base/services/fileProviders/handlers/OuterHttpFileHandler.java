/*
 * Serves files by an absolute path carried in the request URI after rootDir. nextRouterFilter
 * forwards requests whose path lacks rootDir upstream. The rest are cut six characters past where
 * rootDir first appears.
 */
package com.beltenor.base.services.fileProviders.handlers;

import java.io.File;

import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.MessageEvent;

public class OuterHttpFileHandler extends BasicAccessHttpHandler {

    public OuterHttpFileHandler(String rootDir) {
        super(rootDir);
    }

    @Override
    protected File getAccessFile(String getFileName) {
        // For any non-null path that reaches here, indexOf is at least 0, because nextRouterFilter
        // forwarded every path that lacks rootDir.
        int index = getFileName.indexOf(rootDir)+6;
        String path = getFileName.substring(index);
        File distFile = new File(path);
        return distFile;
    }

    @Override
    public boolean nextRouterFilter(final String fullPath,
            ChannelHandlerContext ctx, MessageEvent evt) {
        if (fullPath != null && !fullPath.contains(this.rootDir)) {
            ctx.sendUpstream(evt);
            return false;
        }
        return true;
    }

}
