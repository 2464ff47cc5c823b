/*
 * In-memory store behind the AccountState, CookieStore and UserSession facades: a name-to-value
 * cookie map plus login fields and flags, all static. Every accessor is synchronized on the class,
 * so putCookies called from setCookieString re-enters the same lock. Login state comes only from
 * the map holding non-empty Q and T values.
 */
package com.qihoo.gamecenter.sdk.common.account;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 当前登录会话(进程内唯一), AccountState / CookieStore / UserSession 三个门面读写同一份数据.
 * 登录凭证是通行证下发的 Q/T 两个cookie, 只保存在内存中.
 */
final class Session {

	/**
	 * LinkedHashMap keeps first-insertion order for getCookies; overwriting an existing name keeps
	 * its original position.
	 */
	private static final Map<String, String> cookies = new LinkedHashMap<String, String>();
	private static String qid;
	private static String qihooUserId;
	private static String account;
	private static String token;
	private static String channel;
	private static String userName;
	private static String nickname;
	private static int logLevel;
	private static boolean debugEnabled;
	private static boolean testMode;

	private Session() {
	}

	/**
	 * 保存cookie, 每项形如 "Q=..." 或 Set-Cookie 的 "Q=...; path=/; domain=...", 同名覆盖
	 *
	 * @return 是否保存了至少一个cookie
	 */
	static synchronized boolean putCookies(String[] values) {
		boolean saved = false;
		if (values != null) {
			for (String value : values) {
				if (TextUtils.isEmpty(value)) {
					continue;
				}
				String pair = value;
				// Everything after the first ';' is a Set-Cookie attribute and is dropped; e.g. "
				// Q=abc; path=/" saves Q with value "abc" after trimming.
				int end = pair.indexOf(';');
				if (end >= 0) {
					pair = pair.substring(0, end);
				}
				int eq = pair.indexOf('=');
				// eq <= 0 skips entries with no '=' or nothing before it, such as "=x"; a name of
				// only spaces, such as "  =x", is caught by the length check below.
				if (eq <= 0) {
					continue;
				}
				String name = pair.substring(0, eq).trim();
				String val = pair.substring(eq + 1).trim();
				if (name.length() == 0) {
					continue;
				}
				cookies.put(name, val);
				saved = true;
			}
		}
		return saved;
	}

	static synchronized String[] getCookies() {
		List<String> list = new ArrayList<String>();
		for (Map.Entry<String, String> entry : cookies.entrySet()) {
			list.add(entry.getKey() + "=" + entry.getValue());
		}
		return list.toArray(new String[list.size()]);
	}

	static synchronized String getCookie(String name) {
		String value = cookies.get(name);
		// Empty values are reported as null, so a stored "T=" counts as absent for isLoggedIn.
		return TextUtils.isEmpty(value) ? null : value;
	}

	/** 会话cookie串 "Q=...; T=...", 空串或null清除会话cookie */
	static synchronized void setCookieString(String cookieString) {
		cookies.clear();
		if (!TextUtils.isEmpty(cookieString)) {
			// Splitting "Q=a; T=b" gives "Q=a" and " T=b"; putCookies trims the leading space from
			// the second name.
			putCookies(cookieString.split(";"));
		}
	}

	static synchronized boolean isLoggedIn() {
		return getCookie("Q") != null && getCookie("T") != null;
	}

	/** 清除登录数据(cookie, qid, 用户信息); 日志级别, 调试和测试开关不变 */
	static synchronized void clear() {
		cookies.clear();
		qid = null;
		qihooUserId = null;
		account = null;
		token = null;
		channel = null;
		userName = null;
		nickname = null;
	}

	static synchronized String getQid() {
		return qid;
	}

	static synchronized void setQid(String value) {
		qid = value;
	}

	static synchronized String getQihooUserId() {
		return qihooUserId;
	}

	static synchronized void setQihooUserId(String value) {
		qihooUserId = value;
	}

	static synchronized void setAccount(String value) {
		account = value;
	}

	static synchronized void setToken(String value) {
		token = value;
	}

	static synchronized void setChannel(String value) {
		channel = value;
	}

	static synchronized void setUserName(String value) {
		userName = value;
	}

	static synchronized void setNickname(String value) {
		nickname = value;
	}

	static synchronized void setLogLevel(int value) {
		logLevel = value;
	}

	static synchronized void setDebugEnabled(boolean value) {
		debugEnabled = value;
	}

	static synchronized void setTestMode(boolean value) {
		testMode = value;
	}
}
