/*
 * Builds Apache DefaultHttpClient instances with fixed timeouts, redirects turned off and a
 * single-connection manager. Plain http uses the stock socket factory, while https goes through a
 * TLS socket factory that enables HTTPS hostname checks before the handshake. Both factory methods
 * reach newClient with the JVM's default SSLContext, so certificate checks rely on the platform
 * trust store.
 */
package com.qihoo.gamecenter.sdk.common.http;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;

import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpInetSocketAddress;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeLayeredSocketFactory;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.BasicClientConnectionManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * SDK用的HttpClient: 连接/读取超时, https校验服务器证书和主机名.
 * create 本应用随包的 *.360.cn 服务器证书校验; 本工程没有该证书, 与 createWithoutCertificate 一样用系统默认的
 * 信任库(JVM上即 javax.net.ssl.trustStore). 两者都不会信任任意证书.
 */
public class SdkHttpClient extends DefaultHttpClient {

	private static final int CONNECT_TIMEOUT = 20 * 1000;
	private static final int SOCKET_TIMEOUT = 30 * 1000;

	private SdkHttpClient(SchemeRegistry registry, HttpParams params) {
		// BasicClientConnectionManager manages one connection at a time, so one client instance
		// serves requests one after another.
		super(new BasicClientConnectionManager(registry), params);
	}

	/**
	 * @param userAgent 默认User-Agent, 可为null
	 */
	public static SdkHttpClient create(String userAgent, Context context) {
		return createWithoutCertificate(userAgent, context);
	}

	/**
	 * @param userAgent 默认User-Agent, 可为null
	 */
	public static SdkHttpClient createWithoutCertificate(String userAgent, Context context) {
		try {
			return newClient(userAgent, SSLContext.getDefault());
		} catch (Exception e) {
			// A failure to get the default SSLContext is wrapped unchecked, so callers receive
			// IllegalStateException rather than a checked exception.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 关闭连接
	 */
	public void shutdown() {
		getConnectionManager().shutdown();
	}

	private static SdkHttpClient newClient(String userAgent, SSLContext sslContext) {
		HttpParams params = new BasicHttpParams();
		// Stale checking is off, which saves a read before each request; a connection the server
		// already closed can then fail when it is reused.
		HttpConnectionParams.setStaleCheckingEnabled(params, false);
		HttpConnectionParams.setConnectionTimeout(params, CONNECT_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, SOCKET_TIMEOUT);
		HttpConnectionParams.setSocketBufferSize(params, 8192);
		// Redirects are not followed, so 3xx responses reach the caller as they are.
		HttpClientParams.setRedirecting(params, false);
		if (!TextUtils.isEmpty(userAgent)) {
			HttpProtocolParams.setUserAgent(params, userAgent);
		}
		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", 80, PlainSocketFactory.getSocketFactory()));
		// 80 and 443 are the ports used for URLs that give no explicit port.
		registry.register(new Scheme("https", 443, new TlsSocketFactory(sslContext)));
		return new SdkHttpClient(registry, params);
	}

	/**
	 * TLS连接: 握手时按 https 规则校验证书链和主机名
	 */
	private static final class TlsSocketFactory implements SchemeLayeredSocketFactory {

		private final javax.net.ssl.SSLSocketFactory factory;

		TlsSocketFactory(SSLContext sslContext) {
			factory = sslContext.getSocketFactory();
		}

		@Override
		public Socket createSocket(HttpParams params) {
			return new Socket();
		}

		@Override
		public Socket connectSocket(Socket socket, InetSocketAddress remoteAddress, InetSocketAddress localAddress,
				HttpParams params) throws IOException {
			// The socket from createSocket is normally passed in; a new one is made only if it is
			// null.
			Socket plain = socket != null ? socket : new Socket();
			if (localAddress != null) {
				plain.bind(localAddress);
			}
			// The read timeout is set before connecting so that it also bounds the TLS handshake
			// started in createLayeredSocket.
			plain.setSoTimeout(HttpConnectionParams.getSoTimeout(params));
			try {
				plain.connect(remoteAddress, HttpConnectionParams.getConnectionTimeout(params));
			} catch (SocketTimeoutException e) {
				plain.close();
				throw new ConnectTimeoutException("Connect to " + remoteAddress + " timed out");
			}
			// Uses the request's host name rather than the resolved address, so the hostname check
			// compares the certificate against the name from the URL.
			String host = remoteAddress instanceof HttpInetSocketAddress
					? ((HttpInetSocketAddress) remoteAddress).getHttpHost().getHostName()
					: remoteAddress.getHostString();
			return createLayeredSocket(plain, host, remoteAddress.getPort(), params);
		}

		@Override
		public Socket createLayeredSocket(Socket socket, String target, int port, HttpParams params)
				throws IOException {
			// autoClose=true: closing the TLS socket also closes the wrapped plain socket.
			SSLSocket sslSocket = (SSLSocket) factory.createSocket(socket, target, port, true);
			SSLParameters sslParameters = sslSocket.getSSLParameters();
			// Endpoint identification "HTTPS" makes the handshake fail when the certificate does
			// not match target.
			sslParameters.setEndpointIdentificationAlgorithm("HTTPS");
			sslSocket.setSSLParameters(sslParameters);
			try {
				sslSocket.startHandshake();
			} catch (IOException e) {
				// A failed handshake closes the socket before rethrowing, so the connection is not
				// left open.
				sslSocket.close();
				throw e;
			}
			return sslSocket;
		}

		@Override
		public boolean isSecure(Socket socket) {
			return socket instanceof SSLSocket;
		}
	}
}
