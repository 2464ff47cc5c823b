/*
 * Stand-in back-end servers: the test-only way to set their state. Reached only by a test's own explicit
 * POST to http://127.0.0.1/_stub/... (no URL of the SDK names 127.0.0.1 or localhost).
 */
package backend;

import java.io.IOException;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;

/** Admin paths: POST form parameters, JSON answers. */
final class Admin {

	static void register() {
		for (String host : new String[] { "127.0.0.1", "localhost" }) {
			BackendServer.route(host, "/_stub/session", Admin::session);
			BackendServer.route(host, "/_stub/realname", Admin::realName);
			BackendServer.route(host, "/_stub/account", Admin::account);
			BackendServer.route(host, "/_stub/uplink", Admin::uplink);
			BackendServer.route(host, "/_stub/sms", Admin::sms);
		}
	}

	/**
	 * qid (required), username, nickname, mobile, email: makes or updates the user and starts a login session.
	 * Answers {"qid","Q","T","access_token"}.
	 */
	static void session(Call call) throws IOException {
		if (!checkPost(call))
			return;
		String qid = call.param("qid");
		if (qid.isEmpty()) {
			call.json(400, Call.error("4000001", "qid is required"));
			return;
		}
		Accounts.update(qid, call.param("username"), call.param("nickname"), call.param("mobile"), call.param("email"));
		Accounts.Login login = Accounts.login(qid);
		call.json(200, Call.object("qid", qid, "Q", login.q, "T", login.t, "access_token", login.accessToken));
	}

	/** qid, birth (yyyy-MM-dd): records a real-name registration. Answers {"qid","birth","status"}. */
	static void realName(Call call) throws IOException {
		if (!checkPost(call))
			return;
		String qid = call.param("qid");
		LocalDate birth;
		try {
			birth = LocalDate.parse(call.param("birth"));
		} catch (DateTimeParseException e) {
			call.json(400, Call.error("4000001", "birth must be yyyy-MM-dd"));
			return;
		}
		if (qid.isEmpty()) {
			call.json(400, Call.error("4000001", "qid is required"));
			return;
		}
		Accounts.setBirthDate(qid, birth);
		call.json(200, Call.object("qid", qid, "birth", birth.toString(), "status", Accounts.realNameStatus(qid)));
	}

	/**
	 * username, password (plain; the server keeps its MD5 hex), mobile, nickname, email: makes an account with
	 * a new qid. Answers {"qid","username"}.
	 */
	static void account(Call call) throws IOException {
		if (!checkPost(call))
			return;
		String username = call.param("username");
		String mobile = call.param("mobile");
		if (username.isEmpty() || call.param("password").isEmpty()) {
			call.json(400, Call.error("4000001", "username and password are required"));
			return;
		}
		if (!mobile.isEmpty() && !Phones.isMobile(mobile)) {
			call.json(400, Call.error("4000001", "mobile must be 11 digits starting with 1"));
			return;
		}
		Accounts.User user = Accounts.create(username, Accounts.md5(call.param("password")), mobile,
				call.param("email"), call.param("nickname"));
		if (user == null) {
			call.json(400, Call.error("4000001", "username, mobile or email is another account's"));
			return;
		}
		call.json(200, Call.object("qid", user.qid, "username", user.username));
	}

	/** from, to, text: an SMS the device sent (to the passport's numbers). Answers {"from","to","text"}. */
	static void uplink(Call call) throws IOException {
		if (!checkPost(call))
			return;
		if (call.param("from").isEmpty() || call.param("to").isEmpty()) {
			call.json(400, Call.error("4000001", "from and to are required"));
			return;
		}
		Phones.uplink(call.param("from"), call.param("to"), call.param("text"));
		call.json(200, Call.object("from", call.param("from"), "to", call.param("to"), "text", call.param("text")));
	}

	/** mobile: answers and removes the SMS the server sent to the number, [{"from","text"}...]. */
	static void sms(Call call) throws IOException {
		if (!checkPost(call))
			return;
		call.send(200, "application/json; charset=utf-8", Phones.take(call.param("mobile")).toString());
	}

	static boolean checkPost(Call call) throws IOException {
		if ("POST".equals(call.exchange.getRequestMethod()))
			return true;
		call.json(405, Call.error("405", "POST only"));
		return false;
	}
}
