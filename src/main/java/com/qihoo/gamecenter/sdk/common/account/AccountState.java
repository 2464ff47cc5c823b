/*
 * Static facade over the process-wide Session: setters write login data and flags, and getters
 * read the qid and the Q/T cookies. It shares state with the other Session facades, so clear()
 * here also wipes what they see.
 */
package com.qihoo.gamecenter.sdk.common.account;

/**
 * 登录状态(登录模块写入, 支付模块读取), 与 CookieStore / UserSession 共用同一个会话
 */
public class AccountState {

	public static void setLogLevel(int level) {
		Session.setLogLevel(level);
	}

	/**
	 * 设置会话的QT cookie串("Q=...; T=..."), null或空串清除
	 */
	public static void setSessionKey(String sessionKey) {
		// Replaces all cookies, not just Q and T, because Session.setCookieString clears the map
		// before parsing the ';'-separated pairs.
		Session.setCookieString(sessionKey);
	}

	public static void setDebugEnabled(boolean enable) {
		Session.setDebugEnabled(enable);
	}

	public static void setUserName(String userName) {
		Session.setUserName(userName);
	}

	public static void setTestMode(boolean test) {
		Session.setTestMode(test);
	}

	/**
	 * 清除登录数据
	 */
	public static void clear() {
		Session.clear();
	}

	public static void setAccount(String account) {
		Session.setAccount(account);
	}

	public static void setToken(String token) {
		Session.setToken(token);
	}

	public static void setChannel(String channel) {
		Session.setChannel(channel);
	}

	/**
	 * @return 会话中是否有Q和T两个cookie
	 */
	public static boolean isLoggedIn() {
		return Session.isLoggedIn();
	}

	public static void setNickname(String nickname) {
		Session.setNickname(nickname);
	}

	/**
	 * @return 登录用户的qid
	 */
	public static String getUserId() {
		return Session.getQid();
	}

	/**
	 * @return {"Q=...", "T=..."}, 没有的一项为空串
	 */
	public static String[] getQtCookies() {
		String q = Session.getCookie("Q");
		String t = Session.getCookie("T");
		// A missing or empty cookie gives "" rather than "Q=", because Session.getCookie maps
		// empty values to null; e.g. with only T=abc stored the result is {"", "T=abc"}.
		return new String[] { q != null ? "Q=" + q : "", t != null ? "T=" + t : "" };
	}
}
