/*
 * Mutable holder for one login request's inputs, filled through setters and read by the dispatcher
 * and tasks. The constructor sets the defaults: no auto login, UI shown, method 0. The password
 * field also carries a mode marker: the values "none" and "auto" are hidden from getPassword, and
 * isNoneMode tests for "none". The static defaultType is shared by every instance, starts as "2"
 * from the static block and can be replaced through its setter.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login;

import android.text.TextUtils;

public class LoginParams {

	/**
	 * Class-wide value, so changing it affects all LoginParams users, not one request.
	 */
	private static String defaultType;

	private String account;
	private boolean autoLogin;
	private String extra;
	private String cookie;
	private String password;
	private int loginMethod;
	private String payload;
	private boolean showUi;
	private String sessionId;
	private String token;

	public static String getDefaultType() {
		return defaultType;
	}

	public static void setDefaultType(String type) {
		defaultType = type;
	}

	public LoginParams()
	{
		autoLogin = false;
		showUi = true;
		loginMethod = 0;
	}

	public void setLoginMethod(int method) {
		loginMethod = method;
	}

	public void setAutoLogin(boolean autoLogin) {
		this.autoLogin = autoLogin;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}
	
	public void setShowUi(boolean showUi) {
		this.showUi = showUi;
	}

	/**
	 * Maps the marker values to an empty string and passes everything else through. "auto" gives
	 * "", "secret" gives "secret", and null stays null.
	 */
	public String getPassword() {
		String mode;
		if(!TextUtils.isEmpty(password)) {
			if (password.equals("none") || password.equals("auto"))
				mode = "";
			else
				mode = password;
		}
		else
			mode = password;

		return mode;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	/**
	 * Only "none" counts here, so "auto" returns false even though getPassword also blanks it.
	 */
	public boolean isNoneMode() {
		return !TextUtils.isEmpty(password) && password.equals("none");
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public boolean isAutoLogin() {
		return autoLogin;
	}

	public String getExtra() {
		return extra;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setPayload(String payload) {
		this.payload = payload;
	}

	public String getToken() {
		return token;
	}

	public void setCookie(String cookie) {
		this.cookie = cookie;
	}

	public String getCookie() {
		return cookie;
	}

	public int getLoginMethod() {
		return loginMethod;
	}

	static {
		LoginParams.defaultType = "2";
	}

}
