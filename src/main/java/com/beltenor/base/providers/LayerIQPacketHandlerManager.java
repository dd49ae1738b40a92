/*
 * Builds a table that maps IQ filters (child element "query" plus a namespace) to interceptor
 * callbacks, and hands each incoming IgrsBaseQuery to the first filter that accepts it. initialize
 * must run before start: it stores the ProviderRemoteService and opens the "setting_infos"
 * preferences. start then fetches the control variables, the results handler and the LAN service,
 * and only after that fills the table, so processRequestByFollower returns false until start has
 * run. The interceptors share those fields and the AccountAccessManager singleton. Each one either
 * forwards the raw payload through the LAN service, changes LAN, account or media state, or
 * answers in one of three ways: a reply IQ handed to the reader thread work's processPacket, a
 * copy of the request message posted to the results handler, or a Message sent to a Messenger
 * stored under "MSN_ACK" in the request bundle.
 */
package com.beltenor.base.providers;

import android.accounts.NetworkErrorException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.beltenor.base.IProviderExporterService;
import com.beltenor.base.ProviderRemoteService;
import com.beltenor.base.android.listener.IgrsResultListener;
import com.beltenor.base.android.util.DeviceInfo;
import com.beltenor.base.android.util.IgrsType;
import com.beltenor.base.android.util.IgrsTypeHelper;
import com.beltenor.base.android.util.TaskEngine;
import com.beltenor.base.common.BaseModule;
import com.beltenor.base.common.ControlVarriableManger;
import com.beltenor.base.lan.beans.LanServiceBean;
import com.beltenor.base.lan.beans.LocalResourceTransformBean;
import com.beltenor.base.lan.beans.RenameDevicesBean;
import com.beltenor.base.lan.beans.ResouceLocalAddressUrlBean;
import com.beltenor.base.lenovo.netdesk.CurrentConnectUserInfoBean;
import com.beltenor.base.lenovo.netdesk.LenAccessCloudManager;
import com.beltenor.base.pakects.TopCommonPacketExtension;
import com.beltenor.base.pakects.extensions.DefaultExt;
import com.beltenor.base.pakects.iqs.ChangeUserPasswordBean;
import com.beltenor.base.pakects.iqs.CommandWanBaseBean;
import com.beltenor.base.pakects.iqs.LiceneCheckTimerBean;
import com.beltenor.base.pakects.iqs.LoginUserBean;
import com.beltenor.base.pakects.iqs.UserWanLoginBean;
import com.beltenor.base.pakects.iqs.UserWanRegBean;
import com.beltenor.base.parcelable.IgrsBaseQuery;
import com.beltenor.base.protocol.IQImpl;
import com.beltenor.base.protocol.IQImplFilter;
import com.beltenor.base.protocol.PacketIQInterceptor;
import com.beltenor.base.services.AsynchFeedback;
import com.beltenor.base.services.fileProviders.IgrsResourceManager;
import com.beltenor.base.services.lantransfer.IgrsBaseLanService;
import com.beltenor.base.util.CommonModelUtil;
import com.beltenor.base.wan.AccountAccessManager;
import com.beltenor.base.wan.assets.AssetRoster;
import com.beltenor.base.wan.assets.AssetUser;
import com.beltenor.base.wan.assets.UserDeviceEntity;
import com.beltenor.base.wan.binds.BindDevicesInfoBean;

import java.io.IOException;
import java.io.StringReader;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Module driven through the BaseModule lifecycle. The table of interceptors is filled in start,
 * not in the constructor, because the handlers read collaborators that only exist once the service
 * is running.
 */
public class LayerIQPacketHandlerManager extends BaseModule {

	/**
	 * Singleton fetched when the object is built. Only the offline-notify handler uses it, to run
	 * a delayed disconnect.
	 */
	private TaskEngine taskEngine = TaskEngine.getInstance();
	/**
	 * Shared account client. The password-change, registration and netdesk-command handlers
	 * configure it from preferences before each use, so they never rely on a configuration left by
	 * an earlier call.
	 */
	private AccountAccessManager accountAccessManager = AccountAccessManager.getInstance();

	/**
	 * Set in start. The LAN start and stop handler reads and updates its atomic flags: the wifi
	 * count, the auto server login flag and the LAN open/close flag.
	 */
	private ControlVarriableManger controlVarriableManger;
	/**
	 * Set in initialize. Nearly every handler uses it to reach the XMPP writer, the reader thread
	 * work, the exporter module or other modules.
	 */
	private ProviderRemoteService providerRemoteService;

	/**
	 * Set in start. The anonymous handlers read this field each time they run, not a copy, so they
	 * see whatever value start stored last.
	 */
	private IgrsBaseLanService lanService;

	/**
	 * Filter-to-handler table that processRequestByFollower scans. It is a HashMap, so when two
	 * filters could accept the same packet, the one checked first depends on the map's iteration
	 * order, not on the order of the put calls.
	 */
	private Map<IQImplFilter, PacketIQInterceptor> interceptors = new HashMap<IQImplFilter, PacketIQInterceptor>();

	/**
	 * Preferences opened in initialize. The handlers read stored credentials, the share directory,
	 * the deviceID, the verify code and server settings from here, and write back credentials and
	 * the boot_auto_completed flag.
	 */
	private SharedPreferences mPreferences;

	/**
	 * Handler taken from the service in start. The password-change and rename handlers post their
	 * acknowledgements here, using what 14 and what 15.
	 */
	private Handler xmppResults;

	/**
	 * Only passes the module name to BaseModule. Nothing usable is set up until initialize and
	 * start have run.
	 */
	public LayerIQPacketHandlerManager(String name) {
		super(name);
	}

	@Override
	public void initialize(ProviderRemoteService providerRemoteService) {
		super.initialize(providerRemoteService);
		this.providerRemoteService = providerRemoteService;

		this.mPreferences = providerRemoteService.getSharedPreferences(
				"setting_infos", Context.MODE_PRIVATE);

	}

	@Override
	public void start() throws IllegalStateException {
		this.controlVarriableManger = providerRemoteService
				.getControlVarriableManger();
		this.xmppResults = providerRemoteService.getXMPPResultsHandler();
		this.lanService = providerRemoteService.getIgrsBaseLanService();
		interceptroManager();
	}

	/**
	 * Creates each filter and its handler and puts them into interceptors. Nothing is sent or
	 * received here; the handlers run later, from processRequestByFollower.
	 */
	private void interceptroManager() {

		IQImplFilter packetFilter_UPDATE_PASSWORD = new IQImplFilter("query",
				"http://www.igrs.org/av/update_user_password");
		IQImplFilter packetFilter_REFRESH = new IQImplFilter("query",
				"http://www.igrs.org/rereshJmdnsPacket");
		IQImplFilter packetFilter_GETLOCAL_ADDRESS = new IQImplFilter("query",
				"http://www.igrs.org/relocalAddress");
		IQImplFilter packetFilter_RENAME = new IQImplFilter("query",
				"http://www.igrs.org/lan/rename");
		@SuppressWarnings("unused")
		IQImplFilter packetFilter_IP_URL_REPLY = new IQImplFilter("query",
				"http://www.igrs.org/av/epg-play-request");
		IQImplFilter packetFilter_MEDIACHANGE = new IQImplFilter("query",
				"http://www.igrs.org/lan/multiMediaChange");
		IQImplFilter packetFilter_LAN_CHANGE = new IQImplFilter("query",
				"http://www.igrs.org/lan_running_state");
		IQImplFilter packetFilter_IP_URL = new IQImplFilter("query",
				"http://www.igrs.org/av/ts-request");
		// epg查询和回复
		PacketIQInterceptor commonInterceptor = new PacketIQInterceptor() {

			@Override
			public void interceptPacket(final IgrsBaseQuery iq, Message msg) {
				// Parses the payload into an IQImpl only to read the addressing fields (to, packet
				// id, child name and namespace) that the forward needs.
				final IQImpl iqPacket = new IQImpl(iq.payload);
				iqPacket.fromXMPPIQ(iq);
				// Anonymous extension that returns the original payload text from payloadToXML, so
				// the forwarded body is byte-for-byte what arrived instead of a re-serialized
				// copy.
				TopCommonPacketExtension topCommonPacketExtension = new TopCommonPacketExtension(
						iqPacket.getChildElementName(),
						iqPacket.getChildNamespace()) {
					public String payloadToXML() {
						return iq.payload;
					};
				};
				// Forwards over the LAN service to the request's to address and reuses its packet
				// id, so whatever correlates replies by that id still matches.
				lanService.sendExtPacketForMessage(iqPacket.getTo(),
						iqPacket.getPacketID(), topCommonPacketExtension, false);

			}
		};
		IQImplFilter pagetotals = new IQImplFilter("query",
				"http://www.igrs.org/av/epg-channel-total-request");
		// The three EPG-related filters share one handler instance. This works because the handler
		// keeps no fields; everything it uses comes from its arguments.
		interceptors.put(pagetotals, commonInterceptor);
		IQImplFilter epgSearchWord = new IQImplFilter("query",
				"http://www.igrs.org/av/epg-serachProgam-request");
		interceptors.put(epgSearchWord, commonInterceptor);
		IQImplFilter version = new IQImplFilter("query",
				"http://www.igrs.org/av/epg-channel-version-request");
		interceptors.put(version, commonInterceptor);

		interceptors.put(packetFilter_UPDATE_PASSWORD,
				new PacketIQInterceptor() {

					@Override
					public void interceptPacket(final IgrsBaseQuery iq,
							Message msg) {
						// Parse errors are only printed. The bean then keeps whatever it held at
						// construction, and the steps below still run with those values.
						final IQImpl iqPacket = new IQImpl(iq.payload);
						iqPacket.fromXMPPIQ(iq);
						final ChangeUserPasswordBean changeUserPasswordBean = new ChangeUserPasswordBean();
						try {
							XmlPullParserFactory factory = XmlPullParserFactory
									.newInstance();
							factory.setNamespaceAware(true);
							XmlPullParser xpp = factory.newPullParser();
							xpp.setInput(new StringReader(iqPacket.toXML()));

							changeUserPasswordBean.fromXML(xpp);
						} catch (XmlPullParserException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}

						// Stays 0 unless modifyUser returns. Only a return of exactly 200 switches
						// the acknowledgement from 35 to 21. For example, a 401 or an IOException
						// leaves arg1 at 35.
						int result = 0;
						// When server configuration cannot be loaded from preferences, the account
						// call is skipped entirely and the acknowledgement keeps 35.
						boolean throughAccount = accountAccessManager
								.initServerConfig(mPreferences);
						if (throughAccount) {
							String host = accountAccessManager
									.queryfullHostName(changeUserPasswordBean
											.getUser());
							// Smack's parseServer keeps only the server part of the JID that
							// queryfullHostName returned.
							host = StringUtils.parseServer(host);
							// Caches the user's host in the exporter module's hostEntrysMap only
							// when a host was found and contains reports the user as not yet
							// present. The netdesk-command handler reads this same cache.
							if (host != null
									&& !providerRemoteService
											.getComposeContainerExporterModule().hostEntrysMap
											.contains(changeUserPasswordBean
													.getUser())) {
								providerRemoteService
										.getComposeContainerExporterModule().hostEntrysMap
										.put(changeUserPasswordBean.getUser(),
												host);
							}
							// Carries the new and old passwords that modifyUser sends for this
							// user.
							AssetUser assetUser = new AssetUser(host);
							assetUser.setName(changeUserPasswordBean.getUser());
							assetUser.setPassword(changeUserPasswordBean
									.getPassword());
							assetUser.setOldPassword(changeUserPasswordBean
									.getOldPassword());

							try {
								result = accountAccessManager
										.modifyUser(assetUser);
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						// Message.obtain(msg) copies the request message, including its target and
						// data, so only what and arg1 need overwriting before it is posted.
						Message msgAck = Message.obtain(msg);
						msgAck.what = 14;
						msgAck.arg1 = 35;
						if (result == 200) {
							msgAck.arg1 = 21;
						}
						xmppResults.sendMessage(msgAck);
					}
				});
		interceptors.put(packetFilter_REFRESH, new PacketIQInterceptor() {

			@Override
			public void interceptPacket(final IgrsBaseQuery iq, Message msg) {
				// The incoming packet's contents are ignored. Any match on this filter triggers a
				// keep-alive with an empty argument.
				lanService.sendJmdnsKeepLivePacket("");
			}
		});
		interceptors.put(packetFilter_GETLOCAL_ADDRESS,
				new PacketIQInterceptor() {

					@Override
					public void interceptPacket(final IgrsBaseQuery iq,
							Message msg) {
						// Parses the request into a ResouceLocalAddressUrlBean and passes it to
						// the LAN service. No reply is built here; getLocalSharingAddress owns any
						// answer.
						final IQImpl iqPacket = new IQImpl(iq.payload);
						iqPacket.fromXMPPIQ(iq);
						final ResouceLocalAddressUrlBean resouceLocalAddressUrlBean = new ResouceLocalAddressUrlBean();
						try {
							XmlPullParserFactory factory = XmlPullParserFactory
									.newInstance();
							factory.setNamespaceAware(true);
							XmlPullParser xpp = factory.newPullParser();
							xpp.setInput(new StringReader(iqPacket.toXML()));

							resouceLocalAddressUrlBean.fromXML(xpp);
						} catch (XmlPullParserException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
						lanService
								.getLocalSharingAddress(resouceLocalAddressUrlBean);
					}
				});

		interceptors.put(packetFilter_RENAME, new PacketIQInterceptor() {

			@Override
			public void interceptPacket(final IgrsBaseQuery iq, Message msg) {
				final IQImpl iqPacket = new IQImpl(iq.payload);
				iqPacket.fromXMPPIQ(iq);
				final RenameDevicesBean renameDevicesBean = new RenameDevicesBean();
				try {
					XmlPullParserFactory factory = XmlPullParserFactory
							.newInstance();
					factory.setNamespaceAware(true);
					XmlPullParser xpp = factory.newPullParser();
					xpp.setInput(new StringReader(iqPacket.toXML()));

					renameDevicesBean.fromXML(xpp);
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}

				// matches() needs the whole trimmed name to be 1 to 20 ASCII letters or digits.
				// For example, "TV01" is renamed and acknowledged with 21, while "Living Room" (it
				// has a space) or a 21-character name is refused with 35.
				Pattern pattern = Pattern.compile("[0-9a-zA-Z]{1,20}");
				Matcher matcher = pattern.matcher(renameDevicesBean
						.getServiceName().trim());

				Message msgAck = Message.obtain(msg);
				msgAck.what = 15;
				msgAck.arg1 = 35;

				if (matcher.matches()) {
					// The trimmed name is what gets applied, so leading or trailing spaces sent by
					// the client never reach the resolution.
					lanService.renameResolution(renameDevicesBean
							.getServiceName().trim());
					msgAck.arg1 = 21;
				}
				xmppResults.sendMessage(msgAck);
			}
		});

		interceptors.put(packetFilter_MEDIACHANGE, new PacketIQInterceptor() {

			@Override
			public void interceptPacket(final IgrsBaseQuery iq, Message msg) {
				String path = mPreferences.getString(
						"shareDirectory", "/mnt/sdcard/");
				providerRemoteService.sendBroadcast(new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
								.parse("file://" + path)));
			}
		});

		interceptors.put(packetFilter_LAN_CHANGE, new PacketIQInterceptor() {

			@Override
			public void interceptPacket(final IgrsBaseQuery iq, Message msg) {
				// Parses the LAN state request. Operation 47 starts the LAN service and 48 stops
				// it, but only when the startLanService flag is set. A status query, if requested,
				// is answered afterwards.
				final IQImpl iqPacket = new IQImpl(iq.payload);
				iqPacket.fromXMPPIQ(iq);

				final LanServiceBean lanServiceBean = new LanServiceBean();
				try {
					XmlPullParserFactory factory = XmlPullParserFactory
							.newInstance();
					factory.setNamespaceAware(true);
					XmlPullParser xpp = factory.newPullParser();
					xpp.setInput(new StringReader(iqPacket.toXML()));

					lanServiceBean.fromXML(xpp);
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (lanServiceBean.isStartLanService()) {
					if (lanServiceBean.getOperterAction() == 47) {
						// Start only when the service is neither executing nor running, so a
						// repeated 47 does not reset counters or start it twice.
						if (!(lanService.isExecuting() || lanService
								.isRunning())) {
							// Clears the wifi counter before the service starts again.
							controlVarriableManger.getSystemWifiCount().set(0);
							// Persists boot_auto_completed only when the flag actually changes
							// from false to true, which avoids a needless preferences commit.
							if (!controlVarriableManger.getAutoServerLogin()
									.get()) {
								controlVarriableManger.getAutoServerLogin()
										.set(true);
								SharedPreferences.Editor editor = mPreferences
										.edit();
								editor.putBoolean(
										"boot_auto_completed", true);
								editor.commit();
							}
							// compareAndSet only flips the flag from false to true and is a no-op
							// if it is already open.
							controlVarriableManger.getLanOpenCloseDoor()
									.compareAndSet(false, true);

							// Order here: start the LAN service, then the proxy for the sharing
							// directory, then restart the file observer.
							providerRemoteService.getIgrsBaseLanService().start();
							providerRemoteService.getIgrsBaseLanService().startProxySharingDirectory();
							providerRemoteService.getFileObserverModule().reStart();
						}

					} else if (lanServiceBean.getOperterAction() == 48) {

						// Mirrors the start branch. It acts only when the service is running or
						// executing, closes the LAN flag, clears auto login if it was set, then
						// stops the service.
						if (lanService.isRunning() || lanService.isExecuting()) {
							controlVarriableManger.getLanOpenCloseDoor()
									.compareAndSet(true, false);
							if (controlVarriableManger.getAutoServerLogin()
									.get()) {
								controlVarriableManger.getAutoServerLogin()
										.set(false);
								SharedPreferences.Editor editor = mPreferences
										.edit();
								editor.putBoolean(
										"boot_auto_completed",
										false);
								editor.commit();
							}
							lanService.stop();
						}
					}
				}
				// Checked separately from the start/stop block. When one packet asks for both, the
				// reply reports the state after the action has run.
				if (lanServiceBean.isRequestLanRunning()) {
					// Cleared before serializing, so the reply bean does not carry a start request
					// back.
					lanServiceBean.setStartLanService(false);
					int replyPreBeginLanService;
					// Executing is tested first, so a service that is both executing and running
					// reports 200. A service that is running only reports 201, and a service doing
					// neither reports 202.
					if (lanService.isExecuting()) {
						replyPreBeginLanService = 200;
					} else if (lanService.isRunning()) {
						replyPreBeginLanService = 201;
					} else {
						replyPreBeginLanService = 202;
					}
					lanServiceBean
							.setReplyPreBeginLanService(replyPreBeginLanService);
					// The reply is wrapped as a RESULT IQ and handed to the reader thread work's
					// processPacket. Most local answers in this class take this path.
					IQImpl tokentBean = new IQImpl(
							lanServiceBean.getChildElement(),
							lanServiceBean.getNamespace(),
							lanServiceBean.payloadToXML());
					tokentBean.setType(IQ.Type.RESULT);
					providerRemoteService.getReaderThreadWork().processPacket(
							tokentBean);
				}
			}
		});

		interceptors.put(packetFilter_IP_URL, new PacketIQInterceptor() {

			@Override
			public void interceptPacket(IgrsBaseQuery iq, Message msg) {
				// Same forward as the shared EPG handler: the raw payload goes out over LAN with
				// the request's to address and packet id.
				final IQImpl iqPacket = new IQImpl(iq.payload);
				iqPacket.fromXMPPIQ(iq);

				TopCommonPacketExtension topCommonPacketExtension = new TopCommonPacketExtension(
						iqPacket.getChildElementName(),
						iqPacket.getChildNamespace()) {
					public String payloadToXML() {
						return iq.payload;
					};
				};
				lanService.sendExtPacketForMessage(iqPacket.getTo(),
						iqPacket.getPacketID(), topCommonPacketExtension, false);
			}
		});

		// 用户登入响应
		IQImplFilter packetFilter_userName_Request = new IQImplFilter("query",
				"http://www.igrs.org/user/user_request");
		interceptors.put(packetFilter_userName_Request,
				new PacketIQInterceptor() {

					@Override
					public void interceptPacket(final IgrsBaseQuery iq,
							Message msg) {
						// Answers a user-info request. It starts from the parsed request, adds the
						// connected user's name and a login token when XMPP is connected, and
						// returns it as a RESULT.
						final IQImpl iqPacket = new IQImpl(iq.payload);
						iqPacket.fromXMPPIQ(iq);

						final CurrentConnectUserInfoBean currentConnectUserInfoBean = new CurrentConnectUserInfoBean();

						try {
							XmlPullParserFactory factory = XmlPullParserFactory
									.newInstance();
							factory.setNamespaceAware(true);
							XmlPullParser xpp = factory.newPullParser();
							xpp.setInput(new StringReader(iqPacket.toXML()));

							currentConnectUserInfoBean.fromXML(xpp);
						} catch (XmlPullParserException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
						currentConnectUserInfoBean.getFacotryCode();

						CurrentConnectUserInfoBean regUserBackBean;
						// Clones the parsed bean so the reply starts with the request's fields. If
						// cloning is not supported, an empty bean is used instead.
						try {
							regUserBackBean = currentConnectUserInfoBean
									.clone();
						} catch (CloneNotSupportedException e) {
							e.printStackTrace();
							regUserBackBean = new CurrentConnectUserInfoBean();
						}
						XMPPConnection xmppConnection = providerRemoteService
								.getXmppWriteWorker().getXMPPConnection();
						// Without a connected XMPP session, the reply goes back without a user
						// name or token.
						if (xmppConnection != null && xmppConnection.isConnected()) {
							// Smack's parseName keeps only the local part of the connection's JID,
							// the text before "@".
							regUserBackBean.setUserName(StringUtils
									.parseName(xmppConnection.getUser()));
							// The stored user name is trimmed but the password is not, so a
							// password with surrounding spaces is sent as stored.
							String userName = mPreferences.getString(
									"pref_igrs_user",
									"").trim();
							String password = mPreferences.getString(
									"pref_igrs_password",
									"");
							LenAccessCloudManager lenAccessCloudManager = new LenAccessCloudManager();
							String token = "";
							// loginCloud returns JSON text, and its "token" field is copied into
							// the reply. On a network or JSON error, the exception is printed and
							// the token falls back as the code leaves it.
							try {
								token = lenAccessCloudManager.loginCloud(userName, password);
								JSONObject jSONObject = new JSONObject(token);
								token = jSONObject.getString("token");
							} catch (NetworkErrorException e) {
								e.printStackTrace();
							} catch (JSONException e) {
								e.printStackTrace();
							}
							regUserBackBean.setToken(token);
						}
						IQImpl tokentBean = new IQImpl(
								regUserBackBean.getChildElement(),
								regUserBackBean.getNamespace(),
								regUserBackBean.payloadToXML());
						// The reply carries the request's from address so the reader side can
						// route it. No packet id is copied in this handler.
						tokentBean.setFrom(iqPacket.getFrom());
						tokentBean.setType(IQ.Type.RESULT);
						providerRemoteService.getReaderThreadWork()
								.processPacket(tokentBean);

					}
				});

		// 绑定费设备
		IQImplFilter packetFilter_BIND_DEVICES = new IQImplFilter("query",
				"http://www.igrs.org/device/request_reply");
		interceptors.put(packetFilter_BIND_DEVICES,
				new PacketIQInterceptor() {

					@Override
					public void interceptPacket(final IgrsBaseQuery iq,
							Message msg) {
						final IQImpl iqPacket = new IQImpl(iq.payload);
						iqPacket.fromXMPPIQ(iq);

						// Parsed request. Its resource list receives one DeviceInfo per roster
						// device that has roster values.
						final BindDevicesInfoBean bindDevicesInfoBean = new BindDevicesInfoBean();

						try {
							XmlPullParserFactory factory = XmlPullParserFactory
									.newInstance();
							factory.setNamespaceAware(true);
							XmlPullParser xpp = factory.newPullParser();
							xpp.setInput(new StringReader(iqPacket.toXML()));

							bindDevicesInfoBean.fromXML(xpp);
						} catch (XmlPullParserException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Devices come from the roster held by the XMPP writer. An empty list
						// leaves the resource list as parsed.
						Collection<? extends UserDeviceEntity> deviceList = providerRemoteService
								.getXmppWriteWorker().assetsEntityManager
								.getDeviceOrUserList(AssetRoster.EntityType.device);
						if (!deviceList.isEmpty()) {
							for (UserDeviceEntity userDeviceEntity : deviceList) {
								DeviceInfo info = new DeviceInfo();
								// The roster name is used as both the display name and the device
								// id.
								info.name = userDeviceEntity.getName();
								info.deviceid = userDeviceEntity.getName();
								ContentValues contentValues = providerRemoteService
										.getXmppWriteWorker().assetsEntityManager
										.getRosterEntrys(userDeviceEntity
												.toJid());

								// A device with no roster entry values is skipped and does not
								// appear in the reply.
								if (contentValues != null) {
									String deviceType = contentValues.getAsString("deviceType");
									if (deviceType != null) {
										// valueOf throws for any text that is not a DeviceType
										// constant, so unknown types, like missing ones, fall back
										// to tv.
										try {
											info.type = IgrsType.DeviceType.valueOf(contentValues.getAsString("deviceType"));
										} catch (Exception e) {
											info.type = IgrsType.DeviceType.tv;
										}
									}
									else {
										info.type = IgrsType.DeviceType.tv;
									}
									// The stored "onOffline" value is mapped to online or offline
									// status.
									boolean onoffOraddress = contentValues.getAsBoolean("onOffline");
									if (onoffOraddress) {
										info.status = IgrsType.DeviceStatus.online;
									}else {
										info.status = IgrsType.DeviceStatus.offline;
									}

									if (bindDevicesInfoBean
											.isRequestOnlyOnLine() && onoffOraddress) {
										bindDevicesInfoBean.getResourceList()
												.add(info);
									} else {
										bindDevicesInfoBean.getResourceList()
												.add(info);
									}
								}
							}
						}

						// The reply reuses the request's packet id so the requester can match it.
						IQImpl tokentBean = new IQImpl(
								bindDevicesInfoBean.getChildElement(),
								bindDevicesInfoBean.getNamespace(),
								bindDevicesInfoBean.payloadToXML());
						tokentBean.setPacketID(iqPacket.getPacketID());
						tokentBean.setType(IQ.Type.RESULT);
						providerRemoteService.getReaderThreadWork()
								.processPacket(tokentBean);

					}
				});

		// license check

		IQImplFilter packetFilter_License_Check = new IQImplFilter("query",
				"http://www.igrs.org/license_check");
		interceptors.put(packetFilter_License_Check,
				new PacketIQInterceptor() {

					@Override
					public void interceptPacket(final IgrsBaseQuery iq,
							Message msg) {
						final LiceneCheckTimerBean liceneCheckTimerBean = new LiceneCheckTimerBean();

						// The license counts as valid only when a stored deviceID has more than
						// one character. For example, "" or "A" leaves the bean's default, while
						// "AB12" sets it valid.
						String deviceID = mPreferences.getString(
								"deviceID", "");
						if (deviceID != null && deviceID.length() > 1) {
							liceneCheckTimerBean.setLegitimate(true);
						}

						IQImpl tokentBean = new IQImpl(
								liceneCheckTimerBean.getChildElement(),
								liceneCheckTimerBean.getNamespace(),
								liceneCheckTimerBean.payloadToXML());
						// Copies the raw packetID field of the query into the reply, since this
						// handler never builds an IQImpl from the request.
						tokentBean.setPacketID(iq.packetID);
						tokentBean.setType(IQ.Type.RESULT);
						providerRemoteService.getReaderThreadWork()
								.processPacket(tokentBean);
					}
				});

		IQImplFilter packetFilter_host_devices = new IQImplFilter("query",
				"http://www.igrs.org/spec2.0/lan_service_connectDVC_request");
		interceptors.put(packetFilter_host_devices,
				new PacketIQInterceptor() {

					@Override
					public void interceptPacket(final IgrsBaseQuery iq, Message msg) {
						// Refreshes the device-connecting host only while the LAN service is
						// running. In any other state the request has no effect.
						IgrsBaseLanService igrsBaseLanService = providerRemoteService.getIgrsBaseLanService();
						if (igrsBaseLanService.isRunning()) {
							igrsBaseLanService.refreshDeviceConnectingHost();
						}
					}
				});

		IQImplFilter packetFilter_closing_talking = new IQImplFilter("query",
				"http://www.igrs.org/lan_notify_offline");
		interceptors.put(packetFilter_closing_talking,
				new PacketIQInterceptor() {

					@Override
					public void interceptPacket(final IgrsBaseQuery iq, Message msg) {
						final IQImpl iqPacket = new IQImpl(iq.payload);
						iqPacket.fromXMPPIQ(iq);
						
						// Wraps the original payload in a DefaultExt and forwards it over LAN to
						// the request's to address with its packet id.
						DefaultExt defaultExt = new DefaultExt(iqPacket.getChildElementName(),
								iqPacket.getChildNamespace(),iq.payload);
						lanService.sendExtPacketForMessage(iqPacket.getTo(),
								iqPacket.getPacketID(), defaultExt, false);
						
						// The disconnect runs on taskEngine about 1000 ms later, after the forward
						// call has already returned.
						taskEngine.schedule(new Runnable() {
							// Evaluated when the Runnable is created, so the delayed task
							// disconnects the address the request named.
							String serviceName = iqPacket.getTo();

							@Override
							public void run() {
								lanService.autoDisConnect(serviceName);
							}
						}, 1000);
					}
				});
		
		PacketIQInterceptor packetIQInterceptor_local_file = new PacketIQInterceptor() {
			@Override
			public void interceptPacket(IgrsBaseQuery iq, Message msg) {
				// Turns a relative shared path into a URL and file type, then returns them as a
				// RESULT with the request's packet id.
				final IQImpl iqPacket = new IQImpl(iq.payload);
				iqPacket.fromXMPPIQ(iq);
				
				final LocalResourceTransformBean localResourceTransformBean = new LocalResourceTransformBean();
				
				try {
					XmlPullParserFactory factory = XmlPullParserFactory
							.newInstance();
					factory.setNamespaceAware(true);
					XmlPullParser xpp = factory.newPullParser();
					xpp.setInput(new StringReader(iqPacket.toXML()));

					localResourceTransformBean.fromXML(xpp);
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Prefixes "/outer/" before the lookup. For example, "music/a.mp3" becomes
				// "/outer/music/a.mp3", which getUrlBySharePath maps to a URL. String
				// concatenation turns a null input into "/outer/null".
				String setupCompleteAddress = "/outer/"+localResourceTransformBean.inputStrOrAddress;
				localResourceTransformBean.inputStrOrAddress = IgrsResourceManager.getInstance().getUrlBySharePath(setupCompleteAddress);
				// The file type is taken from the mapped URL's name, not from the original input.
				localResourceTransformBean.fileType = IgrsTypeHelper.getFileTypeByName(localResourceTransformBean.inputStrOrAddress);
				IQImpl tokentBean = new IQImpl(
						localResourceTransformBean.getChildElement(),
						localResourceTransformBean.getNamespace(),
						localResourceTransformBean.payloadToXML());
				tokentBean.setPacketID(iq.packetID);
				tokentBean.setType(IQ.Type.RESULT);
				providerRemoteService.getReaderThreadWork().processPacket(tokentBean);
			}
		};
		interceptors.put(new IQImplFilter("query","http://www.igrs.org/spec2.0/resource_lan_tranfer"), packetIQInterceptor_local_file);
		
		PacketIQInterceptor packetIQInterceptor_uesr_reistry = new PacketIQInterceptor() {
			@Override
			public void interceptPacket(IgrsBaseQuery iq, Message msg) {
				final IQImpl iqPacket = new IQImpl(iq.payload);
				iqPacket.fromXMPPIQ(iq);
				
				final UserWanRegBean userWanRegBean = new UserWanRegBean();
				
				try {
					XmlPullParserFactory factory = XmlPullParserFactory
							.newInstance();
					factory.setNamespaceAware(true);
					XmlPullParser xpp = factory.newPullParser();
					xpp.setInput(new StringReader(iqPacket.toXML()));

					userWanRegBean.fromXML(xpp);
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The caller's reply channel from the request bundle. When it is absent, the
				// registration still runs but nobody is told the result.
				Messenger result = msg.getData().getParcelable(
						"MSN_ACK");
				final Message msgReply = new Message();
				msgReply.what = 60;
				// Both user name and password must have length. Otherwise the reply is 2018 and no
				// server call is made.
				if (CommonModelUtil.hasLength(userWanRegBean.userName) && CommonModelUtil.hasLength(userWanRegBean.password)) {

					try {
						// Server host and ports come from preferences. The ports default to 8080
						// and 8843 when not stored.
						accountAccessManager.initServerConfig(mPreferences.getString("httpServer", "portal.devicelink.example"), mPreferences.getInt("httpPort", 8080), mPreferences.getInt("httpsPort", 8843));
						AssetUser assetUser = new AssetUser(mPreferences.getString("pref_host", "devicelink.example"));
						assetUser.setName(userWanRegBean.userName);
						assetUser.setPassword(userWanRegBean.password);
						// The register return code is sent back unchanged as arg1. Any exception
						// replaces it with 2002, and the finally block sends the reply either way.
						int register = accountAccessManager.register(assetUser);
						msgReply.arg1 = register;
					} catch (Exception e) {
						msgReply.arg1 = 2002;
						e.printStackTrace();
					} finally {
						if (result != null) {
							try {
								result.send(msgReply);
							} catch (RemoteException e) {
								e.printStackTrace();
							}
						}
					}
				}else {
					if (result != null) {
						try {
							msgReply.arg1 = 2018;
							result.send(msgReply);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
				}
			}
		};
		interceptors.put(new IQImplFilter("query","http://www.igrs.org/user/register"), packetIQInterceptor_uesr_reistry);
		
		PacketIQInterceptor packetIQInterceptor_uesr_login = new PacketIQInterceptor() {
			@Override
			public void interceptPacket(IgrsBaseQuery iq, Message msg) {
				final IQImpl iqPacket = new IQImpl(iq.payload);
				iqPacket.fromXMPPIQ(iq);
				
				final UserWanLoginBean userWanLoginBean = new UserWanLoginBean();
				
				try {
					XmlPullParserFactory factory = XmlPullParserFactory
							.newInstance();
					factory.setNamespaceAware(true);
					XmlPullParser xpp = factory.newPullParser();
					xpp.setInput(new StringReader(iqPacket.toXML()));

					userWanLoginBean.fromXML(xpp);
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				Messenger result = msg.getData().getParcelable(
						"MSN_ACK");
				// A false isLoginOrDisconnect means disconnect. The request is passed to the
				// exporter's binder together with the caller's Messenger.
				if (!userWanLoginBean.isLoginOrDisconnect) {
					// The exporter module's onBind(null) is cast to the IProviderExporterService
					// stub so it can be called in-process.
					IProviderExporterService.Stub binder = (IProviderExporterService.Stub) providerRemoteService.getComposeContainerExporterModule().onBind(null);
					try {
						binder.disconnect(result);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}else {
					final Message msgReply = new Message();
					msgReply.what = 10;
					if (CommonModelUtil.hasLength(userWanLoginBean.userName) && CommonModelUtil.hasLength(userWanLoginBean.userPassword)) {
						// Accepts names that start with a lowercase letter, then have 4 to 16
						// lowercase letters, digits or underscores, and end with a lowercase
						// letter or digit, 6 to 18 characters in all. For example, "ab_c1x"
						// passes, while "Abcdef" or "abc" gets 2019.
						Pattern pattern = Pattern.compile("^[a-z][a-z0-9_]{4,16}[a-z0-9]$");
						Matcher matcher = pattern.matcher(userWanLoginBean.userName);
						if (matcher.matches()) {
								// Drops any current XMPP connection before the new credentials are
								// saved.
								XMPPConnection xmppConnect = providerRemoteService.getXmppWriteWorker().getXMPPConnection();
									if (xmppConnect != null) {
										xmppConnect.disconnect();
									}
								// commit() writes synchronously, so the stored credentials are in
								// place before binder.connect is called.
								SharedPreferences.Editor editor = mPreferences.edit();
								editor.putString("pref_igrs_user",userWanLoginBean.userName);
								editor.putString("pref_igrs_password",userWanLoginBean.userPassword);
								editor.commit();
								IProviderExporterService.Stub binder = (IProviderExporterService.Stub) providerRemoteService.getComposeContainerExporterModule().onBind(null);
								try {
									// On this path the caller hears back through connect(result).
									// msgReply is only sent on the rejection paths.
									binder.connect(result);
								} catch (RemoteException e) {
									e.printStackTrace();
								}
						}
						else {
							if (result != null) {
								try {
									msgReply.arg1 = 2019;
									result.send(msgReply);
								} catch (RemoteException e) {
									e.printStackTrace();
								}
							}
						}
					}else {
						// Missing user name or password is answered with 2018, the same code
						// registration uses.
						if (result != null) {
							try {
								msgReply.arg1 = 2018;
								result.send(msgReply);
							} catch (RemoteException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		};
		interceptors.put(new IQImplFilter("query","http://www.igrs.org/user/want_login"), packetIQInterceptor_uesr_login);
		
		PacketIQInterceptor pLANServer_interceptCode_command_request = new PacketIQInterceptor() {
			@Override
			public void interceptPacket(IgrsBaseQuery iq, Message msg) {
				// Forwards the raw payload over LAN, like the other request forwards.
				final IQImpl iqPacket = new IQImpl(iq.payload);
				iqPacket.fromXMPPIQ(iq);
				
				TopCommonPacketExtension topCommonPacketExtension = new TopCommonPacketExtension(
						iqPacket.getChildElementName(),
						iqPacket.getChildNamespace()) {
					public String payloadToXML() {
						return iq.payload;
					};
				};
				lanService.sendExtPacketForMessage(iqPacket.getTo(),
						iqPacket.getPacketID(), topCommonPacketExtension, false);
				
			}
		};
		interceptors.put(new IQImplFilter("query","http://www.igrs.org/ac/command/request"), pLANServer_interceptCode_command_request);
		
		PacketIQInterceptor interceptors_netdesk_command = new PacketIQInterceptor() {
			
			@Override
			public void interceptPacket(IgrsBaseQuery iq, Message msg) {

				// Sends a command over XMPP to the full JID of the user named in iq.to, then
				// reports a status code through the caller's Messenger.
				final IQImpl iqPacket = new IQImpl(iq.payload);
				iqPacket.fromXMPPIQ(iq);
				
				final CommandWanBaseBean commandBaseBean = new CommandWanBaseBean();
				try {
					XmlPullParserFactory factory = XmlPullParserFactory
							.newInstance();
					factory.setNamespaceAware(true);
					XmlPullParser xpp = factory.newPullParser();
					xpp.setInput(new StringReader(iqPacket.toXML()));

					commandBaseBean.fromXML(xpp);
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				IQImpl tokentBean = new IQImpl(commandBaseBean.getChildElement(),
						commandBaseBean.getNamespace(), commandBaseBean.payloadToXML());
				tokentBean.setPacketID(iq.packetID);
				// Built as a GET rather than a RESULT because it is sent to the remote peer, not
				// fed back into local processing.
				tokentBean.setType(IQ.Type.GET);
				final XMPPConnection xmppConnection = providerRemoteService.getXmppWriteWorker().getXMPPConnection();
				
				Bundle data = msg.getData();
				final Messenger result = data.getParcelable(
						"MSN_ACK");
				final Message msgReply = new Message();
				msgReply.what = 61;
				// arg1 starts at 48. It becomes 24 when no host is known, 36 when not connected or
				// no full JID is found, and the callback's ret when the listener fires.
				msgReply.arg1 = 48;
				try {
					if (xmppConnection != null && xmppConnection.isConnected()) {
						String who = iq.to;
						// Reads the host cache that the password handler also fills, and queries
						// the account server only on a cache miss.
						String host = providerRemoteService.getComposeContainerExporterModule().hostEntrysMap.get(who);
						boolean initServerConfig = accountAccessManager.initServerConfig(mPreferences);
						// When server configuration fails and nothing is cached, host stays null
						// and the reply is 24.
						if (initServerConfig && host == null) {
							host = StringUtils.parseServer(accountAccessManager.queryfullHostName(who));
							providerRemoteService.getComposeContainerExporterModule().hostEntrysMap.put(who, host);
						}
							
						if (host == null) {
							msgReply.arg1 = 24;
							
						}else {
							// The bare JID built from user and host is the key for the roster
							// lookup. The roster's "fullName" value gives the resource-qualified
							// JID to send to.
							String bareJIDName = CommonModelUtil.getBareJIDName(who, host);
							ContentValues contentValues = providerRemoteService.getXmppWriteWorker().assetsEntityManager.getRosterEntrys(bareJIDName);
							String fullJid = null;
							if (contentValues != null) {
								fullJid = contentValues.getAsString("fullName");
							}
							if (fullJid != null && fullJid.length() >= 1) {
								tokentBean.setTo(fullJid);
							}
							else {
								// Without a full JID the code is set to 36, but the IQ is still
								// sent to whatever address tokentBean already holds.
								msgReply.arg1 = 36;
							}
							tokentBean.setFrom(xmppConnection.getUser());
							// AsynchFeedback sends the IQ on the current connection and reports a
							// code through the listener, which writes it into msgReply.
							AsynchFeedback asynchFeedback =new AsynchFeedback(xmppConnection);
							asynchFeedback.sendIQWaitForcallBack(tokentBean, new IgrsResultListener() {
								
								@Override
								public void result(int ret) {
									msgReply.arg1 = ret;
								}
							});
						}
					}else {
						msgReply.arg1 = 36;
					}
				} finally {
					// The finally block sends the reply even when a step above throws, provided a
					// Messenger was supplied.
					if (result != null) {
						try {
							result.send(msgReply);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
				}
				
			}
		};
		interceptors.put(new IQImplFilter("query", "http://www.igrs.org/ac/command"), interceptors_netdesk_command);
		interceptors.put(new IQImplFilter("query","http://www.igrs.org/ac/command/request"), pLANServer_interceptCode_command_request);
		
		PacketIQInterceptor pLANServer_interceptCode_login = new PacketIQInterceptor() {
			
			@Override
			public void interceptPacket(IgrsBaseQuery iq, Message msg) {
				
				// Answers a local info request with the stored user name, password and verify code
				// and whether XMPP is connected. The reply is returned as a RESULT addressed from
				// the request's sender.
				final IQImpl iqPacket = new IQImpl(iq.payload);
				iqPacket.fromXMPPIQ(iq);
				
				final LoginUserBean loginUserBean = new LoginUserBean();
				
				try {
					XmlPullParserFactory factory = XmlPullParserFactory
							.newInstance();
					factory.setNamespaceAware(true);
					XmlPullParser xpp = factory.newPullParser();
					xpp.setInput(new StringReader(iqPacket.toXML()));

					loginUserBean.fromXML(xpp);
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				String userName = mPreferences.getString("pref_igrs_user", "");
				String password = mPreferences.getString("pref_igrs_password", "");
				String verifyCode = mPreferences.getString("verifyCode", "");
				loginUserBean.setUsername(userName);
				loginUserBean.setPassword(password);
				loginUserBean.setVerifycode(verifyCode);
				
				XMPPConnection xmppConnection = providerRemoteService.getXmppWriteWorker().getXMPPConnection();
				// True only when a connection exists and reports itself connected.
				loginUserBean.setLoginOrDisconnect(xmppConnection != null && xmppConnection.isConnected());
				
				IQImpl tokentBean = new IQImpl(loginUserBean.getChildElement(),
						loginUserBean.getNamespace(),
						loginUserBean.payloadToXML());
				tokentBean.setFrom(iqPacket.getFrom());
				tokentBean.setType(IQ.Type.RESULT);
				providerRemoteService.getReaderThreadWork().processPacket(
						tokentBean);
			}
		};
		interceptors.put(new IQImplFilter("query", "http://www.igrs.org/local/info"), pLANServer_interceptCode_login);

	}

	/**
	 * 处理一些固定需要处理的业务通知，消息，请求，回执等。
	 * 有对应的filter和对应处理就自动处理了，也不需要连接Service去
	 * 处理。
	 * 
	 * @param iq
	 * @return 是否已由拦截器处理。
	 */
	public boolean processRequestByFollower(IgrsBaseQuery iq, Message msg) {
		// A token of "1" (compared ignoring case) bypasses every interceptor and returns false.
		// Otherwise the filters are tried in map order, the first one that accepts the packet
		// runs, and the method returns true. For example, a query with token "1" in the rename
		// namespace is not handled here. Null keys are skipped, and an exception thrown by a
		// handler reaches the caller.
		boolean iOrO = false;

		if (!"1".equalsIgnoreCase(iq.token)) {
			final IQImpl iqPacket = new IQImpl(iq.payload);
			iqPacket.fromXMPPIQ(iq);

			for (IQImplFilter iqFilter : interceptors.keySet()) {
				if (iqFilter != null && iqFilter.accept(iqPacket)) {
					interceptors.get(iqFilter).interceptPacket(iq, msg);
					iOrO = true;
					break;
				}
			}
		}
		return iOrO;
	}

}
