/*
 * Stand-in for the camera's HTTP server (a device, not rebuilt). It listens on 127.0.0.1 and serves
 * the files in stubs/camera (the camera's menu.cfg and en.bin) under /data/, and answers 404 for
 * anything else. Used by the tests and the start run.
 */
package com.rp.camera;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class CameraServer {

	private final File folder = new File("stubs/camera");
	private HttpServer server;

	public void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/data/", exchange -> {
			File file = new File(folder, exchange.getRequestURI().getPath().substring("/data/".length()));
			if (!file.isFile() || !file.getParentFile().equals(folder)) {
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
				return;
			}
			byte[] body = Files.readAllBytes(file.toPath());
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
	}

	/** the address of name on this server, as the camera's http://.../data/name */
	public String url(String name) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/data/" + name;
	}

	public void stop() {
		server.stop(0);
	}
}
