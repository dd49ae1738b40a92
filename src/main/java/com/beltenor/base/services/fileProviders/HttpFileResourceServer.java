/*
 * Runs an HTTP server that exposes the shared directory read from the "shareDirectory" preference,
 * and keeps IgrsResourceManager's share root, IP address and port in step with it. The
 * defualtService field picks the backend: 1 uses a Netty ServerBootstrap with
 * StaticFileServerPipelineFactory, and any other value (its initial value is 0) uses
 * IgrsHttpServer. initialize must run first, because start, stop and destroy read the server field
 * it sets. start and destroy hand their work to TaskEngine, so they return before the server is
 * actually up or down. stop re-applies sharingRoot, typically after setSharingRoot, and
 * isCheckRunning tests the real state on only one call in four.
 */
package com.beltenor.base.services.fileProviders;

import com.beltenor.base.ProviderRemoteService;
import com.beltenor.base.android.http.IgrsHttpServer;
import com.beltenor.base.android.util.TaskEngine;
import com.beltenor.base.common.BaseModule;
import com.beltenor.base.services.fileProviders.helpers.StaticFileServerPipelineFactory;
import com.beltenor.base.util.CommonModelUtil;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

import org.jboss.netty.bootstrap.ServerBootstrap;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelException;
import org.jboss.netty.channel.group.ChannelGroup;
import org.jboss.netty.channel.group.DefaultChannelGroup;
import org.jboss.netty.channel.socket.nio.NioServerSocketChannelFactory;

public class HttpFileResourceServer extends BaseModule {

    /**
     * http 服务启动器
     */
    private ServerBootstrap bootstrap;
    /**
     * Netty pipeline factory; it is kept so that stop can point it at a new root directory while
     * the server runs.
     */
    private StaticFileServerPipelineFactory facotry;
    /**
     * Backend used when defualtService is not 1; start sets it and destroy clears it.
     */
    IgrsHttpServer httpServer;

    /**
     * Context supplied by initialize; used for preferences, the application context and share
     * registration.
     */
    private ProviderRemoteService server;

    /**
     * 当前服务器通道
     */
    private volatile Channel serverChannel;

    /**
     * 当前共享根目录
     */
    private volatile String sharingRoot;

    /**
     * 共享管理器
     */
    private IgrsResourceManager igrsResourceManager = IgrsResourceManager.getInstance();

    /**
     * 当前激活的通道组
     */
    private ChannelGroup allChannels = new DefaultChannelGroup();

    /**
     * 实际检查运行状态前跳过的检查次数
     */
    private volatile int waitCounter = 3;

    private TaskEngine taskEngine = TaskEngine.getInstance();

    public HttpFileResourceServer(String moduleName) {
        super(moduleName);
    }

    public String getSharingRoot() {
		return sharingRoot;
	}

	public void setSharingRoot(String sharingRoot) {
		this.sharingRoot = sharingRoot;
	}
	/**
	 * Selects the backend in start, stop, destroy and isCheckRunning: 1 means Netty, and anything
	 * else means IgrsHttpServer.
	 */
	private int defualtService = 0;
    @Override
    public void initialize(ProviderRemoteService server) {
        super.initialize(server);
        // 提供服务端
        this.server = server;

   
        
       // Makes InetAddress lookups return IPv4 addresses ahead of IPv6 ones.
       System.setProperty("java.net.preferIPv6Addresses", "false");

       // Mode 0 is Context.MODE_PRIVATE. An unset preference yields an empty root, which is still
       // registered with the resource manager.
       String path = this.server.getSharedPreferences("setting_infos", 0).getString("shareDirectory", "");
       this.sharingRoot = path;
       igrsResourceManager.setAccessShareDir(server,sharingRoot);
     
    }

    @Override
    public boolean isCheckRunning() {
    	boolean ret = false;
        // waitCounter starts at 3, so calls 1 to 3 decrement it to 0 and report true, and call 4
        // resets it to 3 and tests the server. destroy sets it to 0 so that the next call checks
        // at once.
        if (waitCounter == 0) {
            waitCounter = 3;
            if(this.defualtService==1){
            	
                // On the Netty backend the server counts as running only while its channel is
                // bound to a port.
                if (serverChannel != null&& serverChannel.isBound()) {
                    ret = true;
                }
            }else{
            	if(this.httpServer!=null){
            		ret= this.httpServer.isRunning();
            	}
            }
        } else {
            waitCounter--;
            ret = true;
        }
        return ret;
    }

    @Override
    public void start() throws IllegalStateException {

        

        // Runs on TaskEngine, so the preference read, address lookup and socket binding happen off
        // the caller's thread and start returns at once.
        taskEngine.submit(new Runnable() {

            @Override
            public void run() {
            

                // Re-reads the preference so that a directory changed since initialize is picked
                // up.
                String path = HttpFileResourceServer.this.server.getSharedPreferences("setting_infos", 0).getString("shareDirectory", "");
                HttpFileResourceServer.this.sharingRoot = path;                            
                InetAddress inetAddress = CommonModelUtil.getInetAddress(HttpFileResourceServer.this.server.getApplicationContext());
                // Published so that IgrsResourceManager can build URLs without doing its own
                // address lookup.
                igrsResourceManager.ipAddress = inetAddress.getHostAddress();
                igrsResourceManager.setAccessShareDir(server,sharingRoot);
                if(HttpFileResourceServer.this.defualtService==1){
                    // Two cached thread pools: one accepts connections and one does socket I/O.
                    // destroy frees them through releaseExternalResources.
                    bootstrap = new ServerBootstrap(
                        new NioServerSocketChannelFactory(
                                Executors.newCachedThreadPool(),
                                Executors.newCachedThreadPool()));

                /*
                 * 以下是http协议所需设置
                 */
                bootstrap.setOption("reuseAddress", true);
                bootstrap.setOption("tcpNoDelay", true);
                bootstrap.setOption("ckeepAlive", true);
                bootstrap.setOption("connectTimeoutMillis", 30000);

                // 设置文件资源请求的响应 CF:StaticFileServerPipelineFactory
                facotry = new StaticFileServerPipelineFactory();
                facotry.setBascicDir(HttpFileResourceServer.this.sharingRoot);
                bootstrap.setPipelineFactory(facotry);
                boolean istartUp = false;

                // Tries ports 10001 through 11999 in order, and a ChannelException moves on to the
                // next port. The first bind that succeeds records its port in the resource manager
                // and ends the loop; for example, if 10001 is taken and 10002 binds,
                // httpServerPort becomes 10002.
                for (int myport = 10001; myport < 12000; myport++) {
                    try {
                        serverChannel = bootstrap.bind(new InetSocketAddress(igrsResourceManager.ipAddress, myport));
                        istartUp = true;
                        igrsResourceManager.httpServerPort = myport;
                    }
                    catch (ChannelException chanEx) {
                        // 尝试每一个端口
                        chanEx.printStackTrace();
                        continue;
                    }

                    if (istartUp) {
                        break;
                    }
                }

                

                // Tracked in the group so that destroy can clear it.
                allChannels.add(serverChannel);
                    
                }else{
                	
                	//start http server here..
                	httpServer =new IgrsHttpServer();
                	// Uses the path read above, then publishes the port the server actually took
                	// so URLs point at it.
                	httpServer.startHttpServer(path);
                	igrsResourceManager.httpServerPort= httpServer.getHttpLocalPort();
                	
                	
                	
                }

            }
        });
    }

    /**
     * 更新http服务的共享目录，并激活或移除共享
     */
    @Override
    public void stop() {
    	// Pushes the current sharingRoot into whichever server is running, without restarting it.
    	if(this.defualtService==1){
	        if (bootstrap != null&&facotry!=null) {
	
	            facotry.setBascicDir(sharingRoot);
	        }
    	}else{
    		if(httpServer!=null)
    		httpServer.setRootDirChange(sharingRoot);
    		if (igrsResourceManager!=null&&httpServer!=null) {
	            //更新http服务端口
    			igrsResourceManager.httpServerPort= httpServer.getHttpLocalPort();
	        }
    	}
        // A null or empty root withdraws the share, which nulls the manager's shareRoot so that
        // list and URL lookups return nothing. Any other root is registered again.
        if (sharingRoot != null&&!"".equalsIgnoreCase(sharingRoot)) {
            igrsResourceManager.setAccessShareDir(server,sharingRoot);
            
        } else {
            igrsResourceManager.removeShare();
            
        }
        
    }

    @Override
    public void destroy() {
        // Forces the next isCheckRunning call to do a real check instead of reporting true.
        waitCounter = 0;
       

        taskEngine.submit(new Runnable() {
    
            @Override
            public void run() {
            	 if(HttpFileResourceServer.this.defualtService==1)   {  	
            			   if (facotry != null) {
            	
            	                // 释放http服务
            	
            	                facotry = null;
            	            }
            	
            	            if (bootstrap != null) {
            	                // 关闭服务器通道
            	                if (serverChannel != null) {
            	                    // Closing the channel unbinds the port before the group is
            	                    // cleared and the thread pools are released. bootstrap is then
            	                    // nulled so that stop no longer updates the factory.
            	                    serverChannel.close();
            	                }
            	                if (allChannels != null) {
            	                    allChannels.clear(); // 清空通道组
            	                }
            	                // 释放bootstrap使用的外部资源（线程池）
            	                if (bootstrap != null) {
            	                    bootstrap.releaseExternalResources();
            	                }
            	                bootstrap = null;
            	            }
            

            	        }else if(httpServer!=null){
            	        	// Nulling the field means a later stop only refreshes the manager's
            	        	// share and no longer touches a server.
            	        	httpServer.stopHttpServer();
            	        	httpServer=null;
            		}
            }

        });

    }

}
