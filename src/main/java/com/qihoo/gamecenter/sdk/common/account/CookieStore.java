package com.qihoo.gamecenter.sdk.common.account;

/**
 * 通行证cookie(Q/T)存取, 与 AccountState / UserSession 共用同一个会话
 */
public class CookieStore {

	public static void setQid(String qid) {
		Session.setQid(qid);
	}

	/**
	 * 保存cookie, 每项为 "name=value"(可带 Set-Cookie 属性), 同名覆盖
	 *
	 * @return 是否保存了至少一个cookie
	 */
	public static boolean saveCookies(String[] cookies) {
		return Session.putCookies(cookies);
	}

	/**
	 * @return 会话的全部cookie, 每项 "name=value"; 没有时为空数组
	 */
	public static String[] loadCookies() {
		return Session.getCookies();
	}

	/**
	 * @return 登录票据(T cookie的值), 未登录时为null
	 */
	public static String getLoginToken() {
		return Session.isLoggedIn() ? Session.getCookie("T") : null;
	}

	/**
	 * @return 登录用户的qid
	 */
	public static String getUserId() {
		return Session.getQid();
	}
}
