/*
 * Stand-in for the 360 open platform's OAuth endpoint https://openapi.360.cn/oauth2/authorize.json that
 * login/plugin/account/LoginUtils.getAuthUrl addresses (task/CookieAuthTask): the passport session's cookies
 * Q/T come along and the answer is that session's access token.
 */
package backend;

import java.io.IOException;

/** OAuth of the open platform. */
final class OpenApi {

	static void register() {
		BackendServer.route("openapi.360.cn", "/oauth2/authorize.json", OpenApi::authorize);
	}

	/**
	 * client_id (app key), response_type=token, state, scope (default basic) and the cookies Q/T of a live
	 * session: {"access_token","expires_in","scope","state"}; else {"error_code","error"}.
	 */
	static void authorize(Call call) throws IOException {
		if (call.param("client_id").isEmpty()) {
			call.json(400, Call.error("4000001", "client_id不能为空"));
			return;
		}
		if (!"token".equals(call.param("response_type"))) {
			call.json(400, Call.error("4000001", "response_type不支持"));
			return;
		}
		Accounts.Login login = Accounts.session(call.cookie("Q"), call.cookie("T"));
		if (login == null) {
			call.json(401, Call.error("4010207", "登录已失效,请重新登录"));
			return;
		}
		String scope = call.param("scope").isEmpty() ? "basic" : call.param("scope");
		call.json(200, Call.object("access_token", login.accessToken, "expires_in",
				String.valueOf(Accounts.tokenLife(login)), "scope", scope, "state", call.param("state")));
	}
}
