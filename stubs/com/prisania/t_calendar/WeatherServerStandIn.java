/*
 * Stands in for the weather query service (query.yahooapis.com: the place search over http, the
 * forecast over https) and the geocoding service (maps.googleapis.com) that TopViewActivity and
 * GeoLookup call. It listens on loopback at the ports of the code's URLs (80 and 443); a run points
 * those host names here with -Djdk.net.hosts.file, and serves https with the JVM's key store
 * (-Djavax.net.ssl.keyStore) that the client trusts (-Djavax.net.ssl.trustStore). Every answer is
 * worked out from what the request asks: the geocoder names a point by its coordinates, the place
 * search gives a woeid that encodes the coordinates it reads in the name, and the forecast (in
 * Fahrenheit) follows from the woeid's latitude and longitude and the day.
 */
package com.prisania.t_calendar;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;

public class WeatherServerStandIn {
	static HttpServer http;
	static HttpsServer https;
	/** Of the last forecast given: temperature, today's high and low (Fahrenheit), humidity, today's code. */
	public static volatile int[] given;

	public static void start() throws Exception {
		InetSocketAddress loopback = new InetSocketAddress("127.0.0.1", 80);
		http = HttpServer.create(loopback, 0);
		http.createContext("/maps/api/geocode/json", WeatherServerStandIn::geocode);
		http.createContext("/v1/public/yql", WeatherServerStandIn::placeSearch);
		http.start();
		https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
		https.createContext("/v1/yql", WeatherServerStandIn::forecast);
		https.start();
	}

	public static void stop() {
		http.stop(0);
		https.stop(0);
	}

	static Map<String, String> query(HttpExchange ex) {
		Map<String, String> q = new HashMap<String, String>();
		String raw = ex.getRequestURI().getRawQuery();
		for (String p : raw == null ? new String[0] : raw.split("&")) {
			int eq = p.indexOf('=');
			q.put(URLDecoder.decode(p.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(p.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return q;
	}

	static void answer(HttpExchange ex, int status, String type, String body) throws java.io.IOException {
		byte[] b = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
		ex.sendResponseHeaders(status, b.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(b);
		}
	}

	/** latlng=LAT,LNG: the point named by its coordinates; none off the globe. */
	static void geocode(HttpExchange ex) throws java.io.IOException {
		String[] ll = query(ex).get("latlng").split(",");
		double lat = Double.parseDouble(ll[0]), lng = Double.parseDouble(ll[1]);
		String body = (Math.abs(lat) > 90 || Math.abs(lng) > 180) ? "{\"results\":[],\"status\":\"ZERO_RESULTS\"}"
				: String.format(Locale.US, "{\"results\":[{\"formatted_address\":\"%.4f,%.4f\",\"geometry\":{\"location\":{\"lat\":%s,\"lng\":%s}}}],\"status\":\"OK\"}", lat, lng, lat, lng);
		answer(ex, 200, "application/json", body);
	}

	/** q=select * from geo.places where text='...': the place whose coordinates the text names. */
	static void placeSearch(HttpExchange ex) throws java.io.IOException {
		Matcher m = Pattern.compile("(-?\\d+\\.\\d+)\\s+(-?\\d+\\.\\d+)").matcher(query(ex).get("q"));
		String place = "";
		if (m.find()) {
			long woeid = Math.round((Double.parseDouble(m.group(1)) + 90) * 100) * 100000 + Math.round((Double.parseDouble(m.group(2)) + 180) * 100);
			place = "<place><woeid>" + woeid + "</woeid><name>" + m.group() + "</name></place>";
		}
		answer(ex, 200, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<query count=\"" + (place.isEmpty() ? 0 : 1)
				+ "\"><results>" + place + "</results></query>");
	}

	/** q=select * from weather.forecast where woeid = N, callback=NAME: ten days for that place, as JSONP. */
	static void forecast(HttpExchange ex) throws java.io.IOException {
		Map<String, String> q = query(ex);
		Matcher m = Pattern.compile("woeid = (\\d+)").matcher(q.get("q"));
		String results = "null";
		if (m.find()) {
			long woeid = Long.parseLong(m.group(1));
			double lat = woeid / 100000 / 100.0 - 90, lng = woeid % 100000 / 100.0 - 180;
			Calendar day = Calendar.getInstance();
			int temp = (int) Math.round(86 - 0.8 * Math.abs(lat) + 6 * Math.sin(day.get(Calendar.DAY_OF_YEAR) / 58.0));
			int code = (int) (Math.abs(lat) + Math.abs(lng) + day.get(Calendar.DAY_OF_YEAR)) % 48;
			int humidity = 30 + (int) Math.abs(lng) % 60;
			StringBuilder days = new StringBuilder();
			for (int k = 0; k < 10; k++, day.add(Calendar.DATE, 1)) {
				days.append(k == 0 ? "" : ",").append(String.format(Locale.US, "{\"code\":\"%d\",\"date\":\"%s\",\"high\":\"%d\",\"low\":\"%d\"}",
						(code + 7 * k) % 48, new SimpleDateFormat("d MMM yyyy", Locale.US).format(day.getTime()), temp + 6 - k % 3, temp - 9 + k % 4));
			}
			given = new int[] { temp, temp + 6, temp - 9, humidity, code };
			results = String.format(Locale.US, "{\"channel\":{\"units\":{\"temperature\":\"F\"},\"atmosphere\":{\"humidity\":\"%d\"},"
					+ "\"item\":{\"lat\":\"%.2f\",\"long\":\"%.2f\",\"condition\":{\"code\":\"%d\",\"temp\":\"%d\"},\"forecast\":[%s]}}}",
					humidity, lat, lng, code, temp, days);
		}
		answer(ex, 200, "application/javascript", "/**/" + q.get("callback") + "({\"query\":{\"count\":" + (results.equals("null") ? 0 : 1)
				+ ",\"results\":" + results + "}});");
	}
}
