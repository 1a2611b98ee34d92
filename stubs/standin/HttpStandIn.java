// Stand-in for the servers the program calls (park server, route, key and geocoding services), on port 80.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HttpStandIn {
	private static final double R = 6371000;
	private static final double WALK_SPEED = 1.2; // m/s
	private static boolean started;

	public static void main(String[] args) {
		start();
		System.out.println("HttpStandIn on port 80");
	}

	public static synchronized void start() {
		if (started) {
			return;
		}
		try {
			HttpServer server = HttpServer.create(new InetSocketAddress(80), 0);
			server.createContext("/", HttpStandIn::handle);
			server.start();
		} catch (BindException e) {
			// another class loader's copy already serves the port
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		started = true;
	}

	private static void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Map<String, String> q = params(ex.getRequestURI().getRawQuery());
		String answer = null;
		String type = "application/json; charset=utf-8";
		if (path.equals("/parks/ezparking_all")) {
			answer = parks(Double.parseDouble(q.get("lat")), Double.parseDouble(q.get("lon")));
		} else if (path.equals("/v3/direction/walking")) {
			Map<String, String> form = params(body);
			answer = route(form.get("origin").split(","), form.get("destination").split(","));
		} else if (path.equals("/v3/log/init")) {
			answer = "{\"status\":\"0\",\"info\":\"INVALID_USER_KEY\"}";
		} else if (path.equals("/v3/geocode/geo")) {
			answer = geocode(q.get("address"));
		} else if (path.equals("/privacy.html")) {
			answer = read("privacy.html");
			type = "text/html; charset=utf-8";
		}
		byte[] out = answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(answer == null ? 404 : 200, out.length == 0 ? -1 : out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	// The parks within 1 km of lat/lon; "" when there are none.
	static String parks(double lat, double lon) throws IOException {
		List<String> near = new ArrayList<String>();
		for (String park : objects("parks.json")) {
			if (distance(lat, lon, Double.parseDouble(field(park, "lat")), Double.parseDouble(field(park, "lon"))) <= 1000) {
				near.add(park);
			}
		}
		return near.isEmpty() ? "" : "{\"entity\":[" + String.join(",", near) + "]}";
	}

	/**
	 * Unlike the public geocoding service, no key is asked for, and names are matched by
	 * substring.
	 */
	static String geocode(String address) throws IOException {
		List<String> found = new ArrayList<String>();
		for (String place : objects("places.json")) {
			if (field(place, "name").contains(address)) {
				found.add(json("province", field(place, "province"), "city", field(place, "city"), "district",
						field(place, "district"), "formatted_address", field(place, "formatted_address"),
						"location", field(place, "location")));
			}
		}
		return "{\"status\":\"1\",\"geocodes\":[" + String.join(",", found) + "]}";
	}

	/**
	 * A plain walking route from origin to destination ("lon","lat"): along the meridian to the
	 * destination's latitude, then along the parallel. Legs under 1 m are left out (a route that
	 * is all under 1 m keeps its last leg). Points about every 10 m; the second step's polyline
	 * starts right after the corner, so no point repeats.
	 */
	static String route(String[] from, String[] to) {
		double lat1 = Double.parseDouble(from[1]), lon1 = Double.parseDouble(from[0]);
		double lat2 = Double.parseDouble(to[1]), lon2 = Double.parseDouble(to[0]);
		double d1 = R * Math.toRadians(Math.abs(lat2 - lat1));
		double d2 = R * Math.toRadians(Math.abs(lon2 - lon1)) * Math.cos(Math.toRadians(lat2));
		boolean leg1 = d1 >= 1, leg2 = d2 >= 1 || !leg1;
		// heading north then east (or south then west) is a right turn
		String turn = (lat2 > lat1) == (lon2 > lon1) ? "右转" : "左转";
		List<String> steps = new ArrayList<String>();
		int total = 0;
		if (leg1) {
			steps.add(step(lat2 > lat1 ? "北" : "南", d1, lat1, lon1, lat2, lon1, true, leg2 ? turn : "", leg2 ? "" : "到达目的地"));
			total += Math.round(d1);
		}
		if (leg2) {
			steps.add(step(lon2 > lon1 ? "东" : "西", d2, lat2, lon1, lat2, lon2, !leg1, "", "到达目的地"));
			total += Math.round(d2);
		}
		return "{\"status\":\"1\",\"info\":\"OK\",\"route\":{\"paths\":[{\"distance\":\"" + total
				+ "\",\"duration\":\"" + Math.round(total / WALK_SPEED) + "\",\"steps\":[" + String.join(",", steps)
				+ "]}]}}";
	}

	private static String step(String orientation, double d, double lat1, double lon1, double lat2, double lon2,
			boolean withStart, String action, String assistant) {
		int n = Math.max(1, (int) Math.round(d / 10));
		StringBuilder line = new StringBuilder();
		for (int i = withStart ? 0 : 1; i <= n; i++) {
			double t = (double) i / n;
			line.append(line.length() == 0 ? "" : ";").append(String.format(Locale.ROOT, "%.6f,%.6f",
					lon1 + (lon2 - lon1) * t, lat1 + (lat2 - lat1) * t));
		}
		long metres = Math.round(d);
		return json("instruction", "向" + orientation + "步行" + metres + "米" + action + assistant,
				"orientation", orientation, "road", "", "distance", String.valueOf(metres), "duration",
				String.valueOf(Math.round(metres / WALK_SPEED)), "polyline", line.toString(), "action", action,
				"assistant_action", assistant);
	}

	private static double distance(double lat1, double lon1, double lat2, double lon2) {
		double h = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lon2 - lon1) / 2), 2);
		return 2 * R * Math.asin(Math.sqrt(h));
	}

	// An object of string fields from key, value pairs (the values hold no quotes).
	private static String json(String... kv) {
		StringBuilder s = new StringBuilder("{");
		for (int i = 0; i < kv.length; i += 2) {
			s.append(i == 0 ? "" : ",").append('"').append(kv[i]).append("\":\"").append(kv[i + 1]).append('"');
		}
		return s.append('}').toString();
	}

	// The data files are flat arrays of flat objects: each {...} is one object.
	private static List<String> objects(String file) throws IOException {
		List<String> list = new ArrayList<String>();
		Matcher m = Pattern.compile("\\{[^{}]*\\}").matcher(read(file));
		while (m.find()) {
			list.add(m.group());
		}
		return list;
	}

	// A field of a flat object, a quoted string or a bare number.
	private static String field(String object, String key) {
		Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*(\"([^\"]*)\"|[^,}\\s]+)").matcher(object);
		m.find();
		return m.group(2) != null ? m.group(2) : m.group(1);
	}

	private static String read(String file) throws IOException {
		return new String(Files.readAllBytes(Paths.get("stubs/data", file)), StandardCharsets.UTF_8);
	}

	private static Map<String, String> params(String text) {
		Map<String, String> map = new HashMap<String, String>();
		for (String pair : text == null ? new String[0] : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return map;
	}
}
