/*
 * Stand-in for the cloud disk the base service logs in to and uploads to
 * (com.beltenor.base.lenovo.netdesk.LenAccessCloudManager, http://cloud.example:8080/cloud/api/v1/).
 * Its accounts are the users of the local prosody (stubs/prosody): a login is checked by logging in
 * there over XMPP, and hands out a new token. Uploaded objects are kept in memory per user.
 */
package standin.cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;

/**
 * <pre>
 * POST /cloud/api/v1/user/login.json      name, password            {"token", "user"}
 * GET  /cloud/api/v1/user/query.json      token                     {"user", "objects": [...]}
 * POST /cloud/api/v1/object/create.json   token, object_key, type, size, option
 *                                                                   {"oid", "upload_url", "sdn_server_key"}
 * POST /cloud/upload/OID/KEY              header x-lenovows-range: bytes=FIRST-LAST, body the bytes
 *                                                                   {"oid", "received"}
 * POST /cloud/api/v1/object/commit.json   token, oid, size, last_modify_time   {"oid", "size"}
 * POST /cloud/api/v1/object/link.json     token, oid, name, expiration         {"oid", "url"}
 * POST /cloud/api/v1/object/remove.json   token, oid, option                   {"oid"}
 * Errors: {"error"} with 400 (missing field), 401 (login or token refused), 404 (no such object),
 * 409 (commit before every byte came).
 * Settings (system properties): cloud.bind 127.0.0.2, cloud.port 8080, cloud.host cloud.example:8080,
 * cloud.domain devicelink.example, cloud.xmppHost 127.0.0.1, cloud.xmppPort 5222.
 * </pre>
 */
public class CloudStandIn {

	private static CloudStandIn running;

	private final SecureRandom random = new SecureRandom();

	/** Logged-in users by token. */
	private final Map<String, String> tokens = new ConcurrentHashMap<String, String>();

	private final Map<String, CloudObject> objects = new ConcurrentHashMap<String, CloudObject>();

	private HttpServer http;

	private static class CloudObject {
		String owner, key, type, sdnKey, committed;
		byte[] data;
		boolean[] received;
	}

	private static class HttpError extends Exception {
		final int status;

		HttpError(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	/** Starts the stand-in, or returns the one already started in this class loader. */
	public static synchronized CloudStandIn start() throws IOException {
		if (running == null) {
			CloudStandIn cloud = new CloudStandIn();
			cloud.http = HttpServer.create(new InetSocketAddress(setting("bind", "127.0.0.2"),
					Integer.parseInt(setting("port", "8080"))), 0);
			cloud.http.createContext("/cloud/", cloud::handle);
			cloud.http.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread thread = new Thread(r, "cloud-stand-in");
				thread.setDaemon(true);
				return thread;
			}));
			cloud.http.start();
			running = cloud;
		}
		return running;
	}

	public static void main(String[] args) throws IOException {
		start();
	}

	private static String setting(String name, String fallback) {
		return System.getProperty("cloud." + name, fallback);
	}

	private void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		String body;
		try {
			byte[] in = exchange.getRequestBody().readAllBytes();
			String path = exchange.getRequestURI().getPath();
			if (path.startsWith("/cloud/upload/")) {
				body = upload(path.substring("/cloud/upload/".length()),
						exchange.getRequestHeaders().getFirst("x-lenovows-range"), in);
			} else {
				Map<String, String> params = new HashMap<String, String>();
				parse(exchange.getRequestURI().getRawQuery(), params);
				parse(new String(in, StandardCharsets.UTF_8), params);
				body = api(path.substring(path.indexOf("/v1/") + 4), params);
			}
		} catch (HttpError e) {
			status = e.status;
			body = json("error", e.getMessage());
		} catch (Exception e) {
			status = 500;
			body = json("error", String.valueOf(e));
		}
		byte[] out = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(status, out.length);
		OutputStream stream = exchange.getResponseBody();
		stream.write(out);
		stream.close();
	}

	private String api(String call, Map<String, String> params) throws HttpError {
		if (call.equals("user/login.json")) {
			String name = need(params, "name");
			if (!prosodyAccepts(name, need(params, "password"))) {
				throw new HttpError(401, "login refused for " + name);
			}
			String token = newKey();
			tokens.put(token, name);
			return json("token", token, "user", name);
		}
		String user = tokens.get(need(params, "token"));
		if (user == null) {
			throw new HttpError(401, "unknown token");
		}
		if (call.equals("user/query.json")) {
			StringBuilder list = new StringBuilder();
			for (Map.Entry<String, CloudObject> entry : objects.entrySet()) {
				CloudObject object = entry.getValue();
				if (object.owner.equals(user)) {
					list.append(list.length() == 0 ? "" : ",").append(json("oid", entry.getKey(), "object_key",
							object.key, "type", object.type, "size", String.valueOf(object.data.length),
							"last_modify_time", object.committed));
				}
			}
			return "{\"user\":" + quote(user) + ",\"objects\":[" + list + "]}";
		}
		if (call.equals("object/create.json")) {
			CloudObject object = new CloudObject();
			object.owner = user;
			object.key = need(params, "object_key");
			object.type = params.get("type");
			object.sdnKey = newKey();
			object.data = new byte[Integer.parseInt(need(params, "size"))];
			object.received = new boolean[object.data.length];
			String oid = newKey();
			objects.put(oid, object);
			return json("oid", oid, "upload_url", "http://" + setting("host", "cloud.example:8080") + "/cloud/upload/",
					"sdn_server_key", object.sdnKey);
		}
		String oid = need(params, "oid");
		CloudObject object = objects.get(oid);
		if (object == null || !object.owner.equals(user)) {
			throw new HttpError(404, "no object " + oid);
		}
		if (call.equals("object/commit.json")) {
			if (Integer.parseInt(need(params, "size")) != object.data.length || missing(object) > 0) {
				throw new HttpError(409, missing(object) + " of " + object.data.length + " bytes not uploaded");
			}
			object.committed = need(params, "last_modify_time");
			return json("oid", oid, "size", String.valueOf(object.data.length));
		}
		if (call.equals("object/link.json")) {
			return json("oid", oid, "url", "http://" + setting("host", "cloud.example:8080") + "/cloud/link/" + oid
					+ "/" + need(params, "name"));
		}
		if (call.equals("object/remove.json")) {
			objects.remove(oid);
			return json("oid", oid);
		}
		throw new HttpError(404, "unknown call " + call);
	}

	/** A block of an object: its bytes go where the range header puts them. */
	private String upload(String path, String range, byte[] bytes) throws HttpError {
		String[] ids = path.split("/");
		CloudObject object = objects.get(ids[0]);
		if (object == null || ids.length < 2 || !object.sdnKey.equals(ids[1])) {
			throw new HttpError(404, "no upload " + path);
		}
		if (range == null || !range.startsWith("bytes=")) {
			throw new HttpError(400, "x-lenovows-range is required");
		}
		int first = Integer.parseInt(range.substring(6, range.indexOf('-')));
		int count = Math.min(bytes.length, object.data.length - first);
		System.arraycopy(bytes, 0, object.data, first, count);
		for (int i = first; i < first + count; i++) {
			object.received[i] = true;
		}
		return json("oid", ids[0], "received", String.valueOf(object.data.length - missing(object)));
	}

	private static int missing(CloudObject object) {
		int missing = 0;
		for (boolean got : object.received) {
			missing += got ? 0 : 1;
		}
		return missing;
	}

	private boolean prosodyAccepts(String name, String password) {
		ConnectionConfiguration config = new ConnectionConfiguration(setting("xmppHost", "127.0.0.1"),
				Integer.parseInt(setting("xmppPort", "5222")), setting("domain", "devicelink.example"));
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		config.setSendPresence(false);
		config.setRosterLoadedAtLogin(false);
		config.setReconnectionAllowed(false);
		XMPPConnection connection = new XMPPConnection(config);
		try {
			connection.connect();
			connection.login(name, password, "cloud");
			return true;
		} catch (XMPPException e) {
			return false;
		} finally {
			connection.disconnect();
		}
	}

	private String newKey() {
		return new BigInteger(80, random).toString(36);
	}

	private static String need(Map<String, String> params, String name) throws HttpError {
		String value = params.get(name);
		if (value == null || value.isEmpty()) {
			throw new HttpError(400, name + " is required");
		}
		return value;
	}

	private static void parse(String form, Map<String, String> into) throws UnsupportedEncodingException {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			into.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
					eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	/** A JSON object of the name/value pairs, all values strings. */
	private static String json(String... pairs) {
		StringBuilder out = new StringBuilder("{");
		for (int i = 0; i < pairs.length; i += 2) {
			out.append(i == 0 ? "" : ",").append(quote(pairs[i])).append(':').append(quote(pairs[i + 1]));
		}
		return out.append('}').toString();
	}

	private static String quote(String s) {
		if (s == null) {
			return "null";
		}
		StringBuilder out = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\') {
				out.append('\\').append(c);
			} else if (c < 0x20) {
				out.append(String.format(Locale.ROOT, "\\u%04x", (int) c));
			} else {
				out.append(c);
			}
		}
		return out.append('"').toString();
	}
}
