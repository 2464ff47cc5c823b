/*
 * Runs one form-encoded HTTP request on its own thread and reports a state code plus parsed JSON
 * to a callback on the main thread. run calls request, which builds the form body, sends it and
 * reads the whole reply as UTF-8 text. run then maps the outcome or exception to a state and posts
 * it through a Handler bound to the main looper. The thread is created unstarted, so nothing
 * happens until start is called.
 */
package com.zentero.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.SSLHandshakeException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络请求线程:以表单方式提交参数,把返回的 JSON 交给主线程上的回调.
 */
public class HttpLoadThread extends Thread {

	private static final String TAG = "HttpLoadThread";

	/**
	 * Milliseconds, applied to both connecting and reading, so a stalled server ends in state 3.
	 */
	private static final int TIMEOUT = 30000;

	private final HttpRequestMode mode;
	private final String url;
	private final Map params;
	private final Map headers;
	private final Handler handler;
	/**
	 * volatile because cancel runs on a different thread from the main-thread Handler that reads
	 * the flag.
	 */
	private volatile boolean cancelled;

	HttpLoadThread(Context context, HttpRequestMode mode, String url, Map params, Map headers,
			final HttpLoaderCallback callback) {
		this.mode = mode;
		this.url = url;
		this.params = params;
		this.headers = headers;
		// Bound to the main looper, so the callback runs on the UI thread whichever thread built
		// this object.
		handler = new Handler(context.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// The flag is read at delivery, not when the request ends. A reply already queued
				// still reports -1 if cancel came first.
				callback.callback(cancelled ? -1 : msg.what, (JSONObject) msg.obj);
			}
		};
	}

	/** 取消请求:结果以 -1 返回. */
	public void cancel() {
		cancelled = true;
		// The flag, not the interrupt, is what guarantees the -1. The request itself may still run
		// until it completes or times out.
		interrupt();
	}

	@Override
	public void run() {
		int what;
		JSONObject data = null;
		try {
			String body = request();
			LogUtil.d(TAG, url + " -> " + body);
			// State 1 means a body was read. A body that is not JSON still gives 1, with data left
			// null.
			what = 1;
			try {
				data = new JSONObject(body);
			} catch (JSONException e) {
				LogUtil.e(TAG, "not json: " + body);
			}
		} catch (SocketTimeoutException e) {
			what = 3;
		} catch (SSLHandshakeException e) {
			what = 6;
		} catch (UnknownHostException e) {
			what = 5;
		} catch (IOException e) {
			what = 2;
		} catch (NullPointerException e) {
			// A null params map fails inside request and ends here as state 4.
			what = 4;
		} catch (RuntimeException e) {
			what = 5;
		}
		if (what != 1) {
			LogUtil.e(TAG, url + " failed, state " + what);
		}
		// Every catch assigns what, so each completed run posts exactly one message.
		handler.obtainMessage(what, data).sendToTarget();
	}

	private String request() throws IOException {
		StringBuilder form = new StringBuilder();
		// Pairs are joined with '&', with key and value URL-encoded as UTF-8. For example, a="1 2"
		// gives a=1+2. Pair order follows the map's iteration order.
		for (Iterator it = params.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			if (form.length() > 0) {
				form.append('&');
			}
			form.append(URLEncoder.encode(String.valueOf(entry.getKey()), "UTF-8")).append('=')
					.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			// POST is the only mode, so the form always travels in the body.
			connection.setRequestMethod(mode.name());
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			if (headers != null) {
				for (Iterator it = headers.entrySet().iterator(); it.hasNext();) {
					Map.Entry entry = (Map.Entry) it.next();
					connection.setRequestProperty(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
				}
			}
			connection.setDoOutput(true);
			// getOutputStream connects, so all request headers must already be set.
			OutputStream out = connection.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			// HttpURLConnection throws IOException here for error statuses such as 404, which run
			// reports as state 2.
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;) {
				reply.write(buffer, 0, n);
			}
			in.close();
			return reply.toString("UTF-8");
		} finally {
			// Runs whether reading succeeded or threw.
			connection.disconnect();
		}
	}
}
