/*
 * Stand-in for the passport ("QUC") server https://passport.example/api.php that
 * com.qihoo.gamecenter.sdk.common.account.QucIntfUtil addresses: method and parameters come in parad (only the
 * picture code is asked for in the clear). Sign-in and the session here; the account sub-flows (register,
 * passwords, phone) in PassportAccountApi.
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
		if ("UserIntf.getCaptcha".equals(method)) {
			Captcha.getCaptcha(call);
			return;
		}
		if (!request.containsKey("_signed")) {
			call.passportJson(400, Call.errno(1, "parad is required for " + method), request);
			return;
		}
		Accounts.User user = Accounts.byCookies(call.cookie("Q"), call.cookie("T"));
		switch (method) {
		case "UserIntf.login":
			login(call, request);
			break;
		case "CommonAccount.mobileLoginByToken":
			mobileLoginByToken(call, request);
			break;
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
			if (!PassportAccountApi.handle(call, request, method, user)
					&& !PassportProfileApi.handle(call, request, method, user))
				call.passportJson(404, Call.errno(1, "unknown method " + method), request);
		}
	}

	/**
	 * username (account name, phone or email), password (MD5 hex); sc/uc = picture code, checked when given.
	 * Starts a session: Set-Cookie Q, T.
	 */
	private static void login(Call call, Map<String, String> request) throws IOException {
		String account = value(request, "username");
		if (account.isEmpty()) {
			call.passportJson(200, Call.errno(5006, "帐号不能为空"), request);
			return;
		}
		Accounts.User user = Accounts.find(account);
		String sc = value(request, "sc");
		if (!sc.isEmpty() && !Captcha.check(sc, value(request, "uc"))) {
			call.passportJson(200, Call.errno(5011, "验证码错误"), request);
		} else if (user == null) {
			call.passportJson(200, Call.errno(5007, "帐号不存在"), request);
		} else if (!Accounts.checkPassword(user, value(request, "password"))) {
			call.passportJson(200, Call.errno(5009, "登录密码错误"), request);
		} else {
			signIn(call, request, user);
		}
	}

	/** account (phone), token (a mobile login token the server issued for that phone): as login. */
	private static void mobileLoginByToken(Call call, Map<String, String> request) throws IOException {
		String mobile = value(request, "account");
		Accounts.User user = Accounts.find(mobile);
		if (user == null || !mobile.equals(user.mobile) || !Accounts.checkMobileToken(mobile, value(request, "token")))
			call.passportJson(200, Call.errno(5012, "登录token无效"), request);
		else
			signIn(call, request, user);
	}

	/** Starts a session of the user: Set-Cookie Q and T, answers {"errno":0,"errmsg":"","user":{...}}. */
	static void signIn(Call call, Map<String, String> request, Accounts.User user) throws IOException {
		Accounts.Login login = Accounts.login(user.qid);
		call.setCookie("Q", login.q);
		call.setCookie("T", login.t);
		JSONObject answer = Call.object("errno", 0, "errmsg", "", "user", Call.object("qid", user.qid,
				"username", user.username, "nickname", user.nickname, "loginemail", user.email));
		call.passportJson(200, answer, request);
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

	static String value(Map<String, String> map, String name) {
		String value = map.get(name);
		return value == null ? "" : value;
	}
}
