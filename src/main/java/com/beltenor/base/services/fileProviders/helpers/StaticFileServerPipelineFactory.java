package com.beltenor.base.services.fileProviders.helpers;

import com.beltenor.base.services.fileProviders.handlers.CompressPicFileHandler;
import com.beltenor.base.services.fileProviders.handlers.DefaultMediaHttpFileServerHandler;
import com.beltenor.base.services.fileProviders.handlers.OuterHttpFileHandler;

import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.handler.codec.http.HttpChunkAggregator;
import org.jboss.netty.handler.codec.http.HttpRequestDecoder;
import org.jboss.netty.handler.codec.http.HttpResponseEncoder;
import org.jboss.netty.handler.stream.ChunkedWriteHandler;

/**
 * Pipeline of the netty file server: picture thumbnails ("*_tbigrs"), then "/outer/" absolute
 * paths, then any file under the shared directory (as RequestListenerThread registers them).
 */
public class StaticFileServerPipelineFactory implements ChannelPipelineFactory {

	/**
	 * volatile so a connection accepted on a netty thread sees the last value set.
	 */
	private volatile String basicDir;

	/**
	 * Sets the shared directory for the connections accepted from now on.
	 */
	public void setBascicDir(String basicDir) {
		// Pipelines already built keep the directory they were created with.
		this.basicDir = basicDir;
	}

	@Override
	public ChannelPipeline getPipeline() throws Exception {
		// Handler order matters. Requests pass compressPic, then outer, then media, so the earlier
		// handlers take their paths first.
		ChannelPipeline pipeline = Channels.pipeline();
		// The decoder must come before the aggregator, which needs decoded HTTP chunks.
		pipeline.addLast("decoder", new HttpRequestDecoder());
		// This joins a chunked request into one message of at most 65536 bytes.
		pipeline.addLast("aggregator", new HttpChunkAggregator(65536));
		pipeline.addLast("encoder", new HttpResponseEncoder());
		// ChunkedWriteHandler lets the file handlers stream large files without holding them in
		// memory.
		pipeline.addLast("chunkedWriter", new ChunkedWriteHandler());
		pipeline.addLast("compressPic", new CompressPicFileHandler(basicDir));
		pipeline.addLast("outer", new OuterHttpFileHandler("/outer/"));
		pipeline.addLast("media", new DefaultMediaHttpFileServerHandler(basicDir));
		return pipeline;
	}
}
