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

	private static boolean checkPost(Call call) throws IOException {
		if ("POST".equals(call.exchange.getRequestMethod()))
			return true;
		call.json(405, Call.error("405", "POST only"));
		return false;
	}
}
