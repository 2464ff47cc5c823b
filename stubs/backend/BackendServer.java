/*
 * Stand-in for the SDK's back-end servers (game-center API, passport sign-in, billing, wallet, CDN): one
 * small in-process JDK HTTP(S) server. The code's own URLs reach it unchanged: the JVM's hosts file
 * (-Djdk.net.hosts.file=stubs/hosts) maps every host the code names to 127.0.0.1, port 80 serves http
 * and port 443 https with the self-signed certificate the build makes (target/backend.jks, read through
 * -Djavax.net.ssl.trustStore / trustStorePassword, which also make the client trust it).
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONException;

/**
 * The server. Endpoints are routed by host and path (scheme and port do not matter); each answers from
 * the request and the server's in-memory state ({@link Accounts}).
 */
public final class BackendServer {

	/** One endpoint. */
	interface Endpoint {
		void handle(Call call) throws IOException;
	}

	/** An endpoint that reads and writes JSON: its JSONException answers as an IOException does. */
	interface JsonEndpoint {
		void handle(Call call) throws IOException, JSONException;
	}

	private static final Map<String, Endpoint> ROUTES = new HashMap<String, Endpoint>();
	private static boolean started;

	static {
		Admin.register();
		PassportApi.register();
		PassportProfileApi.register();
		OpenApi.register();
		UserApi.register();
		SupportApi.register();
		ForumApi.register();
		FloatApi.register();
		PayApi.register();
		WalletApi.register();
		AccountSettingApi.register();
		PayChannelApi.register();
	}

	private BackendServer() {
	}

	static void route(String host, String path, Endpoint endpoint) {
		ROUTES.put(host + path, endpoint);
	}

	static void routeJson(String host, String path, JsonEndpoint endpoint) {
		route(host, path, call -> {
			try {
				endpoint.handle(call);
			} catch (JSONException e) {
				throw new IOException(e);
			}
		});
	}

	/**
	 * Starts the server on 127.0.0.1:80 (http) and :443 (https), once per JVM. When a port is taken, the
	 * stand-in is taken to run already (started by another class loader or process) and nothing is started.
	 */
	public static synchronized void start() {
		if (started)
			return;
		HttpServer http = null;
		HttpsServer https = null;
		try {
			InetAddress loopback = InetAddress.getLoopbackAddress();
			http = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
			https = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
		} catch (BindException e) {
			if (http != null)
				http.stop(0);
			System.out.println("backend: ports 80/443 in use, taking the stand-in as running");
			started = true;
			return;
		} catch (Exception e) {
			if (http != null)
				http.stop(0);
			throw new IllegalStateException("backend stand-in does not start: " + e, e);
		}
		ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
			Thread thread = new Thread(runnable, "backend");
			thread.setDaemon(true);
			return thread;
		});
		for (HttpServer server : new HttpServer[] { http, https }) {
			server.createContext("/", BackendServer::dispatch);
			server.setExecutor(executor);
			server.start();
		}
		started = true;
	}

	private static void dispatch(HttpExchange exchange) throws IOException {
		try {
			Call call = new Call(exchange);
			Endpoint endpoint = ROUTES.get(call.host + call.path);
			// a route ending in "/" takes the paths below it (parameters in the path)
			for (int slash = call.path.lastIndexOf('/'); endpoint == null && slash > 0; slash = call.path.lastIndexOf('/', slash - 1))
				endpoint = ROUTES.get(call.host + call.path.substring(0, slash + 1));
			if (endpoint == null)
				call.json(404, Call.error("404", "no endpoint " + call.host + call.path));
			else
				endpoint.handle(call);
		} catch (Exception e) {
			e.printStackTrace();
			try {
				exchange.sendResponseHeaders(500, -1);
			} catch (IOException alreadyAnswering) {
				// the answer had begun; closing the exchange ends it
			}
		} finally {
			exchange.close();
		}
	}

	/** TLS with the build's certificate: the key store named by javax.net.ssl.trustStore. */
	private static SSLContext sslContext() throws Exception {
		String file = System.getProperty("javax.net.ssl.trustStore");
		String password = System.getProperty("javax.net.ssl.trustStorePassword", "");
		if (file == null)
			throw new IllegalStateException("-Djavax.net.ssl.trustStore (target/backend.jks) is not set");
		KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
		try (InputStream in = new FileInputStream(file)) {
			keyStore.load(in, password.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, password.toCharArray());
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), null, null);
		// sets up the JDK's TLS tables now, before Robolectric puts its own security provider first
		context.createSSLEngine();
		return context;
	}
}
