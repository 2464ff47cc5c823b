/*
 * Stand-in for the passport ("QUC") server https://passport.example/api.php that
 * com.qihoo.gamecenter.sdk.common.account.QucIntfUtil addresses: method and parameters come in parad.
 */
package backend;

import java.io.IOException;
import java.util.Map;

import org.json.JSONObject;

/** Passport methods, chosen by the "method" parameter. The user is the one whose Q/T cookies come along. */
final class PassportApi {

	static void register() {
		BackendServer.route("passport.example", "/api.php", PassportApi::handle);
	}

	static void handle(Call call) throws IOException {
		Map<String, String> request;
		try {
			request = call.passport();
		} catch (IllegalArgumentException e) {
			call.json(400, Call.errno(1, e.getMessage()));
			return;
		}
		String method = value(request, "method");
		if (!request.containsKey("_signed")) {
			call.passportJson(400, Call.errno(1, "parad is required for " + method), request);
			return;
		}
		Accounts.User user = Accounts.byCookies(call.cookie("Q"), call.cookie("T"));
		switch (method) {
		case "CommonAccount.getUserInfo":
			getUserInfo(call, request, user);
			break;
		case "CommonAccount.getSecurityInfo":
			getSecurityInfo(call, request, user);
			break;
		case "CommonAccount.setCookie":
			setCookie(call, request, Accounts.byCookies(value(request, "q"), value(request, "t")));
			break;
		default:
			call.passportJson(404, Call.errno(1, "unknown method " + method), request);
		}
	}

	/** The user's profile and a fresh browser login ticket "rd". */
	private static void getUserInfo(Call call, Map<String, String> request, Accounts.User user) throws IOException {
		if (user == null) {
			notLoggedIn(call, request);
			return;
		}
		JSONObject data = Call.object("qid", user.qid, "username", user.username, "nickname", user.nickname,
				"loginemail", user.email, "rd", Accounts.ticket(user.qid));
		call.passportJson(200, Call.object("errno", 0, "errmsg", "", "data", data), request);
	}

	/** The security settings of the logged-in user (parameter qid, when given, must be that user). */
	private static void getSecurityInfo(Call call, Map<String, String> request, Accounts.User user) throws IOException {
		if (user == null) {
			notLoggedIn(call, request);
			return;
		}
		String qid = value(request, "qid");
		if (!qid.isEmpty() && !qid.equals(user.qid)) {
			call.passportJson(200, Call.errno(1, "qid与登录用户不一致"), request);
			return;
		}
		String mobile = user.mobile.length() > 7
				? user.mobile.substring(0, 3) + "****" + user.mobile.substring(user.mobile.length() - 4) : user.mobile;
		JSONObject data = Call.object("qid", user.qid, "secmobile", Call.object("number", mobile));
		call.passportJson(200, Call.object("errno", 0, "errmsg", "", "data", data), request);
	}

	/** Sets the session cookies given in parad (q, t) on the caller, when they are a live session. */
	private static void setCookie(Call call, Map<String, String> request, Accounts.User user) throws IOException {
		if (user == null) {
			notLoggedIn(call, request);
			return;
		}
		call.setCookie("Q", value(request, "q"));
		call.setCookie("T", value(request, "t"));
		call.passportJson(200, Call.errno(0, ""), request);
	}

	private static void notLoggedIn(Call call, Map<String, String> request) throws IOException {
		call.passportJson(200, Call.errno(4010207, "登录已失效,请重新登录"), request);
	}

	private static String value(Map<String, String> map, String name) {
		String value = map.get(name);
		return value == null ? "" : value;
	}
}
