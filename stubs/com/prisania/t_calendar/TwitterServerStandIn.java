/*
 * Stands in for Twitter's server, which cannot be had here: a small HTTP server on loopback that
 * answers what twitter4j 4.0.7 asks of it for the diary's login and post: the OAuth steps
 * (request_token; the authentication page, which signs in at once and redirects to the app's
 * callback with an oauth_verifier; access_token), users/show and the status update, plain or with
 * media (statuses/update.json, statuses/update_with_media.json). What is posted is kept in posted.
 * A run points twitter4j at it through twitter4j's own settings, the system properties settings()
 * gives. Plain Java; by hand: java stubs/com/prisania/t_calendar/TwitterServerStandIn.java 8089
 */
package com.prisania.t_calendar;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TwitterServerStandIn {
	static final String REQUEST_TOKEN = "request-token", VERIFIER = "verifier-1", ACCESS_TOKEN = "42-access-token";
	static final String USER = "{\"id\":42,\"name\":\"Diarist\",\"screen_name\":\"diarist\",\"created_at\":\"Mon Jan 01 00:00:00 +0000 2024\"}";

	/** One status update: its text and the bytes of its media (null without media). */
	public static class Post {
		public final String text;
		public final byte[] media;

		Post(String text, byte[] media) {
			this.text = text;
			this.media = media;
		}
	}

	public final List<Post> posted = Collections.synchronizedList(new ArrayList<Post>());
	private final HttpServer server;
	private String callback;

	public TwitterServerStandIn(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::answer);
		server.start();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	/** twitter4j's own settings (system properties) that point it here. */
	public Properties settings() {
		Properties p = new Properties();
		p.setProperty("twitter4j.oauth.requestTokenURL", baseUrl() + "oauth/request_token");
		p.setProperty("twitter4j.oauth.authorizationURL", baseUrl() + "oauth/authorize");
		p.setProperty("twitter4j.oauth.authenticationURL", baseUrl() + "oauth/authenticate");
		p.setProperty("twitter4j.oauth.accessTokenURL", baseUrl() + "oauth/access_token");
		p.setProperty("twitter4j.restBaseURL", baseUrl() + "1.1/");
		return p;
	}

	public void stop() {
		server.stop(0);
	}

	private void answer(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath(), auth = ex.getRequestHeaders().getFirst("Authorization");
		byte[] body = ex.getRequestBody().readAllBytes();
		if (path.equals("/oauth/request_token")) {
			callback = param(auth, body, "oauth_callback");
			reply(ex, 200, "oauth_token=" + REQUEST_TOKEN + "&oauth_token_secret=request-secret&oauth_callback_confirmed=true");
		} else if (path.equals("/oauth/authenticate") || path.equals("/oauth/authorize")) {
			ex.getResponseHeaders().set("Location", callback + "?oauth_token=" + REQUEST_TOKEN + "&oauth_verifier=" + VERIFIER);
			reply(ex, 302, "");
		} else if (path.equals("/oauth/access_token") && VERIFIER.equals(param(auth, body, "oauth_verifier"))) {
			reply(ex, 200, "oauth_token=" + ACCESS_TOKEN + "&oauth_token_secret=access-secret&user_id=42&screen_name=diarist");
		} else if (path.equals("/1.1/users/show.json")) {
			reply(ex, 200, USER);
		} else if (path.startsWith("/1.1/statuses/update") && ACCESS_TOKEN.equals(param(auth, null, "oauth_token"))) {
			Post post = path.endsWith("update_with_media.json") ? multipart(ex, body) : new Post(formValue(new String(body, StandardCharsets.UTF_8), "status"), null);
			posted.add(post);
			System.out.println("Twitter stand-in: posted " + post.text + (post.media == null ? "" : " with " + post.media.length + " bytes of media"));
			reply(ex, 200, "{\"id\":" + posted.size() + ",\"text\":\"" + post.text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n")
					+ "\",\"created_at\":\"Mon Jan 01 00:00:00 +0000 2024\",\"user\":" + USER + "}");
		} else {
			reply(ex, 401, "{\"errors\":[{\"code\":32,\"message\":\"Could not authenticate you.\"}]}");
		}
	}

	/** An OAuth parameter, from the Authorization header or else from the form body. */
	private static String param(String auth, byte[] body, String name) throws IOException {
		Matcher m = Pattern.compile(name + "=\"([^\"]*)\"").matcher(auth == null ? "" : auth);
		return m.find() ? URLDecoder.decode(m.group(1), "UTF-8") : body == null ? null : formValue(new String(body, StandardCharsets.UTF_8), name);
	}

	private static String formValue(String form, String name) throws IOException {
		for (String pair : form.split("&")) {
			if (pair.startsWith(name + "=")) {
				return URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
			}
		}
		return null;
	}

	/** The status and media[] parts of a multipart/form-data body. */
	private static Post multipart(HttpExchange ex, byte[] body) {
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
		String text = null;
		byte[] media = null;
		for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
			int split = part.indexOf("\r\n\r\n");
			String head = part.substring(0, Math.max(split, 0));
			if (!head.contains(" name=")) {
				continue;
			}
			byte[] value = part.substring(split + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
			if (head.contains("name=\"status\"")) {
				text = new String(value, StandardCharsets.UTF_8);
			} else if (head.contains("name=\"media[]\"")) {
				media = value;
			}
		}
		return new Post(text, media);
	}

	private static void reply(HttpExchange ex, int status, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** A manual run: starts on the given port (default 8089) and prints the settings to pass to the run. */
	public static void main(String[] args) throws IOException {
		TwitterServerStandIn s = new TwitterServerStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
		StringBuilder line = new StringBuilder();
		for (String key : s.settings().stringPropertyNames()) {
			line.append(" -D").append(key).append('=').append(s.settings().getProperty(key));
		}
		System.out.println("Twitter stand-in on " + s.baseUrl() + "; pass to the run:" + line);
	}
}
