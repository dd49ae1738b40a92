package standin.portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smackx.PrivateDataManager;
import org.jivesoftware.smackx.packet.DefaultPrivateData;

/**
 * Stand-in for the REST account portal of the base service (com.beltenor.base.wan.AccountAccessManager),
 * on 127.0.0.1: http (igrsid.xml, license_register.xml) and https (user/register.xml, user/modify.xml),
 * every path on both; and for the client SDK (com.beltenor.base.android.register.HttpsRegister) its
 * register server, https on the SDK's port 5281 (/user/register, /device/register). Accounts are the real ones of the local prosody (stubs/prosody): they are created
 * and changed over XMPP (in-band registration, Smack 3.2.1) and looked up in prosody's data directory.
 * The licence endpoint always refuses.
 *
 * <pre>
 * Settings (system properties, or name=value arguments of main without the "portal." prefix):
 *   portal.dataDir          prosody's data_path             target/prosody/data
 *   portal.xmppHost         prosody's c2s address           127.0.0.1
 *   portal.xmppPort         prosody's c2s port              5222
 *   portal.domain           domain tried first by igrsid    devicelink.example
 *   portal.bind             address the portal listens on   127.0.0.1
 *   portal.httpPort         http port                       8080
 *   portal.httpsPort        https port                      8843
 *   portal.sdkHttpsPort     https port of the SDK's paths   5281
 *   portal.keystore         PKCS12 keystore for https       target/portal-keystore.p12
 *   portal.keystorePassword its password                    changeit
 * Relative paths are taken from the working directory (the project root under Maven).
 * </pre>
 */
public class PortalStandIn {

	private static final String[][] DEFAULTS = {
			{ "dataDir", "target/prosody/data" },
			{ "xmppHost", "127.0.0.1" },
			{ "xmppPort", "5222" },
			{ "domain", "devicelink.example" },
			{ "bind", "127.0.0.1" },
			{ "httpPort", "8080" },
			{ "httpsPort", "8843" },
			{ "sdkHttpsPort", "5281" },
			{ "keystore", "target/portal-keystore.p12" },
			{ "keystorePassword", "changeit" } };

	private static PortalStandIn running;

	private final Properties settings;
	private final File dataDir;
	private HttpServer http;
	private HttpsServer https;
	private HttpsServer sdkHttps;
	private ExecutorService executor;

	private PortalStandIn(Properties settings) {
		this.settings = settings;
		this.dataDir = new File(get("dataDir")).getAbsoluteFile();
	}

	/**
	 * Starts the portal with the settings of the system properties (and the defaults), or returns the
	 * one already started in this class loader.
	 */
	public static synchronized PortalStandIn start() throws Exception {
		return start(System.getProperties());
	}

	/**
	 * Starts the portal with the given settings ("portal.httpPort", ...; missing ones take the
	 * defaults), or returns the one already started in this class loader.
	 */
	public static synchronized PortalStandIn start(Properties given) throws Exception {
		if (running != null) {
			return running;
		}
		Properties settings = new Properties();
		for (String[] entry : DEFAULTS) {
			settings.setProperty(entry[0], given.getProperty("portal." + entry[0], entry[1]));
		}
		PortalStandIn portal = new PortalStandIn(settings);
		portal.open();
		running = portal;
		return portal;
	}

	/** Stops this portal and closes both ports. */
	public synchronized void stop() {
		synchronized (PortalStandIn.class) {
			if (running == this) {
				running = null;
			}
		}
		if (http != null) {
			http.stop(0);
		}
		if (https != null) {
			https.stop(0);
		}
		if (sdkHttps != null) {
			sdkHttps.stop(0);
		}
		if (executor != null) {
			executor.shutdownNow();
		}
	}

	public static void main(String[] args) throws Exception {
		Properties given = new Properties();
		given.putAll(System.getProperties());
		for (String arg : args) {
			int eq = arg.indexOf('=');
			if (eq < 1) {
				System.err.println("usage: PortalStandIn [name=value ...], names: dataDir xmppHost xmppPort"
						+ " domain bind httpPort httpsPort sdkHttpsPort keystore keystorePassword");
				System.exit(2);
			}
			given.setProperty("portal." + arg.substring(0, eq), arg.substring(eq + 1));
		}
		start(given);
	}

	private String get(String name) {
		return settings.getProperty(name);
	}

	private void open() throws Exception {
		File keystore = new File(get("keystore")).getAbsoluteFile();
		if (!keystore.isFile()) {
			throw new IllegalStateException("portal stand-in: no keystore at " + keystore
					+ " (make it with the JDK's keytool, see README \"Stand-ins\")");
		}
		char[] password = get("keystorePassword").toCharArray();
		KeyStore store = KeyStore.getInstance("PKCS12");
		InputStream in = new FileInputStream(keystore);
		try {
			store.load(in, password);
		} finally {
			in.close();
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(store, password);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(keys.getKeyManagers(), null, null);

		executor = Executors.newCachedThreadPool(r -> {
			Thread thread = new Thread(r, "portal-stand-in");
			thread.setDaemon(true);
			return thread;
		});
		String bind = get("bind");
		http = HttpServer.create(new InetSocketAddress(bind, Integer.parseInt(get("httpPort"))), 0);
		https = HttpsServer.create(new InetSocketAddress(bind, Integer.parseInt(get("httpsPort"))), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(tls));
		sdkHttps = HttpsServer.create(new InetSocketAddress(bind, Integer.parseInt(get("sdkHttpsPort"))), 0);
		sdkHttps.setHttpsConfigurator(new HttpsConfigurator(tls));
		for (HttpServer server : new HttpServer[] { http, https, sdkHttps }) {
			server.createContext("/user/register", exchange(this::sdkUser));
			server.createContext("/device/register", exchange(this::sdkDevice));
			server.createContext("/rest/v1/user/register.xml", exchange(this::register));
			server.createContext("/rest/v1/user/modify.xml", exchange(this::modify));
			server.createContext("/rest/v1/igrsid.xml", exchange(this::igrsid));
			server.createContext("/rest/v1/license_register.xml", exchange(this::license));
			server.createContext("/", exchange(request -> reply(404, "unknown path")));
			server.setExecutor(executor);
		}
		try {
			http.start();
			https.start();
			sdkHttps.start();
		} catch (RuntimeException e) {
			stop();
			throw e;
		}
		System.out.println("portal stand-in: http " + bind + ":" + get("httpPort") + ", https " + bind + ":"
				+ get("httpsPort") + " and " + get("sdkHttpsPort") + ", prosody " + get("xmppHost") + ":" + get("xmppPort") + ", data " + dataDir);
	}

	/* ---------------------------------------------------------------- endpoints */

	/** POST name, password, domain: in-band registration in prosody. 200 created, 421 exists. */
	private Reply register(Request request) {
		if (!"POST".equals(request.method)) {
			return reply(405, "POST only");
		}
		String name = request.params.get("name");
		String password = request.params.get("password");
		String domain = request.params.get("domain");
		if (isEmpty(name) || isEmpty(password) || isEmpty(domain)) {
			return reply(400, "name, password and domain are required");
		}
		return createAccount(name, password, domain, 421);
	}

	/**
	 * GET (SDK) version, token, userid, password: the account userid (already "u.&lt;base32&gt;") on the
	 * configured domain. The token must be md5hex(userid + "IGRS"). 200 created, 421 exists.
	 */
	private Reply sdkUser(Request request) throws Exception {
		String id = request.params.get("userid");
		if (isEmpty(id) || isEmpty(request.params.get("password"))) {
			return reply(400, "userid and password are required");
		}
		if (!md5(id + "IGRS").equals(request.params.get("token"))) {
			return reply(403, "bad token for " + id);
		}
		return createAccount(id, request.params.get("password"), get("domain"), 421);
	}

	/**
	 * GET (SDK) version, token, deviceid, password, verifycode, type, vendor, model: the device account
	 * deviceid on the configured domain. The token must be md5hex(deviceid + "VENDOR"). 200 created,
	 * 424 exists. A new account keeps its verifycode in its private XML storage (XEP-0049), as
	 * &lt;igrs xmlns="http://www.igrs.org/spec2.0/basic#userbind"&gt;&lt;verifycode/&gt;&lt;/igrs&gt;,
	 * against which stubs/prosody/mod_igrs_sdk.lua checks a user's bind.
	 */
	private Reply sdkDevice(Request request) throws Exception {
		String id = request.params.get("deviceid");
		if (isEmpty(id) || isEmpty(request.params.get("password"))) {
			return reply(400, "deviceid and password are required");
		}
		if (!md5(id + "VENDOR").equals(request.params.get("token"))) {
			return reply(403, "bad token for " + id);
		}
		Reply created = createAccount(id, request.params.get("password"), get("domain"), 424);
		if (created.status == 200) {
			keepVerifyCode(id, request.params.get("password"), request.params.get("verifycode"));
		}
		return created;
	}

	/** Logs in as the new device account and stores its verify code in its private XML storage. */
	private void keepVerifyCode(String id, String password, String verifyCode) throws XMPPException {
		XMPPConnection connection = new XMPPConnection(xmppConfig(get("domain")));
		try {
			connection.connect();
			connection.login(id, password, "portal");
			DefaultPrivateData code = new DefaultPrivateData("igrs", "http://www.igrs.org/spec2.0/basic#userbind");
			code.setValue("verifycode", escape(verifyCode));
			new PrivateDataManager(connection).setPrivateData(code);
		} finally {
			connection.disconnect();
		}
	}

	/** In-band registration in prosody: 200 created, the given status when the account exists. */
	private Reply createAccount(String name, String password, String domain, int exists) {
		XMPPConnection connection = new XMPPConnection(xmppConfig(domain));
		try {
			connection.connect();
		} catch (XMPPException e) {
			return reply(503, "XMPP server for " + domain + ": " + e.getMessage());
		}
		try {
			connection.getAccountManager().createAccount(name, password);
			return reply(200, "created " + name + "@" + domain);
		} catch (XMPPException e) {
			XMPPError error = e.getXMPPError();
			if (error != null && "conflict".equals(error.getCondition())) {
				return reply(exists, "user exists: " + name + "@" + domain);
			}
			return reply(422, "registration refused: " + e.getMessage());
		} finally {
			connection.disconnect();
		}
	}

	/** POST name, current-password, new-password: logs in as the user and changes the password. */
	private Reply modify(Request request) {
		if (!"POST".equals(request.method)) {
			return reply(405, "POST only");
		}
		String name = request.params.get("name");
		String current = request.params.get("current-password");
		String next = request.params.get("new-password");
		if (isEmpty(name) || isEmpty(current) || isEmpty(next)) {
			return reply(400, "name, current-password and new-password are required");
		}
		String domain = domainOf(name);
		if (domain == null) {
			return reply(404, "no such user: " + name);
		}
		XMPPConnection connection = new XMPPConnection(xmppConfig(domain));
		try {
			connection.connect();
		} catch (XMPPException e) {
			return reply(503, "XMPP server for " + domain + ": " + e.getMessage());
		}
		try {
			try {
				connection.login(name, current, "portal");
			} catch (XMPPException e) {
				return reply(401, "login refused: " + e.getMessage());
			}
			try {
				connection.getAccountManager().changePassword(next);
			} catch (XMPPException e) {
				return reply(422, "password change refused: " + e.getMessage());
			}
			return reply(200, "password changed for " + name + "@" + domain);
		} finally {
			connection.disconnect();
		}
	}

	/** GET igrsid=node: the account's JID on the domain it lives on, from prosody's data; else 404. */
	private Reply igrsid(Request request) {
		if (!"GET".equals(request.method)) {
			return reply(405, "GET only");
		}
		String node = request.params.get("igrsid");
		if (isEmpty(node)) {
			return reply(400, "igrsid is required");
		}
		String domain = domainOf(node);
		if (domain == null) {
			return reply(404, "no such igrsid: " + node);
		}
		return new Reply(200, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<igrsid><name>"
				+ escape(node.toLowerCase(Locale.ROOT) + "@" + domain) + "</name></igrsid>\n");
	}

	/** GET macAddress, factoryName, buildModel, buildId: no licence code is ever handed out. */
	private Reply license(Request request) {
		return new Reply(403, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<license_response><error>no licence for this device</error></license_response>\n");
	}

	/* ---------------------------------------------------------------- prosody */

	private ConnectionConfiguration xmppConfig(String domain) {
		ConnectionConfiguration config = new ConnectionConfiguration(get("xmppHost"),
				Integer.parseInt(get("xmppPort")), domain);
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		config.setSASLAuthenticationEnabled(true);
		config.setReconnectionAllowed(false);
		config.setSendPresence(false);
		config.setRosterLoadedAtLogin(false);
		return config;
	}

	/**
	 * The domain whose prosody store holds an account for the node (the configured domain first, then
	 * the others in name order), or null. Prosody's internal storage keeps
	 * data/&lt;host&gt;/accounts/&lt;node&gt;.dat, both names with every byte outside [A-Za-z0-9]
	 * written as %xx (lowercase hex); nodeprep has already folded the node to lowercase.
	 */
	private String domainOf(String node) {
		String file = encode(node.toLowerCase(Locale.ROOT)) + ".dat";
		if (new File(new File(new File(dataDir, encode(get("domain"))), "accounts"), file).isFile()) {
			return get("domain");
		}
		String[] hosts = dataDir.list();
		if (hosts == null) {
			return null;
		}
		Arrays.sort(hosts);
		for (String host : hosts) {
			if (new File(new File(new File(dataDir, host), "accounts"), file).isFile()) {
				return decode(host);
			}
		}
		return null;
	}

	static String encode(String name) {
		StringBuilder out = new StringBuilder();
		for (byte b : name.getBytes(StandardCharsets.UTF_8)) {
			if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9')) {
				out.append((char) b);
			} else {
				out.append(String.format("%%%02x", b & 0xff));
			}
		}
		return out.toString();
	}

	static String decode(String stored) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < stored.length(); i++) {
			char c = stored.charAt(i);
			if (c == '%' && i + 2 < stored.length()) {
				out.write(Integer.parseInt(stored.substring(i + 1, i + 3), 16));
				i += 2;
			} else {
				out.write(c);
			}
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	/* ---------------------------------------------------------------- http plumbing */

	private interface Endpoint {
		Reply answer(Request request) throws Exception;
	}

	private static class Request {
		String method;
		Map<String, String> params = new HashMap<String, String>();
	}

	private static class Reply {
		final int status;
		final String body;

		Reply(int status, String body) {
			this.status = status;
			this.body = body;
		}
	}

	private static Reply reply(int status, String message) {
		return new Reply(status, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<response><status>" + status
				+ "</status><message>" + escape(message) + "</message></response>\n");
	}

	private static HttpHandler exchange(final Endpoint endpoint) {
		return new HttpHandler() {

			@Override
			public void handle(HttpExchange exchange) throws IOException {
				Reply reply;
				try {
					Request request = new Request();
					request.method = exchange.getRequestMethod().toUpperCase(Locale.ROOT);
					parse(exchange.getRequestURI().getRawQuery(), request.params);
					parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8),
							request.params);
					reply = endpoint.answer(request);
				} catch (Exception e) {
					e.printStackTrace();
					reply = reply(500, String.valueOf(e));
				}
				byte[] body = reply.body.getBytes(StandardCharsets.UTF_8);
				exchange.getResponseHeaders().set("Content-Type", "application/xml; charset=UTF-8");
				exchange.sendResponseHeaders(reply.status, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		};
	}

	private static void parse(String form, Map<String, String> into) throws UnsupportedEncodingException {
		if (isEmpty(form)) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
		}
	}

	private static String md5(String s) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}

	private static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
