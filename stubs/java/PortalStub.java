/*
 * Stand-in for the game's portal server, so that Play -> Online can be tried on this machine: a
 * small HTTP server on 127.0.0.1 that answers /online/ver1/menu.php from the plain files of a
 * folder (stubs/portal). With no q, or q=main, the main page menu/main.txt; q=NAME the submenu
 * menu/NAME.txt; qt=b&q=NAME the page page/NAME.txt; qt=c&q=NAME the map map/NAME.txt. Menus
 * and pages are lines, "#title" then "text|action|query|index". The game reaches it through the
 * JVM's proxy setting (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT), so its request line
 * holds the portal's absolute URL; only the path and the request data (the query and the POST
 * body alike) count. Anything else gets 404.
 *
 * Usage: java PortalStub PORT FOLDER (PORT 0 takes a free port); it prints the port it listens on.
 */
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class PortalStub {
	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("portal stand-in on 127.0.0.1:" + server.getAddress().getPort());
	}

	/** Starts the server; its port is server.getAddress().getPort(), server.stop(0) ends it. */
	public static HttpServer start(int port, File folder) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/online/ver1/menu.php", exchange -> answer(exchange, folder));
		server.start();
		return server;
	}

	private static void answer(HttpExchange exchange, File folder) throws IOException {
		Map<String, String> data = new HashMap<>();
		read(exchange.getRequestURI().getRawQuery(), data);
		read(new String(readAll(exchange.getRequestBody()), "UTF-8"), data);
		System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + data);
		String name = data.containsKey("q") ? data.get("q") : "main";
		String type = data.containsKey("qt") ? data.get("qt") : "a";
		String dir = type.equals("a") ? "menu" : type.equals("b") ? "page" : type.equals("c") ? "map" : null;
		File file = new File(folder, dir + "/" + name + ".txt");
		if (dir == null || !name.matches("\\w+") || !file.isFile()) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		byte[] body = Files.readAllBytes(file.toPath());
		exchange.getResponseHeaders().set("Content-Type", dir.equals("map") ? "application/octet-stream" : "text/plain; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** Adds the "name=value&..." pairs of text to data. */
	private static void read(String text, Map<String, String> data) throws IOException {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				data.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[512];
		int n;
		while ((n = in.read(buffer)) != -1) {
			bytes.write(buffer, 0, n);
		}
		return bytes.toByteArray();
	}
}
