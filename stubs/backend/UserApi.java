/*
 * Stand-in for the game-center open API https://api.example/user/... (anti-addiction query of
 * support/dispatch/AntiAddictionQueryHandler).
 */
package backend;

import java.io.IOException;

import org.json.JSONArray;

/** User endpoints of api.example. */
final class UserApi {

	static void register() {
		BackendServer.route("api.example", "/user/check_authentication.json", UserApi::checkAuthentication);
	}

	/**
	 * qids=qid[,qid...]&access_token=... (one the server issued, still live): the real-name status of each qid,
	 * {"ret":[{"qid":..,"status":0|1|2}]} (0 no record, 1 minor, 2 adult).
	 */
	static void checkAuthentication(Call call) throws IOException {
		String token = call.param("access_token");
		if (token.isEmpty()) {
			call.json(400, Call.error("4000001", "access_token不能为空"));
			return;
		}
		if (Accounts.byAccessToken(token) == null) {
			call.json(401, Call.error("4010201", "access_token无效"));
			return;
		}
		JSONArray ret = new JSONArray();
		for (String qid : call.param("qids").split(",")) {
			if (!qid.trim().isEmpty())
				ret.put(Call.object("qid", qid.trim(), "status", Accounts.realNameStatus(qid.trim())));
		}
		if (ret.length() == 0) {
			call.json(400, Call.error("4000001", "qids不能为空"));
			return;
		}
		call.json(200, Call.object("ret", ret));
	}
}
