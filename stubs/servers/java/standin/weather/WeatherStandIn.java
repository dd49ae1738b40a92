/*
 * Stand-in for the internet hosts the client app reads over plain http (port 80; stubs/hosts puts
 * them on 127.0.0.1), told apart by the Host header:
 * - www.weather.com.cn: /data/sk/<code>.html (the weather now) and /data/cityinfo/<code>.html (today's
 *   weather, high and low), read by MainActivity with util.WeatherInfo;
 * - www.pm25.in: /api/querys/pm2_5.json?city=<name>&token=..&stations=no (the city's PM2.5);
 * - maps.google.com: /maps/api/geocode/json?latlng=<lat>,<lng>&.. (the address of the nearest city
 *   given, within 30 km), read by util.CityLocation;
 * - www.baidu.com: any page, the reachability probe of IgrsInterface.checkNetworkIsAvailableForDomain.
 * Every answer is made from the cities (code, names, coordinates, address) and their observations
 * given to it; an unknown city or host gets what the real host gives for it.
 */
package standin.weather;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class WeatherStandIn {

	/** One city: its weather.com.cn code, names, where it lies, an address there, and its weather. */
	public static class City {
		public final String code;
		public final String name;
		public final String province;
		public final double latitude;
		public final double longitude;
		private String[] address = new String[0];
		private double temp;
		private String windDirection;
		private String windForce;
		private int humidity;
		private int high;
		private int low;
		private String weather;
		private int pm25;

		public City(String code, String name, String province, double latitude, double longitude) {
			this.code = code;
			this.name = name;
			this.province = province;
			this.latitude = latitude;
			this.longitude = longitude;
		}

		/** The address at the city's coordinates below the city, finest first: number, street, district (or fewer). */
		public City address(String... parts) {
			address = parts;
			return this;
		}

		/** What is observed now: temperature, wind (direction, force), humidity %, today's high and low, sky, PM2.5. */
		public synchronized City observe(double temp, String windDirection, String windForce, int humidity, int high,
				int low, String weather, int pm25) {
			this.temp = temp;
			this.windDirection = windDirection;
			this.windForce = windForce;
			this.humidity = humidity;
			this.high = high;
			this.low = low;
			this.weather = weather;
			this.pm25 = pm25;
			return this;
		}
	}

	private static final String[] ADDRESS_TYPES = { "street_number", "route", "sublocality_level_1" };
	private static final double NEAR_KM = 30;

	private final List<City> cities = new CopyOnWriteArrayList<City>();
	private HttpServer server;

	public WeatherStandIn(City... given) {
		for (City city : given) {
			cities.add(city);
		}
	}

	/** Listens on 127.0.0.1:80. */
	public synchronized WeatherStandIn start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", this::answer);
		server.start();
		return this;
	}

	public synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	private void answer(HttpExchange exchange) throws IOException {
		String host = exchange.getRequestHeaders().getFirst("Host");
		host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase();
		String path = exchange.getRequestURI().getRawPath();
		Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
		int status = 200;
		String type = "application/json";
		String body;
		if (host.equals("www.weather.com.cn") && path.matches("/data/(sk|cityinfo)/\\d+\\.html")) {
			City city = byCode(path.substring(path.lastIndexOf('/') + 1, path.length() - ".html".length()));
			if (city == null) {
				status = 404;
				type = "text/html";
				body = "<html><body>404 Not Found</body></html>";
			} else {
				body = path.startsWith("/data/sk/") ? now(city) : today(city);
			}
		} else if (host.equals("www.pm25.in") && path.equals("/api/querys/pm2_5.json")) {
			body = pm25(query.get("city"), query.get("token"));
		} else if (host.equals("maps.google.com") && path.equals("/maps/api/geocode/json")) {
			body = geocode(query.get("latlng"));
		} else if (host.equals("www.baidu.com")) {
			// This is only a page with a title and an empty body, not the real home page.
			type = "text/html";
			body = "<!DOCTYPE html><html><head><title>百度一下，你就知道</title></head><body></body></html>";
		} else {
			status = 404;
			type = "text/html";
			body = "<html><body>404 Not Found: " + host + path + "</body></html>";
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	/** sk: {"weatherinfo":{"city","cityid","temp","WD","WS","SD","time"}}. */
	private String now(City city) {
		JSONObject info = new JSONObject(true);
		synchronized (city) {
			info.put("city", city.name);
			info.put("cityid", city.code);
			info.put("temp", new DecimalFormat("0.#", DecimalFormatSymbols.getInstance(Locale.ROOT)).format(city.temp));
			info.put("WD", city.windDirection);
			info.put("WS", city.windForce);
			info.put("SD", city.humidity + "%");
		}
		info.put("time", new SimpleDateFormat("HH:mm").format(new Date()));
		return weatherinfo(info);
	}

	/** cityinfo: {"weatherinfo":{"city","cityid","temp1" (high),"temp2" (low),"weather","ptime"}}. */
	private String today(City city) {
		JSONObject info = new JSONObject(true);
		synchronized (city) {
			info.put("city", city.name);
			info.put("cityid", city.code);
			info.put("temp1", city.high + "℃");
			info.put("temp2", city.low + "℃");
			info.put("weather", city.weather);
		}
		info.put("ptime", new SimpleDateFormat("HH:00").format(new Date()));
		return weatherinfo(info);
	}

	private static String weatherinfo(JSONObject info) {
		JSONObject reply = new JSONObject();
		reply.put("weatherinfo", info);
		return reply.toJSONString();
	}

	/** The city's average with stations=no: [{"area","pm2_5","pm2_5_24h","quality","time_point"}], or an error. */
	private String pm25(String name, String token) {
		JSONObject error = new JSONObject();
		if (token == null || token.isEmpty()) {
			error.put("error", "You need to sign in or sign up before continuing.");
			return error.toJSONString();
		}
		City city = name == null ? null : byName(name);
		if (city == null) {
			error.put("error", "该城市还未有PM2.5数据");
			return error.toJSONString();
		}
		JSONObject average = new JSONObject(true);
		int pm;
		synchronized (city) {
			pm = city.pm25;
		}
		average.put("area", city.name);
		average.put("pm2_5", pm);
		average.put("pm2_5_24h", pm);
		average.put("position_name", null);
		average.put("quality", pm <= 35 ? "优" : pm <= 75 ? "良" : pm <= 115 ? "轻度污染" : pm <= 150 ? "中度污染"
				: pm <= 250 ? "重度污染" : "严重污染");
		average.put("station_code", null);
		average.put("time_point", new SimpleDateFormat("yyyy-MM-dd'T'HH:00:00'Z'").format(new Date()));
		JSONArray reply = new JSONArray();
		reply.add(average);
		return reply.toJSONString();
	}

	/** The address of the nearest city within 30 km, finest part first, as Google's reverse geocoding gives it. */
	private String geocode(String latlng) {
		JSONObject reply = new JSONObject(true);
		JSONArray results = new JSONArray();
		reply.put("results", results);
		String[] at = latlng == null ? new String[0] : latlng.split(",");
		double lat;
		double lng;
		try {
			lat = Double.parseDouble(at[0]);
			lng = Double.parseDouble(at[1]);
		} catch (RuntimeException e) {
			reply.put("status", "INVALID_REQUEST");
			return reply.toJSONString();
		}
		City nearest = null;
		double nearestKm = NEAR_KM;
		for (City city : cities) {
			double km = km(lat, lng, city.latitude, city.longitude);
			// Any point more than 30 km from every given city gets ZERO_RESULTS here, unlike
			// Google's reverse geocoding, which gives an address for nearly any point on land.
			// When two cities are in reach, the nearer wins; at an equal distance the later one in
			// the list wins, since the test is <=.
			if (km <= nearestKm) {
				nearest = city;
				nearestKm = km;
			}
		}
		if (nearest == null) {
			reply.put("status", "ZERO_RESULTS");
			return reply.toJSONString();
		}
		JSONArray components = new JSONArray();
		StringBuilder formatted = new StringBuilder("中国" + nearest.province + nearest.name);
		for (int i = 0; i < nearest.address.length; i++) {
			components.add(component(nearest.address[i], ADDRESS_TYPES[ADDRESS_TYPES.length - nearest.address.length + i]));
		}
		for (int i = nearest.address.length - 1; i >= 0; i--) {
			formatted.append(nearest.address[i]);
		}
		components.add(component(nearest.name, "locality"));
		components.add(component(nearest.province, "administrative_area_level_1"));
		components.add(component("中国", "country"));
		// Here the answer is a single result holding only address_components, formatted_address
		// and geometry.location. Google usually returns several results, finest to coarsest, each
		// with place_id and types, and its geometry also has location_type and viewport.
		JSONObject result = new JSONObject(true);
		result.put("address_components", components);
		result.put("formatted_address", formatted.toString());
		JSONObject location = new JSONObject(true);
		location.put("lat", lat);
		location.put("lng", lng);
		JSONObject geometry = new JSONObject();
		geometry.put("location", location);
		result.put("geometry", geometry);
		results.add(result);
		reply.put("status", "OK");
		return reply.toJSONString();
	}

	private static JSONObject component(String name, String type) {
		JSONObject component = new JSONObject(true);
		component.put("long_name", name);
		component.put("short_name", name);
		JSONArray types = new JSONArray();
		types.add(type);
		if (!type.equals("street_number") && !type.equals("route")) {
			types.add("political");
		}
		component.put("types", types);
		return component;
	}

	/** Great-circle distance in km. */
	private static double km(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	private City byCode(String code) {
		for (City city : cities) {
			if (city.code.equals(code)) {
				return city;
			}
		}
		return null;
	}

	private City byName(String name) {
		for (City city : cities) {
			if (city.name.equals(name)) {
				return city;
			}
		}
		return null;
	}

	private static Map<String, String> query(String raw) throws UnsupportedEncodingException {
		Map<String, String> params = new HashMap<String, String>();
		if (raw == null) {
			return params;
		}
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return params;
	}
}
