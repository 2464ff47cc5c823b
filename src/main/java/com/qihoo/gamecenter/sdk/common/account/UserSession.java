package com.qihoo.gamecenter.sdk.common.account;

import java.util.HashMap;

/**
 * 登录用户信息(支付/社区/客服模块读取), 与 AccountState / CookieStore 共用同一个会话
 */
public class UserSession {

	public static boolean isLoggedIn() {
		return Session.isLoggedIn();
	}

	/**
	 * @return 游戏支付时传入并记下的 qihoo_user_id
	 */
	public static String getQihooUserId() {
		return Session.getQihooUserId();
	}

	public static void setQihooUserId(String qihooUserId) {
		Session.setQihooUserId(qihooUserId);
	}

	/**
	 * @return 登录用户的qid
	 */
	public static String getUserId() {
		return Session.getQid();
	}

	public static String getQid() {
		return Session.getQid();
	}

	/**
	 * @return 登录票据(T cookie的值), 未登录时为null
	 */
	public static String getLoginToken() {
		return CookieStore.getLoginToken();
	}

	/**
	 * 种cookie的通行证地址: GET后服务器以 Set-Cookie 下发会话的Q/T, 同一个HttpExecutor之后的请求带上它们.
	 * Q/T放在加密的parad里.
	 *
	 * @return 地址, 未登录时为null
	 */
	public static String getCookieUrl() {
		if (!Session.isLoggedIn()) {
			return null;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("method", "CommonAccount.setCookie");
		params.put("q", Session.getCookie("Q"));
		params.put("t", Session.getCookie("T"));
		return QucIntfUtil.buildSignedUrl(params, (String) null);
	}
}
