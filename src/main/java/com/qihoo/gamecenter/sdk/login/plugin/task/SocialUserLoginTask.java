/*
 * Performs the call to the user login endpoint and reshapes the reply into access-token form. The
 * static fetchLoginResult, which LocalTokenLoginTask also calls, asks for a new token with device,
 * channel and login-type parameters when no local token is given. Otherwise it sends the token
 * itself. It appends any pending login or register timing stats and builds a signed URL with an
 * appid, a fresh nonce and a fresh key. It then fetches and parses the reply with that same key.
 * runRequest converts the parsed JSON and wraps it in an envelope with error_code, error_msg and
 * content.
 */
package com.qihoo.gamecenter.sdk.login.plugin.task;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.DeviceInfoUtil;
import com.qihoo.gamecenter.sdk.common.util.DigestUtil;
import com.qihoo.gamecenter.sdk.login.plugin.http.HttpServerAgentWrap;
import com.qihoo.gamecenter.sdk.login.plugin.util.LaunchParams;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginLog;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginStatUtils;
import com.qihoo.gamecenter.sdk.login.plugin.util.ResponseHolder;
import com.qihoo.gamecenter.sdk.login.plugin.util.Utils;
import com.qihoo.gamecenter.sdk.login.plugin.util.Utils.QueryParam;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SocialUserLoginTask extends BaseTask {
	
	/**
	 * When null or empty, fetchLoginResult requests a new token instead of sending one.
	 */
	private String localAccessToken = null;
	
	public SocialUserLoginTask(Context context, Intent intent, String token) {
		super(context, intent);
		this.localAccessToken = token;
	}
	
	public static ResponseHolder fetchLoginResult(Context context, Intent intent, 
			String localAccessToken) {
		ResponseHolder holder = null;

		// Only appid and nonce go into the signing list; the nonce is a new UUID on each call.
		List<QueryParam> signParams = new ArrayList<QueryParam>();
		String appId = DeviceInfoUtil.getClientId(context);
		String nonce = Utils.generateUuid();
		signParams.add(new QueryParam("appid", appId));
		signParams.add(new QueryParam("nonce", nonce));
		List<QueryParam> params = new ArrayList<QueryParam>();
		if (TextUtils.isEmpty(localAccessToken)) {
			LoginLog.infoLog("Login.SocialUserLoginTask", "fetch new access token!");
			String ver = "Qhopensdk-".concat(Utils.getAppId());
			String mid = DigestUtil.md5(LaunchParams.getAppImei(context, null));
			String channel = DeviceInfoUtil.getChannel(context);
			// The intent is read only on this branch, so a null intent is usable only when a
			// non-empty token is supplied.
			String loginType = intent.getStringExtra("login_type");
			LoginLog.infoLog("Login.SocialUserLoginTask", "ver = ", ver);
			LoginLog.infoLog("Login.SocialUserLoginTask", "mid = ", mid);
			LoginLog.infoLog("Login.SocialUserLoginTask", "channel", channel);
			LoginLog.infoLog("Login.SocialUserLoginTask", "login_type = ", loginType);
			LoginLog.infoLog("Login.SocialUserLoginTask", "client_id = ", appId);
			params.add(new QueryParam("version", ver));
			params.add(new QueryParam("mid", mid));
			params.add(new QueryParam("DChannel", channel));
			params.add(new QueryParam("oauth2_login_type", loginType));
			params.add(new QueryParam("client_id", appId));
		} else {
			LoginLog.infoLog("Login.SocialUserLoginTask", "use local access_token");
			params.add(new QueryParam("access_token", localAccessToken));
		}
		// logincost is sent only when it is positive. regcost and regtype are sent only together,
		// when the cost is positive and the type is non-empty; for example, a regcost of 500 with
		// an empty regtype sends neither.
		long logincost = LoginStatUtils.popLoginTimeCost(context);
		long regcost = LoginStatUtils.popRegisterTimeCost(context);
		String regtype = LoginStatUtils.popRegisterType(context);
		LoginLog.infoLog("Login.SocialUserLoginTask", "logincost = ", logincost);
		LoginLog.infoLog("Login.SocialUserLoginTask", "regcost = ", regcost);
		LoginLog.infoLog("Login.SocialUserLoginTask", "regtype = ", regtype);
		if (logincost > 0) {
			params.add(new QueryParam("logincost", String.valueOf(logincost)));
		}
		if (regcost > 0 && !TextUtils.isEmpty(regtype)) {
			params.add(new QueryParam("regcost", String.valueOf(regcost)));
			params.add(new QueryParam("regtype", regtype));
		}
		String sdkver = Utils.getAppId();
		params.add(new QueryParam("sdkver", sdkver));
		// A new key is generated for each request and is given both to the URL builder and to the
		// reply parser.
		String desKey = Utils.generateShortId();
		String url = Utils.buildSignedUrl("https://api.example/9/user/login?", 
				signParams, params, params, desKey);
		LoginLog.infoLog("Login.SocialUserLoginTask", "appid=", appId);
		LoginLog.infoLog("Login.SocialUserLoginTask", "nonce=", nonce);
		LoginLog.infoLog("Login.SocialUserLoginTask", "sdkver = ", sdkver);
		LoginLog.infoLog("Login.SocialUserLoginTask", "url=", url);
		String content = HttpServerAgentWrap.fetchContent(context, url);
		LoginLog.infoLog("Login.SocialUserLoginTask", "server ret =", content);
		holder = Utils.parseRelationshipResult("Login.SocialUserLoginTask", context, 
				content, desKey, url);
		return holder;
	}

	/**
	 * A null input gives null. With errno 0 it builds a new object: the reply's accessToken, or
	 * the passed token when that is empty, then expires_in (0 if absent), an empty refresh_token
	 * and scope, and the original reply under user_login_res. A missing data, accessinfo or
	 * token_info object throws and gives null. A non-zero errno returns the input unchanged.
	 */
	private JSONObject convertUserLoginResult(JSONObject json, String token) {
		if (null == json) {
			return null;
		}
		try {
			if (0 == json.optInt("errno", -1)) {
				JSONObject ret = new JSONObject();
				JSONObject data = json.getJSONObject("data");
				JSONObject accessinfo = data.getJSONObject("accessinfo");
				String access_token = accessinfo.optString("accessToken", "");
				if (TextUtils.isEmpty(access_token)) {
					access_token = token;
				}
				JSONObject token_info = accessinfo.getJSONObject("token_info");
				long expires_in = token_info.optLong("expires_in", 0);

				ret.put("access_token", access_token);
				ret.put("expires_in", expires_in);
				ret.put("refresh_token", "");
				ret.put("scope", "");
				ret.put("user_login_res", json);
				return ret;
			}
		} catch (Exception e) {
			LoginLog.debugLogWithThrowable("Login.SocialUserLoginTask", "convertUserLoginJSONResult error!", e);
			return null;
		}
		return json;
	}

	@Override
	protected String runRequest(String... args) {
		ResponseHolder holder = fetchLoginResult(context, intent, 
				localAccessToken);
		if (null != holder && null != holder.json) {
			// If the conversion returns null, JSONObject.put with a null value leaves the content
			// key out of the envelope.
			holder.json = convertUserLoginResult(holder.json, localAccessToken);
			try {
				JSONObject ret = new JSONObject();
				ret.put("error_code", 0);
				ret.put("error_msg", "ok");
				ret.put("content", holder.json);
				return ret.toString();
			} catch (Exception e) {
				LoginLog.debugLogWithThrowable("Login.SocialUserLoginTask", "doInBackground err", e);
			}
		}
		// Reached when no JSON was parsed or the envelope could not be built; the holder's content
		// is returned as it is.
		return holder.getContent();
	}

}
