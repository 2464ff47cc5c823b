/*
 * Runs HTTP requests for the logged-in session. Each call takes an executor from
 * HttpExecutor.getInstance, loads the session cookies into it and sends the request. It then
 * copies any Q/T cookies the executor now holds back into the session through keep. Retries,
 * raw-body extraction and form building all sit on top of that one path, and get, request and
 * doGet are the same GET.
 */
package com.qihoo.gamecenter.sdk.common.http;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.account.CookieStore;
import com.qihoo.gamecenter.sdk.common.util.CommonLog;
import com.qihoo.gamecenter.sdk.common.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 带登录会话的网络请求, 由 HttpExecutor 完成传输.
 * 每个请求都带上会话的cookie; 应答下发的通行证cookie(Q/T)存入会话.
 * 除注明"原文"的方法外, 都返回 HttpExecutor 的结果JSON {"error_code","error_msg","content"}.
 */
public class CryptoHelper {

	private static final String TAG = "CryptoHelper";

	private final Context mContext;

	CryptoHelper(Context context) {
		this.mContext = context;
	}

	public String get(String url) {
		HttpExecutor executor = open();
		return keep(executor, executor.get(url));
	}

	/**
	 * POST表单, 应答用 desKey 解密(DES-Base64)
	 */
	public String post(List<NameValuePair> params, String url, String desKey) {
		HttpExecutor executor = open();
		ArrayList<NameValuePair> values = new ArrayList<NameValuePair>();
		if (params != null) {
			values.addAll(params);
		}
		return keep(executor, executor.postForm(url, values, desKey));
	}

	public String request(String url) {
		return get(url);
	}

	public String doGet(String url) {
		return get(url);
	}

	/**
	 * GET, 网络失败(超时, 连接或SSL错误)时重试
	 *
	 * @param attempts 最多请求的次数
	 */
	public String doGetWithCode(String url, int attempts) {
		String result = null;
		// At least one request is made even when attempts is zero or negative; with attempts 3 and
		// two timeouts followed by a success, three requests run and the last result is returned.
		for (int i = 0; i < Math.max(1, attempts); i++) {
			result = get(url);
			int errorCode = errorCode(result);
			// Only codes 2, 3 and 4 are retried; an unparsable result counts as 1 and returns at
			// once.
			if (errorCode != 2 && errorCode != 3 && errorCode != 4) {
				break;
			}
			CommonLog.info(TAG, "retry after error ", Integer.valueOf(errorCode));
		}
		return result;
	}

	/**
	 * POST已编码的表单串
	 *
	 * @return 应答原文(通行证地址已解密), 失败时为null
	 */
	public String doPost(String url, String postBody) {
		StringEntity entity = null;
		try {
			entity = new StringEntity(postBody != null ? postBody : "", "UTF-8");
			entity.setContentType("application/x-www-form-urlencoded");
		} catch (Exception e) {
			CommonLog.error(TAG, e.toString());
		}
		HttpExecutor executor = open();
		// The JSON wrapper is dropped here, so callers get null for any non-zero error_code or for
		// empty content.
		return content(keep(executor, executor.post(url, entity)));
	}

	public String doPostList(ArrayList<NameValuePair> params, String url) {
		HttpExecutor executor = open();
		return keep(executor, executor.postForm(url, params != null ? params : new ArrayList<NameValuePair>()));
	}

	/**
	 * @return 应答原文(通行证地址已解密), 失败时为null
	 */
	public String doGetRaw(String url) {
		return content(get(url));
	}

	private HttpExecutor open() {
		HttpExecutor executor = HttpExecutor.getInstance(mContext);
		// Loaded before every request so each one carries the session's current cookies.
		executor.setCookies(CookieStore.loadCookies());
		return executor;
	}

	/** 应答带来的Q/T cookie存入会话 */
	private static String keep(HttpExecutor executor, String result) {
		String[] cookies = executor.getCookies();
		if (cookies != null) {
			ArrayList<String> login = new ArrayList<String>();
			for (String cookie : cookies) {
				// Only Q and T cookies go to the session; others are left out, and nothing is
				// saved when neither is present.
				if (cookie != null && (cookie.trim().startsWith("Q=") || cookie.trim().startsWith("T="))) {
					login.add(cookie);
				}
			}
			if (!login.isEmpty()) {
				CookieStore.saveCookies(login.toArray(new String[login.size()]));
			}
		}
		return result;
	}

	private static int errorCode(String result) {
		JSONObject json = JsonUtils.parseJsonObject(result);
		// A result that is not a JSON object, or that lacks error_code, reads as 1.
		return json != null ? json.optInt("error_code", 1) : 1;
	}

	private static String content(String result) {
		JSONObject json = JsonUtils.parseJsonObject(result);
		if (json == null || json.optInt("error_code", 1) != 0) {
			return null;
		}
		String content = json.optString("content", null);
		return TextUtils.isEmpty(content) ? null : content;
	}
}
