// Stand-in for the push server at CertInfo.pushurl (an AeroGear UnifiedPush server): takes the
// device registration, unregistration and metrics that aerogear-android-push 2.2.1 sends, keeps
// the registered tokens and records (and prints) each request it got.
// Start: java -cp target/classes org.fenmevex.stubs.PushServer [port], then set the app's
// preference "pushurl" (SharedPreferences "cert") to http://127.0.0.1:port/
package org.fenmevex.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PushServer implements HttpHandler {
	private static final String DEVICE = "/rest/registry/device";
	private static final Pattern TOKEN = Pattern.compile("\"deviceToken\"\\s*:\\s*\"([^\"]+)\"");
	private final HttpServer server;
	/** Each request as "METHOD path body". */
	public final List<String> received = new CopyOnWriteArrayList<String>();
	public final Set<String> devices = ConcurrentHashMap.newKeySet();

	public PushServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext(DEVICE, this);
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String method = ex.getRequestMethod();
		String path = ex.getRequestURI().getPath();
		String body = new String(ex.getRequestBody().readAllBytes(), "UTF-8");
		received.add(method + " " + path + " " + body);
		System.out.println("push server: " + method + " " + path + " " + body);
		int status = 404;
		byte[] out = new byte[0];
		if (method.equals("POST") && path.equals(DEVICE)) {
			Matcher m = TOKEN.matcher(body);
			status = 400;
			if (m.find()) {
				devices.add(m.group(1));
				status = 200;
				out = body.getBytes("UTF-8");
			}
		} else if (method.equals("PUT") && path.startsWith(DEVICE + "/pushMessage/")) {
			status = 200;
		} else if (method.equals("DELETE") && path.startsWith(DEVICE + "/")) {
			status = devices.remove(path.substring(DEVICE.length() + 1)) ? 204 : 404;
		}
		ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}

	public static void main(String[] args) throws IOException {
		PushServer server = new PushServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("push server at " + server.url());
	}
}
