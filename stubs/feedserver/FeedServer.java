/*
 * Stand-in for the campus content server, which can't be had: a small HTTP server that serves a
 * content folder. A GET or POST of path P is answered with the file P under the folder; where a file
 * "P@name=value" exists for one of the request's parameters (query or form body, in the order sent),
 * that one answers instead. 404 where neither exists. Each request is printed.
 *
 *   java stubs/feedserver/FeedServer.java [contentDir] [port]   (defaults: stubs/feedserver/content, 8765)
 */
package feedserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class FeedServer {
	private final HttpServer server;
	private final Path root;

	public FeedServer(Path root, int port) throws IOException {
		this.root = root.toAbsolutePath().normalize();
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", this::handle);
	}

	public FeedServer start() {
		server.start();
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		List<String> params = new ArrayList<String>();
		addParams(params, exchange.getRequestURI().getRawQuery());
		if ("POST".equals(exchange.getRequestMethod())) {
			addParams(params, new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		}
		System.out.println(exchange.getRequestMethod() + " " + path + " " + params);
		Path file = null;
		Path plain = root.resolve(path.substring(1)).normalize();
		for (String param : params) {
			Path candidate = Paths.get(plain + "@" + param).normalize();
			if (candidate.startsWith(root) && Files.isRegularFile(candidate)) {
				file = candidate;
				break;
			}
		}
		if (file == null && plain.startsWith(root) && Files.isRegularFile(plain)) {
			file = plain;
		}
		byte[] body = file == null ? "Not found".getBytes(StandardCharsets.UTF_8) : Files.readAllBytes(file);
		exchange.sendResponseHeaders(file == null ? 404 : 200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static void addParams(List<String> params, String encoded) {
		if (encoded == null || encoded.isEmpty()) {
			return;
		}
		for (String pair : encoded.split("&")) {
			if (!pair.isEmpty()) {
				params.add(URLDecoder.decode(pair, StandardCharsets.UTF_8));
			}
		}
	}

	public static void main(String[] args) throws IOException {
		Path dir = Paths.get(args.length > 0 ? args[0] : "stubs/feedserver/content");
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 8765;
		new FeedServer(dir, port).start();
		System.out.println("FeedServer serving " + dir.toAbsolutePath() + " on http://localhost:" + port + "/");
	}
}
