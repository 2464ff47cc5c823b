/*
 * Sends a signed request that changes the user name. runRequest puts the userName field and a
 * method name into the parameters and signs them with the device's client type. It then attaches
 * the stored login cookies to the HttpExecutor and returns the GET response. setUserName has to be
 * called before the task runs, or the username parameter is null.
 */
package com.qihoo.gamecenter.sdk.login.plugin.task;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.http.HttpExecutor;
import com.qihoo.gamecenter.sdk.common.account.QucIntfUtil;
import com.qihoo.gamecenter.sdk.common.util.DeviceInfoUtil;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginCookieUtils;

import java.util.HashMap;
import java.util.Map;

public class ModifyUserNameTask extends BaseTask {

	private String userName;
	private HttpExecutor httpExecutor;

	public ModifyUserNameTask(Context context, Intent intent) {
		super(context, intent);
		httpExecutor = HttpExecutor.getInstance(context);
	}

	public HttpExecutor getHttpExecutor() {
		return httpExecutor;
	}

	@Override
	protected String runRequest(String... args) {
		String serverUrl;
		Map<String, String> params = new HashMap<String, String>();
		params.put("username", userName);
		params.put("method", "UserIntf.modifyUserName");
		serverUrl = QucIntfUtil.buildSignedUrl(params, DeviceInfoUtil.getClientType(context));
		// The cookies are loaded just before the request so that it carries the current login
		// session.
		httpExecutor.setCookies(LoginCookieUtils.loadCookies());
		return httpExecutor.get(serverUrl);
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
