// Working replacement for the app's content server (AppConfig.serverUrl), serving a catalog
// folder on 127.0.0.1 with the JDK's HTTP server. A request for <path>.php answers the JSON
// object in <catalogRoot><path>.json, {"<table>": [rows]}, with "success":1 added, or
// {"success":0} when there is no such file. Any other path is the file <catalogRoot><path> with
// its Content-Length, or 404.
package com.dalmeTro.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class ContentServer {
	private final File catalogRoot;
	private final int port;
	private HttpServer server;
	private ExecutorService executor;

	public ContentServer(File catalogRoot, int port) {
		this.catalogRoot = catalogRoot;
		this.port = port;
	}

	/** Starts serving; returns the port (the one chosen when 0 was given). */
	public int start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		executor = Executors.newCachedThreadPool(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread thread = new Thread(r, "content-server");
				thread.setDaemon(true);
				return thread;
			}
		});
		server.setExecutor(executor);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				try {
					answer(exchange);
				} finally {
					exchange.close();
				}
			}
		});
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		if (server != null) {
			server.stop(0);
			executor.shutdownNow();
			server = null;
		}
	}

	private void answer(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		if (path.endsWith(".php")) {
			File table = new File(catalogRoot, path.substring(0, path.length() - ".php".length()) + ".json");
			String json = "{\"success\":0}";
			if (table.isFile()) {
				String rows = new String(Files.readAllBytes(table.toPath()), StandardCharsets.UTF_8).trim();
				// {"table":[...]} becomes {"success":1,"table":[...]}.
				String rest = rows.substring(1).trim();
				json = "{\"success\":1" + (rest.startsWith("}") ? "" : ",") + rest;
			}
			send(exchange, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
			return;
		}
		File file = new File(catalogRoot, path);
		if (!file.isFile()) {
			send(exchange, 404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String type = URLConnection.guessContentTypeFromName(file.getName());
		send(exchange, 200, type != null ? type : "application/octet-stream", Files.readAllBytes(file.toPath()));
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		// 0 would mean a chunked body to the JDK server; -1 is "no body", sent as Content-length: 0.
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
