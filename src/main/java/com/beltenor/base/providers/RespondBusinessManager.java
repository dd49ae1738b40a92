/*
 * Turns incoming media packets and TV command packets into playback on the device. For each media
 * packet it chooses a player class from the file type, installs that player as the strategy of one
 * shared PlayAdapterContext, and then asks the context to play. initialize must run before any
 * respond method, because those methods use the service context and preferences it stores. Network
 * media whose cid is "p2p" goes through a Jingle P2P proxy first. Only when that connection comes
 * up is the gid rewritten to a relay URL and playback started. Commands are handed to a new
 * PalyCmd on each call.
 */
package com.beltenor.base.providers;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.beltenor.base.ProviderRemoteService;
import com.beltenor.base.android.util.IgrsType;
import com.beltenor.base.common.BaseModule;
import com.beltenor.base.jingle.JingleP2pProxyManager;
import com.beltenor.base.pakects.extensions.ResourceMultiMediaPacketExtension;
import com.beltenor.base.pakects.extensions.TvCommandPacketExtension;
import com.beltenor.base.pakects.iqs.ResourceMutltiMediaIQ;
import com.beltenor.base.pakects.iqs.TvCommandIQ;
import com.beltenor.base.services.tv.PlayAdapterContext;
import com.beltenor.base.services.tv.format.PalyCmd;
import com.beltenor.base.services.tv.player.BestVPlayer;
import com.beltenor.base.services.tv.player.EPGPlayer;
import com.beltenor.base.services.tv.player.FilePlayer;
import com.beltenor.base.services.tv.player.ImagesPlayer;
import com.beltenor.base.services.tv.player.LeshiPadPlayer;
import com.beltenor.base.services.tv.player.MusicPlayer;
import com.beltenor.base.services.tv.player.PPTVPlayer;
import com.beltenor.base.services.tv.player.QiyiPlayer;
import com.beltenor.base.services.tv.player.VideoPlayer;
import com.beltenor.p2pproxy.Defaultp2pConnection;
import com.beltenor.p2pproxy.JP2PConnection;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.IQ;

public class RespondBusinessManager extends BaseModule {

	private JingleP2pProxyManager jingleP2pProxyManager = JingleP2pProxyManager.getInstance();
	/**
	 * One strategy holder is shared by every call. Each play path replaces its strategy
	 * immediately before playing.
	 */
	private PlayAdapterContext playAdapterContext;
    private ProviderRemoteService context;
    /**
     * Opened in initialize from the "setting_infos" file; it supplies the password for the P2P
     * proxy.
     */
    private SharedPreferences mPreferences;
    
    /**
     * context and mPreferences stay null until initialize runs.
     */
    public RespondBusinessManager(String name) {
		super(name);
		playAdapterContext= new PlayAdapterContext();	
	}

	
	@Override
	public void destroy() {
		super.destroy();
	}

	@Override
	public void initialize(ProviderRemoteService context) {
		// The service is stored here and its private "setting_infos" preferences are opened, both
		// needed by the respond methods.
		super.initialize(context);
		this.context=context;
		mPreferences = context.getSharedPreferences("setting_infos",Context.MODE_PRIVATE);
	}

	@Override
	public void start() throws IllegalStateException {
		super.start();
	}

	/**
	 * Anything other than a non-null ResourceMutltiMediaIQ is ignored.
	 */
	public void respondPacketMultiMedia(IQ iq){
		if(null!=iq && iq instanceof ResourceMutltiMediaIQ){
			final ResourceMutltiMediaIQ multiMediaPacket = (ResourceMutltiMediaIQ)iq; 
			if("p2p".equals(multiMediaPacket.getCid())) {
    			XMPPConnection xmppConnection = context.getXmppWriteWorker().getXMPPConnection();
    		    String fullJID = xmppConnection.getUser();
    		    // A missing password is passed to the proxy as an empty string.
    		    String password = mPreferences.getString("pref_igrs_password", "");
    			jingleP2pProxyManager.startStunerProxy(fullJID, password);
    			
    			// Playback is deferred to onConnect, so nothing plays if the proxy connection
    			// never succeeds.
    			Defaultp2pConnection connectionListener = new Defaultp2pConnection() {
					
					@Override
					public void onConnect(JP2PConnection conn) {
						// A null gid becomes "" and any other gid is trimmed, so the length check
						// below never sees null.
						String gid = multiMediaPacket.getGid();
            			if(gid==null){
            				gid="";
            			}else{
            				gid = gid.trim();
            			}
            			
            			String content = null;
            			if (null != conn.getParams()) {
							// A "path" parameter supplied by the connection takes precedence over
							// anything derived from the gid.
							content = (String) conn.getParams().get("path");
						}
						
            			// Without a path from the connection, take the part of the gid URL after the host
            			if (null == content) {
	            			if (gid != null && gid.length() > 24) {
	    						int beginHttpHeader = gid.indexOf("http://");
	    						String afterAdress = gid.substring(beginHttpHeader + 7);
	    						int endPostion = afterAdress.indexOf("/");
	    						content = afterAdress.substring(endPostion + 1);
	    					}
						}
            			if (null != content && content != null) {
							// Ensures a leading slash; continuing the example, media/a.mp4 becomes
							// /media/a.mp4.
							if(!content.startsWith("/")){
								content="/"+content;
							}
	            			String url = "http://"+conn.relayIp()+":"+conn.relayPort()+content;
	            			multiMediaPacket.setGid(url);                    
	            			invokeMultiPlayer(multiMediaPacket);
						}
						
					}

					@Override
					public void onDisconnect(JP2PConnection conn, int err) {
						// A failed or lost connection is only logged; nothing is played.
						Log.d("RespondBusinessManager", "JINGLE CONNECT FAILED");
					};				
    			};
    			// Registers the incoming transfer with the sender's address and the packet's gid;
    			// the listener above receives the outcome.
    			jingleP2pProxyManager.registerP2pProxy(multiMediaPacket.getFrom(),multiMediaPacket.getGid(), JingleP2pProxyManager.TransferType.IN_COMMING,connectionListener);
			}else {
				// Non-P2P media goes straight to the player selection.
				invokeMultiPlayer(multiMediaPacket);
			}
		}
	}
	

	/**
	 * LAN path: the type string is parsed as an integer, so a non-numeric value throws
	 * NumberFormatException. A type that matches no branch, including null, plays nothing.
	 */
	public void respondPacketLanMultiMedia(ResourceMultiMediaPacketExtension resourceMultiMediaPacketExtension){
		if(null!= resourceMultiMediaPacketExtension){
			int values=Integer.parseInt(resourceMultiMediaPacketExtension.getFValuesType());
            IgrsType.FileType player =IgrsType.FileType.getFileTypeByValue(values);	
			// Each branch installs one player built with the service context and then calls
			// palyLanMedia with the same extension; only the player class differs.
			if (null!= player&& player == IgrsType.FileType.music) {
				playAdapterContext.choicePlayStrategy(new MusicPlayer(context));
	            playAdapterContext.palyLanMedia(resourceMultiMediaPacketExtension);         
	
	        }else if (null!= player&&player == IgrsType.FileType.pic) {
	        	playAdapterContext.choicePlayStrategy(new ImagesPlayer(context));
	            playAdapterContext.palyLanMedia(resourceMultiMediaPacketExtension);    
	
	        } else if (null!= player&&player == IgrsType.FileType.video) {
	        	playAdapterContext.choicePlayStrategy(new VideoPlayer(context));
	            playAdapterContext.palyLanMedia(resourceMultiMediaPacketExtension);    
	
	        }else if (null!= player&&player == IgrsType.FileType.qiyiReference) {
	        	playAdapterContext.choicePlayStrategy(new QiyiPlayer(context));
	            playAdapterContext.palyLanMedia(resourceMultiMediaPacketExtension);    
	
	        }else if (null!= player&&player == IgrsType.FileType.leShi) {
	        	playAdapterContext.choicePlayStrategy(new LeshiPadPlayer(context));
	            playAdapterContext.palyLanMedia(resourceMultiMediaPacketExtension);    
	
	        }else if (null!= player&&player == IgrsType.FileType.bestV) {
	        	playAdapterContext.choicePlayStrategy(new BestVPlayer(context));
	            playAdapterContext.palyLanMedia(resourceMultiMediaPacketExtension);    
	
	        } else if(null!=player&&player == IgrsType.FileType.downResource){
	        	playAdapterContext.choicePlayStrategy(new FilePlayer(context));
				playAdapterContext.palyLanMedia(resourceMultiMediaPacketExtension);
	        }else if (null!= player&&player == IgrsType.FileType.pptv) {
	        	playAdapterContext.choicePlayStrategy(new PPTVPlayer(context));
	            playAdapterContext.palyLanMedia(resourceMultiMediaPacketExtension);    
	        }else if (null!= player&&player == IgrsType.FileType.epg) {
	        	playAdapterContext.choicePlayStrategy(new EPGPlayer(context));
	        	playAdapterContext.palyLanMedia(resourceMultiMediaPacketExtension);    
	        }
		}
	}
	
    /**
     * A new PalyCmd is built on each call and shows the command together with the sender and
     * packet id.
     */
    public void respondPacketCommand(String from,String packetID,TvCommandPacketExtension tvCommand) {
        PalyCmd palyCmd=new PalyCmd(context);
        palyCmd.displayCommand(from, packetID, tvCommand);
    }

    /**
     * IQ form of the command path; a new PalyCmd handles each IQ.
     */
    public void respondPacketIQCommand(TvCommandIQ tvCommandIQ){
    	PalyCmd palyCmd=new PalyCmd(context);
    	palyCmd.displayIQCommand(tvCommandIQ);
    }
    
	/**
	 * Same type-to-player mapping as the LAN path, but it calls palyNetMedia with the IQ. A null
	 * or unlisted type fails every == comparison and plays nothing.
	 */
	private void invokeMultiPlayer(ResourceMutltiMediaIQ multiMediaPacket){
		  IgrsType.FileType player =IgrsType.FileType.getFileTypeByValue(multiMediaPacket.getPlayerType());	
          if (player == IgrsType.FileType.music) {
              playAdapterContext.choicePlayStrategy(new MusicPlayer(context));
              playAdapterContext.palyNetMedia(multiMediaPacket);                            
  
          }else if (player == IgrsType.FileType.pic) {
        	  playAdapterContext.choicePlayStrategy(new ImagesPlayer(context));
              playAdapterContext.palyNetMedia(multiMediaPacket);    
  
          } else if (player == IgrsType.FileType.video) {
        	  playAdapterContext.choicePlayStrategy(new VideoPlayer(context));
              playAdapterContext.palyNetMedia(multiMediaPacket);    
  
          }else if (player == IgrsType.FileType.qiyiReference) {
        	  playAdapterContext.choicePlayStrategy(new QiyiPlayer(context));
              playAdapterContext.palyNetMedia(multiMediaPacket);    
  
          }else if (player == IgrsType.FileType.leShi) {
        	  playAdapterContext.choicePlayStrategy(new LeshiPadPlayer(context));
              playAdapterContext.palyNetMedia(multiMediaPacket);    
  
          }else if (player == IgrsType.FileType.bestV) {
        	  playAdapterContext.choicePlayStrategy(new BestVPlayer(context));
              playAdapterContext.palyNetMedia(multiMediaPacket);    
  
          } else if(null!=player&&player == IgrsType.FileType.downResource){
        	  playAdapterContext.choicePlayStrategy(new FilePlayer(context));
        	  playAdapterContext.palyNetMedia(multiMediaPacket);
          }else if (null!= player&&player == IgrsType.FileType.pptv) {
	        	playAdapterContext.choicePlayStrategy(new PPTVPlayer(context));
	            playAdapterContext.palyNetMedia(multiMediaPacket);    
	        }else if (null!= player&&player == IgrsType.FileType.epg) {
	        	playAdapterContext.choicePlayStrategy(new EPGPlayer(context));
	            playAdapterContext.palyNetMedia(multiMediaPacket);    
	        }
	}
}
