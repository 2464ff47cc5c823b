/*
 * Runs a login request on the task's background path: when both the login id and the token are
 * non-empty, it builds a login URL that includes the device's client type and returns the raw
 * fetched response. It returns null when either value is empty or when no URL could be built.
 */
package com.qihoo.gamecenter.sdk.login.plugin.task;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.DeviceInfoUtil;
import com.qihoo.gamecenter.sdk.login.plugin.account.LoginUtils;
import com.qihoo.gamecenter.sdk.login.plugin.http.HttpServerAgentWrap;

public class AccountLoginTask extends BaseTask {

	private String loginId, loginToken, loginExtra;
	
	public AccountLoginTask(Context context, String loginId, String loginToken, String loginExtra) {
		super(context, null);
		this.loginId = loginId;
		this.loginToken = loginToken;
		this.loginExtra = loginExtra;
	}

	@Override
	protected String runRequest(String...args) {
		String res = null;
		// The extra value may be empty or null; only the id and the token decide whether a request
		// is sent at all.
		if (!TextUtils.isEmpty(loginId) && !TextUtils.isEmpty(loginToken)) {
			int clientType = DeviceInfoUtil.getClientType(context);
			String url = LoginUtils.getPasswordLoginUrl(loginId, loginToken, loginExtra,
					true, null, null, clientType);
			if (null != url) {
				res = HttpServerAgentWrap.fetchRaw(context, url, 1);
			}
		}
		return res;
	}

}
