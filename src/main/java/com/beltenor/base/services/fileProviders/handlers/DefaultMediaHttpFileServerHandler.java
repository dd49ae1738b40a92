/*
 * Serves requests by resolving each path against rootDir. nextRouterFilter always returns true, so
 * this handler answers every GET or POST itself and never forwards one upstream.
 */
package com.beltenor.base.services.fileProviders.handlers;

import java.io.File;

import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.MessageEvent;

public class DefaultMediaHttpFileServerHandler extends BasicAccessHttpHandler {

    public DefaultMediaHttpFileServerHandler(String rootDir) {
        super(rootDir);
    }

    @Override
    protected File getAccessFile(String getFileName) {
        File distFile = new File(rootDir, getFileName);
        return distFile;
    }

    @Override
    public boolean nextRouterFilter(String fullPath,
            ChannelHandlerContext ctx, MessageEvent evt) {
        return true;
    }

}
