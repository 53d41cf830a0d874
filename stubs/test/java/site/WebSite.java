// Stand-in for the developer's web site (www.wallpapers.example), which can't be reached here: an
// HTTP server on 127.0.0.1 that serves the files of stubs/site by request path, and 404 for a file
// it doesn't have. Java's HTTP reaches it through the JVM settings http.proxyHost/http.proxyPort.
package site;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class WebSite {
	/** Starts the server on a free port and returns that port. */
	public static int start(final File folder) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			File file = new File(folder, exchange.getRequestURI().getPath());
			byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : null;
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null) {
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			}
			exchange.close();
		});
		server.start();
		return server.getAddress().getPort();
	}
}
