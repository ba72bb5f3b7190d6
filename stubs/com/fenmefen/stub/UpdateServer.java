package com.fenmefen.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Stand-in for the app's update server, which can't be had here: serves the files of a folder
 * over HTTP on 127.0.0.1, on a free port. The update JSON is the file uploads/Download/update of
 * that folder, and the packages it names are files beside it. Point the app at it with
 * BaseApplication.setDomain("http://127.0.0.1:" + port).
 */
public class UpdateServer {

	public static HttpServer start(final File folder) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				File file = new File(folder, exchange.getRequestURI().getPath());
				if (!file.isFile()) {
					exchange.sendResponseHeaders(404, -1);
					exchange.close();
					return;
				}
				exchange.sendResponseHeaders(200, file.length());
				try {
					Files.copy(file.toPath(), exchange.getResponseBody());
				} finally {
					exchange.close();
				}
			}
		});
		server.start();
		return server;
	}
}
