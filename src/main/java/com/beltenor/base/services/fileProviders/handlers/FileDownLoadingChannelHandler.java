/*
 * A downstream handler whose handleDownstream is empty, so this class neither acts on the events
 * that reach it nor passes them further down.
 */
package com.beltenor.base.services.fileProviders.handlers;

import org.jboss.netty.channel.ChannelDownstreamHandler;
import org.jboss.netty.channel.ChannelEvent;
import org.jboss.netty.channel.ChannelHandlerContext;

public class FileDownLoadingChannelHandler implements ChannelDownstreamHandler {

    @Override
    public void handleDownstream(ChannelHandlerContext ctx, ChannelEvent e)
            throws Exception {

    }

}
