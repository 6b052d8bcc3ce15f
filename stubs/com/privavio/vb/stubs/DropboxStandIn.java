package com.privavio.vb.stubs;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

/**
 * Stand-in for Dropbox's API servers (api.dropboxapi.com and content.dropboxapi.com), which can't
 * be reached here. A small HTTP server on 127.0.0.1, on a port it picks, that keeps in memory the
 * files it is sent and answers, in the wire form of the Dropbox SDK, the three calls the app makes:
 * /2/files/upload (every write mode overwrites), /2/files/list_folder (one folder, never more to
 * come) and /2/files/download, with Dropbox's path/not_found error for a missing path and
 * invalid_access_token for a call without a bearer token (any token is taken). It has no sign-in.
 * The app is sent here by setting the system property vb.dropbox.base (DropboxClient) to getBase().
 */
public class DropboxStandIn {
	private static final String NOT_FOUND = "{\"error_summary\":\"path/not_found/\",\"error\":{\".tag\":\"path\",\"path\":{\".tag\":\"not_found\"}}}";
	private static final String NO_TOKEN = "{\"error_summary\":\"invalid_access_token/\",\"error\":{\".tag\":\"invalid_access_token\"}}";

	/** A kept file; files are keyed by their lower-case path, as Dropbox paths ignore case. */
	private static class Entry {
		String path;
		byte[] bytes;
		Date modified;
		long rev;
	}

	private final Map<String, Entry> files = new TreeMap<String, Entry>();
	private final HttpServer server;
	private long revs = 0x100000000L;

	private DropboxStandIn() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/2/files/", this::handle);
	}

	/** Starts a stand-in with no files. */
	public static DropboxStandIn start() throws IOException {
		DropboxStandIn s = new DropboxStandIn();
		s.server.start();
		return s;
	}

	public void stop() {
		server.stop(0);
	}

	/** The base URL to put in vb.dropbox.base, as http://127.0.0.1:port. */
	public String getBase() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** The bytes kept at path (such as "/Team.xml"), or null. */
	public synchronized byte[] file(String path) {
		Entry e = files.get(path.toLowerCase());
		return e == null ? null : e.bytes;
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			byte[] body = ex.getRequestBody().readAllBytes();
			String auth = ex.getRequestHeaders().getFirst("Authorization");
			if (auth == null || !auth.startsWith("Bearer ")) {
				send(ex, 401, "application/json", utf8(NO_TOKEN));
				return;
			}
			String arg = ex.getRequestHeaders().getFirst("Dropbox-API-Arg");
			switch (ex.getRequestURI().getPath()) {
			case "/2/files/upload":
				send(ex, 200, "application/json", utf8(upload(path(arg), body)));
				break;
			case "/2/files/list_folder":
				// Only path is read, so recursive and limit are ignored: one level, one page,
				// where Dropbox with recursive true lists every level below.
				String list = list(path(new String(body, StandardCharsets.UTF_8)));
				if (list == null)
					send(ex, 409, "application/json", utf8(NOT_FOUND));
				else
					send(ex, 200, "application/json", utf8(list));
				break;
			case "/2/files/download":
				Entry e;
				String meta;
				synchronized (this) {
					// An id: or rev: path, which Dropbox also takes, gives not_found here.
					e = files.get(path(arg).toLowerCase());
					meta = e == null ? null : metadata(e);
				}
				if (e == null) {
					send(ex, 409, "application/json", utf8(NOT_FOUND));
				} else {
					ex.getResponseHeaders().set("Dropbox-API-Result", meta);
					send(ex, 200, "application/octet-stream", e.bytes);
				}
				break;
			default:
				send(ex, 404, "text/plain", utf8("Unknown API function: " + ex.getRequestURI().getPath()));
			}
		} catch (IOException | RuntimeException e) {
			send(ex, 400, "text/plain", utf8("Error in call: " + e));
		} finally {
			ex.close();
		}
	}

	private synchronized String upload(String path, byte[] bytes) {
		Entry e = files.get(path.toLowerCase());
		if (e == null) {
			e = new Entry();
			files.put(path.toLowerCase(), e);
		}
		e.path = path;
		e.bytes = bytes;
		e.modified = new Date();
		e.rev = ++revs;
		return metadata(e);
	}

	/** The entries right below folder ("" is the root), with a folder entry per subfolder; null when it doesn't exist. */
	private synchronized String list(String folder) {
		String prefix = folder.toLowerCase() + "/";
		StringBuilder sb = new StringBuilder("{\"entries\":[");
		String lastFolder = null;
		boolean any = false;
		for (Entry e : files.values()) {
			if (!e.path.toLowerCase().startsWith(prefix))
				continue;
			int slash = e.path.indexOf('/', prefix.length());
			String item;
			if (slash < 0) {
				item = metadata(e);
			} else {
				String sub = e.path.substring(0, slash);
				if (sub.equalsIgnoreCase(lastFolder))
					continue;
				lastFolder = sub;
				item = "{\".tag\":\"folder\",\"name\":" + quote(sub.substring(sub.lastIndexOf('/') + 1)) + ",\"id\":" + quote("id:" + sub.toLowerCase().hashCode())
						+ ",\"path_lower\":" + quote(sub.toLowerCase()) + ",\"path_display\":" + quote(sub) + "}";
			}
			sb.append(any ? "," : "").append(item);
			any = true;
		}
		// A folder exists here only while a file lies below it, so an empty folder gives
		// not_found, unlike Dropbox, which lists it with no entries.
		if (!any && !folder.isEmpty())
			return null;
		return sb.append("],\"cursor\":\"c\",\"has_more\":false}").toString();
	}

	/** FileMetadata JSON, tagged as a file, all ASCII so that it can go in a header. */
	private static String metadata(Entry e) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		String time = quote(f.format(e.modified));
		return "{\".tag\":\"file\",\"name\":" + quote(e.path.substring(e.path.lastIndexOf('/') + 1)) + ",\"id\":" + quote("id:" + e.path.toLowerCase().hashCode())
				+ ",\"client_modified\":" + time + ",\"server_modified\":" + time + ",\"rev\":" + quote(Long.toHexString(e.rev))
				+ ",\"size\":" + e.bytes.length + ",\"path_lower\":" + quote(e.path.toLowerCase()) + ",\"path_display\":" + quote(e.path) + "}";
	}

	/** The top-level "path" of a JSON argument. */
	private static String path(String json) throws IOException {
		JsonParser p = new JsonFactory().createParser(json);
		p.nextToken();
		while (p.nextToken() == JsonToken.FIELD_NAME) {
			String name = p.getCurrentName();
			p.nextToken();
			if (name.equals("path"))
				return p.getText();
			p.skipChildren();
		}
		throw new IOException("no path in " + json);
	}

	private static String quote(String s) {
		StringBuilder sb = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\')
				sb.append('\\').append(c);
			else if (c < 0x20 || c > 0x7e)
				sb.append(String.format("\\u%04x", (int) c));
			else
				sb.append(c);
		}
		return sb.append('"').toString();
	}

	private static byte[] utf8(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
