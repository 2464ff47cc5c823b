package com.qihoo.gamecenter.sdk.login.plugin.login;

import android.text.TextUtils;

public class LoginParams {

	private static String defaultType;

	private String account;
	private boolean autoLogin;
	private String extra;
	private String gameId;
	private String loginMode;
	private int loginMethod;
	private String payload;
	private boolean showUi;
	private String sessionId;
	private String appId;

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

	public String getLoginMode() {
		String mode;
		if(!TextUtils.isEmpty(loginMode)) {
			if (loginMode.equals("none") || loginMode.equals("auto"))
				mode = "";
			else
				mode = loginMode;
		}
		else
			mode = loginMode;

		return mode;
	}

	public void setLoginMode(String loginMode) {
		this.loginMode = loginMode;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public boolean isNoneMode() {
		return !TextUtils.isEmpty(loginMode) && loginMode.equals("none");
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

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setPayload(String payload) {
		this.payload = payload;
	}

	public String getAppId() {
		return appId;
	}

	public void setGameId(String gameId) {
		this.gameId = gameId;
	}

	public String getGameId() {
		return gameId;
	}

	public int getLoginMethod() {
		return loginMethod;
	}

	static {
		LoginParams.defaultType = "2";
	}

}
