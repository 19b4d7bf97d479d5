/*
 * Starts a loopback HTTP server whose handler decodes each request's query string, passes the
 * query and location parameters to search, and writes the result back as JSON through Gson; the
 * port is chosen when start binds port 0, and url reads it back afterwards.
 */
package places;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Replacement for the places text search service (which needs a key and the internet): a small HTTP
 * server on this machine's loopback that answers text searches in the service's JSON form from the
 * list of places it ships, matched by name and, when the search gives a location, nearest first.
 * Point the setting NavigateToAction.placesUrl at {@link #url()} once start() has run.
 */
public final class PlacesServer implements HttpHandler {

	/** name, address, latitude, longitude */
	static final Object[][] PLACES = {
			{"Colosseum", "Piazza del Colosseo, 1, 00184 Roma RM, Italy", 41.8902, 12.4922},
			{"Roma Termini Station", "Piazza dei Cinquecento, 00185 Roma RM, Italy", 41.9010, 12.5018},
			{"Milano Centrale Station", "Piazza Duca d'Aosta, 1, 20124 Milano MI, Italy", 45.4859, 9.2035},
			{"Eiffel Tower", "Champ de Mars, 5 Avenue Anatole France, 75007 Paris, France", 48.8584, 2.2945},
			{"Brandenburg Gate", "Pariser Platz, 10117 Berlin, Germany", 52.5163, 13.3777},
			{"Tower of London", "London EC3N 4AB, United Kingdom", 51.5081, -0.0759},
			{"Central Park", "New York, NY, United States", 40.7829, -73.9654},
			{"Sydney Opera House", "Bennelong Point, Sydney NSW 2000, Australia", -33.8568, 151.2153}};

	private final HttpServer server;

	private PlacesServer(HttpServer server) {
		this.server = server;
	}

	/** Starts the server on the loopback, on a free port. */
	public static PlacesServer start() throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		PlacesServer places = new PlacesServer(server);
		server.createContext("/maps/api/place/textsearch/json", places);
		server.start();
		return places;
	}

	/** The address of the text search. */
	public String url() {
		return "http://localhost:" + server.getAddress().getPort() + "/maps/api/place/textsearch/json";
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> params = new LinkedHashMap<String, String>();
		String query = exchange.getRequestURI().getRawQuery();
		// Every parameter except query and location is parsed but never read, so a missing or
		// wrong key is still answered, unlike the public text search service, which refuses a
		// request without a valid key.
		for (String param : query == null ? new String[0] : query.split("&")) {
			int eq = param.indexOf('=');
			if (eq > 0) {
				params.put(param.substring(0, eq), URLDecoder.decode(param.substring(eq + 1), "UTF-8"));
			}
		}
		byte[] body = new Gson().toJson(search(params.get("query"), params.get("location"))).getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	static Map<String, Object> search(String text, String location) {
		List<Object[]> found = new ArrayList<Object[]>();
		String wanted = text == null ? "" : text.trim().toLowerCase(Locale.ROOT);
		for (Object[] place : PLACES) {
			String name = ((String) place[0]).toLowerCase(Locale.ROOT);
			if (wanted.length() > 0 && (name.contains(wanted) || wanted.contains(name))) {
				found.add(place);
			}
		}
		if (location != null && location.indexOf(',') > 0) {
			final double lat = Double.parseDouble(location.substring(0, location.indexOf(',')));
			final double lng = Double.parseDouble(location.substring(location.indexOf(',') + 1));
			Collections.sort(found, new Comparator<Object[]>() {
				@Override
				public int compare(Object[] a, Object[] b) {
					return Double.compare(distance(a, lat, lng), distance(b, lat, lng));
				}
			});
		}
		List<Object> results = new ArrayList<Object>();
		for (Object[] place : found) {
			Map<String, Object> latLng = new LinkedHashMap<String, Object>();
			latLng.put("lat", place[2]);
			latLng.put("lng", place[3]);
			Map<String, Object> result = new LinkedHashMap<String, Object>();
			result.put("geometry", Collections.singletonMap("location", latLng));
			result.put("id", Integer.toHexString(((String) place[0]).hashCode()));
			result.put("name", place[0]);
			result.put("reference", place[0]);
			result.put("types", Collections.singletonList("point_of_interest"));
			result.put("formatted_address", place[1]);
			results.add(result);
		}
		Map<String, Object> response = new LinkedHashMap<String, Object>();
		response.put("html_attributions", new ArrayList<String>());
		response.put("results", results);
		response.put("status", results.isEmpty() ? "ZERO_RESULTS" : "OK");
		return response;
	}

	static double distance(Object[] place, double lat, double lng) {
		double dLat = (Double) place[2] - lat;
		double dLng = ((Double) place[3] - lng) * Math.cos(Math.toRadians(lat));
		return dLat * dLat + dLng * dLng;
	}
}
