// A stand-in for the app's server (the push server at 203.0.113.10), for runs and tests without it.
// It listens on 127.0.0.1 only; the app reaches it through the JVM's HTTP proxy properties
// (http.proxyHost=127.0.0.1, http.proxyPort=<port>), so requests arrive with absolute URIs and are
// matched on their path. Answers are computed from data files, which are read on every request:
//   standin.festivals (default stubs/data/festivals.txt)     -> GET  .../chjkk/cs_calendar/index
//   standin.releases  (default stubs/data/releases.txt)      -> POST .../register/deviceToken
//   standin.postcard  (default stubs/data/postcard.properties) -> GET .../chjkk/chinese_mail/button
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ibm.icu.util.ChineseCalendar;
import com.ibm.icu.util.TimeZone;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.MonthDay;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class AppServer {

	static final String CALENDAR = "/pushserver/index.php/chjkk/cs_calendar/index";
	static final String UPDATE = "/pushserver/index.php/register/deviceToken";
	static final String POSTCARD = "/pushserver/index.php/chjkk/chinese_mail/button";
	static final String POSTCARD_PAGE = "/postcard.html";

	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	/** Julian day number of 1970-01-01. */
	private static final int EPOCH_JULIAN_DAY = 2440588;

	private final HttpServer server;
	private final ExecutorService executor;

	private AppServer(HttpServer server, ExecutorService executor) {
		this.server = server;
		this.executor = executor;
	}

	/** Starts the stand-in on 127.0.0.1:port (0 picks a free port; see {@link #port()}). */
	public static AppServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		ExecutorService executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "standin-http");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(executor);
		server.createContext("/", AppServer::handle);
		server.start();
		return new AppServer(server, executor);
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public static void main(String[] args) throws IOException {
		AppServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 18089);
		System.out.println("standin: listening on 127.0.0.1:" + s.port());
		// The server's dispatcher thread is not a daemon, so the JVM keeps running.
	}

	// ---- dispatch ----

	private static void handle(HttpExchange ex) throws IOException {
		try (ex) {
			String method = ex.getRequestMethod();
			String path = ex.getRequestURI().getPath();
			try {
				if ("GET".equals(method) && CALENDAR.equals(path)) {
					send(ex, 200, "application/json", GSON.toJson(festivals(LocalDate.now())));
				} else if ("POST".equals(method) && UPDATE.equals(path)) {
					Map<String, String> form = parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
					send(ex, 200, "application/json", GSON.toJson(latestRelease(form.get("app"), form.get("type"))));
				} else if ("GET".equals(method) && POSTCARD.equals(path)) {
					send(ex, 200, "application/json", GSON.toJson(postcardButton()));
				} else if ("GET".equals(method) && POSTCARD_PAGE.equals(path)) {
					send(ex, 200, "text/html", "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>贺卡</title></head>"
							+ "<body><h1>寄一张贺卡</h1><p>节日快乐！</p></body></html>\n");
				} else {
					send(ex, 404, "text/plain", "not found: " + method + " " + path + "\n");
				}
			} catch (RuntimeException | IOException e) {
				send(ex, 500, "text/plain", "standin error: " + e + "\n");
			}
		}
	}

	private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	static Map<String, String> parseForm(String body) {
		Map<String, String> form = new HashMap<>();
		for (String pair : body.split("&")) {
			if (pair.isEmpty()) continue;
			String[] kv = pair.split("=", 2);
			form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
					kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		return form;
	}

	// ---- answers ----

	/** One entry per festival, at its next date from today (inclusive), midnight local time, in seconds. */
	static JsonArray festivals(LocalDate today) throws IOException {
		JsonArray array = new JsonArray();
		for (String[] f : dataLines("standin.festivals", "stubs/data/festivals.txt", 5)) {
			int month = Integer.parseInt(f[3]), day = Integer.parseInt(f[4]);
			LocalDate date = switch (f[2]) {
				case "solar" -> nextSolar(today, month, day);
				case "lunar" -> nextLunar(today, month, day);
				default -> throw new IllegalArgumentException("calendar must be solar or lunar: " + f[2]);
			};
			JsonObject o = new JsonObject();
			o.addProperty("id", Long.parseLong(f[0]));
			o.addProperty("name", f[1]);
			o.addProperty("time", date.atStartOfDay(ZoneId.systemDefault()).toEpochSecond());
			array.add(o);
		}
		return array;
	}

	static LocalDate nextSolar(LocalDate today, int month, int day) {
		MonthDay md = MonthDay.of(month, day);
		LocalDate date = md.atYear(today.getYear());
		return date.isBefore(today) ? md.atYear(today.getYear() + 1) : date;
	}

	/** The Gregorian date of lunar month/day (non-leap month) in this lunar year, or the next if it has passed. */
	static LocalDate nextLunar(LocalDate today, int month, int day) {
		ChineseCalendar cal = new ChineseCalendar(TimeZone.GMT_ZONE);
		cal.setTimeInMillis(today.toEpochDay() * 86_400_000L);
		int lunarYear = cal.get(ChineseCalendar.EXTENDED_YEAR);
		for (int y = lunarYear; ; y++) {
			cal.clear();
			cal.set(ChineseCalendar.EXTENDED_YEAR, y);
			cal.set(ChineseCalendar.MONTH, month - 1);
			cal.set(ChineseCalendar.IS_LEAP_MONTH, 0);
			cal.set(ChineseCalendar.DAY_OF_MONTH, 1);
			// A day 30 in a 29-day month falls on the month's last day.
			cal.set(ChineseCalendar.DAY_OF_MONTH, Math.min(day, cal.getActualMaximum(ChineseCalendar.DAY_OF_MONTH)));
			LocalDate date = LocalDate.ofEpochDay(cal.get(ChineseCalendar.JULIAN_DAY) - EPOCH_JULIAN_DAY);
			if (!date.isBefore(today)) return date;
		}
	}

	/** The highest-version release listed for app and type, or {} if none. */
	static JsonObject latestRelease(String app, String type) throws IOException {
		String[] best = null;
		for (String[] r : dataLines("standin.releases", "stubs/data/releases.txt", 5)) {
			if (r[0].equals(app) && r[1].equals(type)
					&& (best == null || Integer.parseInt(r[2]) > Integer.parseInt(best[2]))) {
				best = r;
			}
		}
		JsonObject o = new JsonObject();
		if (best != null) {
			o.addProperty("version_major", Integer.parseInt(best[2]));
			o.addProperty("info", best[4]);
			o.addProperty("link", best[3]);
		}
		return o;
	}

	static JsonObject postcardButton() throws IOException {
		Properties p = new Properties();
		Path file = dataFile("standin.postcard", "stubs/data/postcard.properties");
		if (Files.exists(file)) {
			try (Reader in = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
				p.load(in);
			}
		}
		String url = p.getProperty("url", "").trim();
		JsonObject detail = new JsonObject();
		detail.addProperty("advertUrl", url.isEmpty() ? "nofile" : url);
		JsonObject o = new JsonObject();
		o.addProperty("rcode", 0);
		o.add("detail", detail);
		return o;
	}

	// ---- data files ----

	static Path dataFile(String property, String fallback) {
		return Path.of(System.getProperty(property, fallback));
	}

	/**
	 * Non-blank, non-comment lines split on whitespace into {@code fields} parts (the last takes the
	 * rest of the line). A missing file means no data; a short line is an error.
	 */
	static List<String[]> dataLines(String property, String fallback, int fields) throws IOException {
		Path file = dataFile(property, fallback);
		List<String[]> lines = new ArrayList<>();
		if (!Files.exists(file)) return lines;
		for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
			line = line.strip();
			if (line.isEmpty() || line.startsWith("#")) continue;
			String[] parts = line.split("\\s+", fields);
			if (parts.length < fields) throw new IllegalArgumentException(file + ": too few fields: " + line);
			lines.add(parts);
		}
		return lines;
	}
}
