/*
 * Sends GET and POST requests through SdkHttpClient and returns a JSON result string built from a
 * numeric error code, a message and the response body. The get, post, postForm and download
 * overloads all lead into execute. It adds default headers, an APN proxy and stored cookies, runs
 * the request and passes the response to a ResponseHandler. It then post-processes the body,
 * either decrypting it with the authcode key or passing it through QucIntfUtil.wrapUrl. The
 * cookies field is the only mutable state: each response's Set-Cookie headers replace it, and the
 * next request on the same instance sends them back. getInstance creates a new executor on every
 * call, so instances do not share cookies.
 */
package com.qihoo.gamecenter.sdk.common.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.http.ErrorMessages.ErrorCode;
import com.qihoo.gamecenter.sdk.common.account.QucIntfUtil;
import com.qihoo.gamecenter.sdk.common.util.CommonLog;
import com.qihoo.gamecenter.sdk.common.util.DeviceInfoUtil;
import com.qihoo.gamecenter.sdk.common.util.EncryptUtil;
import com.qihoo.gamecenter.sdk.common.util.JsonUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.SSLException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class HttpExecutor {

	/**
	 * Turns a raw response into the body string. It is called with a null response and status -1
	 * when the client returned nothing, so implementations must handle null.
	 */
	public static interface ResponseHandler {
		public String handleResponse(HttpResponse httpResponse, int httpStatusCode);
	}

	public static final class StringResponseHandler implements ResponseHandler {
		/**
		 * 将服务器返回的stream流转换成字符串
		 */
		public String handleResponse(HttpResponse response, int statusCode) {
			// Stays null for a null response or for any read failure, and execute then treats the
			// body as empty.
			String retStr = null;
			if (response != null) {
				InputStream is = null;
				try {
					is = HttpHelper.getContent(response.getEntity());
					retStr = HttpHelper.readString(is);
				} catch (Exception e) {
					CommonLog.error(TAG, e.toString());
				} finally {
					// The handler owns the stream opened by getContent, so it closes it whether or
					// not reading succeeded.
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
							CommonLog.error(TAG, e.toString());
						}
					}
				}
			}
			return retStr;
		}
	}

	private static final String TAG = "HttpExecutor";

	private Context mContext = null;
	private String mUserAgent;
	/**
	 * Cookie strings from the last response. getCookieString reads them before each request, each
	 * response overwrites them, and setCookies can replace them directly.
	 */
	private String[] cookies;

	/**
	 * Falls back to the device user agent when the given one is null or empty.
	 */
	private HttpExecutor(Context context, String userAgent) {
		this.mUserAgent = userAgent;
		this.mContext = context;
		if (TextUtils.isEmpty(this.mUserAgent)) {
			this.mUserAgent = DeviceInfoUtil.getUserAgent(this.mContext);
		}
	}

	public static HttpExecutor getInstance(Context context) {
		return getInstance(context, null);
	}

	public static HttpExecutor getInstance(Context context, String userAgent) {
		return new HttpExecutor(context, userAgent);
	}

	/** 日志只记长度: 地址和应答里有令牌和用户数据 */
	private static int length(String s) {
		return s == null ? 0 : s.length();
	}

	/**
	 * Logs only the length. With an empty key the body is returned unchanged; otherwise
	 * EncryptUtil decrypts it with the key.
	 */
	private static String decrypt(String url, String key, String retStr) {
		CommonLog.info(TAG, "content length=", length(retStr));
		String value = retStr;
		if (!TextUtils.isEmpty(key)) {
			value = EncryptUtil.decryptDesBase64(retStr, key);
		}
		return value;
	}

	/**
	 * Joins the stored cookies into one header value. Null, empty and literal "null" entries are
	 * skipped, and each kept entry ends with a semicolon: {"a=1", null, "b=2;"} gives "a=1;b=2;".
	 * Returns an empty string when there are no cookies.
	 */
	private String getCookieString() {
		String httpCookie = "";
		if ((cookies != null) && (cookies.length > 0)) {
			for (String cookie : cookies) {
				if (TextUtils.isEmpty(cookie) || cookie.equalsIgnoreCase("null")) {
					continue;
				}
				if (!cookie.endsWith(";")) {
					cookie = cookie + ";";
				}
				httpCookie = httpCookie + cookie;
			}
		}
		return httpCookie;
	}

	/**
	 * Returns the extra info of the active network only when that network is available, otherwise
	 * an empty string. A failing connectivity lookup is logged and also yields an empty string.
	 */
	private static String getActiveNetworkExtraInfo(Context context) {
		String extraInfo = "";
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		try {
			NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
			if ((activeNetwork != null) && (activeNetwork.isAvailable())) {
				extraInfo = activeNetwork.getExtraInfo();
			}
		} catch (Exception ex) {
			CommonLog.error(TAG, ex.toString());
		}
		return extraInfo;
	}

	/**
	 * Picks an HTTP proxy by a case-insensitive prefix of the APN name. For example, "CMWAP"
	 * lowercases to "cmwap" and matches the second branch. Any other name, or an empty one, yields
	 * null and no proxy is set.
	 */
	public static HttpHost getApnProxy(String extraInfo) {
		HttpHost proxy = null;
		if (!TextUtils.isEmpty(extraInfo)) {
			CommonLog.info(TAG, "getApnProxy : ", extraInfo);
			String apn = extraInfo.toLowerCase();
			if ((apn.startsWith("uniwap")) || (apn.startsWith("3gwap"))) {
				proxy = new HttpHost("10.0.0.172", 80);
			} else if (apn.startsWith("cmwap")) {
				proxy = new HttpHost("10.0.0.172", 80);
			} else if (apn.startsWith("ctwap")) {
				proxy = new HttpHost("10.0.0.200", 80);
			}
		}
		return proxy;
	}

	/**
	 * The convenience GET overloads use the string handler, disable redirects and pass an authcode
	 * only when one is given.
	 */
	public String get(String url) {
		return get(url, new StringResponseHandler(), false, null);
	}

	public String get(String url, String authcode) {
		return get(url, new StringResponseHandler(), false, authcode);
	}

	public String get(String url, ResponseHandler responseHandler, String authcode) {
		return get(url, responseHandler, false, authcode);
	}

	public String get(String url, ResponseHandler responseHandler, boolean allowRedirect, String authcode) {
		HttpGet httpGet = null;
		try {
			// If the URL cannot be encoded or parsed, httpGet stays null and execute reports the
			// illegal-argument code 6.
			httpGet = new HttpGet(HttpHelper.encodeUrl(url));
		} catch (Exception ex) {
			CommonLog.error(TAG, ex.toString());
		}
		return execute(httpGet, responseHandler, allowRedirect, authcode);
	}

	/**
	 * 下载到filepath，成功返回"success"，否则返回"fail"
	 */
	public String download(String requrl, final String filepath) {
		// Streams the body to filepath and returns "success" or "fail" as the handler result.
		// execute still post-processes that result and wraps it in its JSON string.
		return get(requrl, new ResponseHandler() {

			@Override
			public String handleResponse(HttpResponse httpResponse, int httpStatusCode) {
				String result = "fail";
				boolean isOk = false;
				FileOutputStream fos = null;
				InputStream is = null;
				if (httpResponse != null) {
					// Only status 200 writes the file. Any other status leaves isOk false, so an
					// existing file at filepath is deleted below.
					if (httpStatusCode == 200) {
						isOk = true;
						try {
							File file = new File(filepath);
							if (!file.exists()) {
								file.createNewFile();
							}
							fos = new FileOutputStream(file);
							final byte[] raw = new byte[2048];
							is = HttpHelper.getContent(httpResponse.getEntity());
							long datasize = 0;
							int len;
							while ((len = is.read(raw)) > 0) {
								fos.write(raw, 0, len);
								datasize += len;
							}
							// 解压后的字节数与报文长度不同; 长度未知时为-1
							long length = httpResponse.getEntity().getContentLength();
							// For example, a plain body declared as 5000 bytes that stops after
							// 4096 read bytes is marked as failed.
							if (!(is instanceof GZIPInputStream) && length >= 0 && length != datasize) {
								isOk = false;
							}
						} catch (Exception ex) {
							CommonLog.error(TAG, ex.toString());
							isOk = false;
						} finally {
							if (is != null) {
								try {
									is.close();
								} catch (IOException e) {
									CommonLog.error(TAG, e.toString());
								}
							}
							if (fos != null) {
								try {
									fos.close();
								} catch (IOException e) {
									CommonLog.error(TAG, e.toString());
								}
							}
						}
					}
					// A failed or partial file is removed so that no truncated download is left
					// behind. A failing delete is ignored.
					if (isOk) {
						result = "success";
					} else {
						try {
							File file = new File(filepath);
							if (file.exists()) {
								file.delete();
							}
						} catch (Exception ex) {
						}
					}
				}
				return result;
			}
		}, null);
	}

	public String postForm(String url, ArrayList<NameValuePair> values) {
		return postForm(url, values, null);
	}

	/**
	 * If the form entity cannot be built, entity stays null and the request is sent without a
	 * body.
	 */
	public String postForm(String url, ArrayList<NameValuePair> values, String authcode) {
		UrlEncodedFormEntity entity = null;
		try {
			entity = new UrlEncodedFormEntity(values, "UTF-8");
		} catch (Exception ex) {
			CommonLog.error(TAG, ex.toString());
		}
		return post(url, entity, authcode);
	}

	public String post(String url, HttpEntity entity) {
		// An empty authcode behaves like null: the body goes through QucIntfUtil.wrapUrl rather
		// than decryption.
		return post(url, entity, "");
	}

	public String post(String url, HttpEntity entity, String authcode) {
		return post(url, entity, new StringResponseHandler(), false, authcode);
	}

	public String post(String url, HttpEntity entity, ResponseHandler responseHandler, boolean allowRedirect,
			String authcode) {
		HttpPost httpPost = null;
		try {
			httpPost = new HttpPost(HttpHelper.encodeUrl(url));
		} catch (Exception ex) {
			CommonLog.error(TAG, ex.toString());
		}
		// The entity's own Content-Type is set as a header here. execute's form-urlencoded default
		// therefore applies only to bodies that have no type of their own.
		if (httpPost != null) {
			if (entity != null) {
				httpPost.setEntity(entity);
				Header contentType = entity.getContentType();
				String contentTypeStr = "null";
				if (contentType != null) {
					contentTypeStr = contentType.getValue();
				}
				CommonLog.info(TAG, "doPost --> content type = ", contentTypeStr);
				if (contentType != null) {
					httpPost.setHeader(contentType);
				}
			}
		}
		return execute(httpPost, responseHandler, allowRedirect, authcode);
	}

	/**
	 * Result codes: 0 means a response arrived, whatever its HTTP status (the status only goes to
	 * the handler). 1 means the client returned no response, 2 is any other failure, 3 an SSL
	 * failure, 4 a timeout, 5 non-JSON content on a WAP network, and 6 an invalid request.
	 */
	public String execute(HttpUriRequest httpRequest, ResponseHandler responseHandler, boolean allowRedirect,
			String authcode) {
		String retContent = null;

		String errorMsg = ErrorMessages.getMessage(ErrorCode.http_req_fail);
		boolean isJsonFormat = false;
		// useLocalCertificate becomes false after an SSL failure. retryNoCertificate becomes true
		// once the certificate-less client is used, which ends the loop.
		boolean useLocalCertificate = true;
		boolean retryNoCertificate = false;

		int errorCode = 1;
		int httpStatusCode = -1;

		SdkHttpClient httpClient = null;
		// 本地证书校验出现SSL异常时，改用不带证书的客户端重试一次
		do {
			try {
				if ((httpRequest == null) || (httpRequest.getURI() == null)) {
					throw new IllegalArgumentException("the 'request' is invalid");
				}
				// Only hosts containing the fixed domain suffix get the certificate client; other
				// hosts go straight to the certificate-less client, and the loop runs once. Trace
				// for a suffix host: an SSLException sets useLocalCertificate to false, the loop
				// repeats with the certificate-less client, retryNoCertificate becomes true, and
				// the loop exits after two passes.
				if ((useLocalCertificate) && (httpRequest.getURI().getHost().contains(".360.cn"))) {
					httpClient = SdkHttpClient.create(null, mContext);
				} else {
					httpClient = SdkHttpClient.createWithoutCertificate(null, mContext);
					retryNoCertificate = true;
				}

				HttpParams httpParams = httpClient.getParams();

				// The proxy is chosen anew for each request from the network that is active at
				// that moment.
				String extraInfo = getActiveNetworkExtraInfo(mContext);
				HttpHost proxy = getApnProxy(extraInfo);
				if (proxy != null) {
					httpParams.setParameter("http.route.default-proxy", proxy);
				}
				HttpClientParams.setRedirecting(httpParams, allowRedirect);
				// Defaults are added only when the caller has not set the header, so explicit
				// headers win. Content-Type defaults to form-urlencoded even for GET requests.
				if (!httpRequest.containsHeader("User-Agent")) {
					httpRequest.setHeader("User-Agent", mUserAgent);
				}
				if (!httpRequest.containsHeader("Content-Type")) {
					CommonLog.info(TAG, "Http Content-Type --> application/x-www-form-urlencoded");
					httpRequest.setHeader("Content-Type", "application/x-www-form-urlencoded");
				}
				if (!httpRequest.containsHeader("Accept-Encoding")) {
					CommonLog.info(TAG, "Http Accept-Encoding --> gzip, deflate");
					httpRequest.setHeader("Accept-Encoding", "gzip, deflate");
				}
				String cookie = getCookieString();
				if ((!httpRequest.containsHeader("Cookie")) && (!TextUtils.isEmpty(cookie))) {
					httpRequest.setHeader("Cookie", cookie);
				}
				HttpResponse httpResponse = httpClient.execute(httpRequest);
				if (httpResponse != null) {
					httpStatusCode = httpResponse.getStatusLine().getStatusCode();

					// The stored cookies are replaced, not merged, with this response's Set-Cookie
					// values.
					cookies = HttpHelper.getCookies(httpResponse);
					errorCode = 0;
					errorMsg = ErrorMessages.getMessage(ErrorCode.http_req_success);
				} else {
					httpStatusCode = -1;
				}
				CommonLog.info(TAG, "execute --> HttpStatusCode = ", Integer.valueOf(httpStatusCode));
				// The handler runs even when httpResponse is null, and then receives status -1.
				if (responseHandler != null) {
					retContent = responseHandler.handleResponse(httpResponse, httpStatusCode);
					CommonLog.info(TAG, "retContent length=", length(retContent));
					String url = httpRequest.getURI().toURL().toString();
					CommonLog.info(TAG, "url length=", length(url));

					// A non-empty authcode is used as the decryption key. Otherwise wrapUrl's
					// result replaces the body only when it is non-empty, so an empty result keeps
					// the raw body.
					if (!TextUtils.isEmpty(authcode)) {
						retContent = decrypt(url, authcode, retContent);
					} else {
						String decry = QucIntfUtil.wrapUrl(url, retContent);
						CommonLog.info(TAG, "decry length=", length(decry));
						if (!TextUtils.isEmpty(decry)) {
							retContent = decry;
						}
						CommonLog.info(TAG, "retContent length=", length(retContent));
					}
				}
			} catch (IllegalArgumentException iae) {
				errorCode = 6;
				errorMsg = ErrorMessages.getMessage(ErrorCode.http_illegal_args);
			} catch (SSLException sslEx) {
				useLocalCertificate = false;
				CommonLog.error(TAG, sslEx.toString());
				errorCode = 3;
				errorMsg = ErrorMessages.getMessage(ErrorCode.http_ssl_exception);
			} catch (ConnectTimeoutException ctEx) {
				CommonLog.error(TAG, ctEx.toString());
				errorCode = 4;
				errorMsg = ErrorMessages.getMessage(ErrorCode.http_time_out);
			} catch (SocketTimeoutException timeoutEx) {
				CommonLog.error(TAG, timeoutEx.toString());
				errorCode = 4;
				errorMsg = ErrorMessages.getMessage(ErrorCode.http_time_out);
			} catch (Exception ex) {
				CommonLog.error(TAG, ex.toString());
				errorCode = 2;
				errorMsg = ErrorMessages.getMessage(ErrorCode.http_io_exception);
			} finally {
				// The client is shut down after every pass, including the one before a retry.
				if (httpClient != null)
					httpClient.shutdown();
			}
			CommonLog.info(TAG, "useLocalCertificate=", useLocalCertificate);
			CommonLog.info(TAG, "retryNoCertificate=", retryNoCertificate);
		} while ((!useLocalCertificate) && (!retryNoCertificate));

		// The body is parsed only to check that it is a JSON object; the parsed value is
		// discarded.
		if (errorCode == 0) {
			if (!TextUtils.isEmpty(retContent)) {
				try {
					new JSONObject(retContent);
					isJsonFormat = true;
				} catch (Exception ex) {
					CommonLog.error(TAG, ex.toString());
				}
			}
		}
		// On a WAP network, any outcome without a JSON object body is reported as code 5. This
		// includes failed requests that had codes 1 to 4 or 6.
		if ((!isJsonFormat) && (DeviceInfoUtil.isWapNetwork(mContext))) {
			errorCode = 5;
			errorMsg = ErrorMessages.getMessage(ErrorCode.http_apn_wap_tips);
		}

		CommonLog.info(TAG, "execute()  --> errorCode = ", errorCode + ",  errorMsg = ", errorMsg, ", content length = ",
				length(retContent));

		return JsonUtils.buildResultJsonString(errorCode, errorMsg, retContent);
	}

	/**
	 * Replaces the cookies sent with the next request; the array is stored as given.
	 */
	public void setCookies(String[] cookies) {
		this.cookies = cookies;
	}

	public String[] getCookies() {
		return this.cookies;
	}
}
