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
	 * qids=qid[,qid...]&access_token=...: the real-name status of each qid,
	 * {"ret":[{"qid":..,"status":0|1|2}]} (0 no record, 1 minor, 2 adult).
	 */
	static void checkAuthentication(Call call) throws IOException {
		String token = call.param("access_token");
		if (token.isEmpty()) {
			call.json(400, Call.error("4000001", "access_token不能为空"));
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
