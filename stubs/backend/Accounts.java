/*
 * Stand-in for the passport and open-platform servers' account records: users, login sessions (the Q/T
 * cookies and the access token issued with them), browser login tickets and real-name records, in memory.
 */
package backend;

import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.Period;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

/** The server's account state. Endpoints and the admin paths change it; nothing is preset. */
final class Accounts {

	static final class User {
		final String qid;
		String username = "";
		String nickname = "";
		String mobile = "";
		String email = "";

		User(String qid) {
			this.qid = qid;
		}
	}

	/** One login: the cookies Q and T and the access token given to the game. */
	static final class Login {
		final String qid;
		final String q = random(18);
		final String t = random(24);
		final String accessToken = random(24);

		Login(String qid) {
			this.qid = qid;
		}
	}

	private static final SecureRandom RANDOM = new SecureRandom();
	private static final Map<String, User> users = new HashMap<String, User>();
	private static final Map<String, Login> loginsByQ = new HashMap<String, Login>();
	private static final Map<String, String> tickets = new HashMap<String, String>();
	private static final Map<String, LocalDate> birthDates = new HashMap<String, LocalDate>();

	private Accounts() {
	}

	/** @return the user, made on first use */
	static synchronized User user(String qid) {
		User user = users.get(qid);
		if (user == null) {
			user = new User(qid);
			users.put(qid, user);
		}
		return user;
	}

	/** Makes or updates the user; empty values leave a field as it is. */
	static synchronized User update(String qid, String username, String nickname, String mobile, String email) {
		User user = user(qid);
		if (!username.isEmpty())
			user.username = username;
		if (!nickname.isEmpty())
			user.nickname = nickname;
		if (!mobile.isEmpty())
			user.mobile = mobile;
		if (!email.isEmpty())
			user.email = email;
		return user;
	}

	/** Starts a login session of the user. */
	static synchronized Login login(String qid) {
		user(qid);
		Login login = new Login(qid);
		loginsByQ.put(login.q, login);
		return login;
	}

	/** @return the user whose session has these cookies, or null */
	static synchronized User byCookies(String q, String t) {
		Login login = loginsByQ.get(q);
		return login != null && login.t.equals(t) ? users.get(login.qid) : null;
	}

	/** @return a new one-time ticket ("rd") with which a browser can sign the user in */
	static synchronized String ticket(String qid) {
		String rd = random(16);
		tickets.put(rd, qid);
		return rd;
	}

	/** Records the user's real-name registration with the birth date it gives. */
	static synchronized void setBirthDate(String qid, LocalDate birth) {
		birthDates.put(qid, birth);
	}

	/** @return 0 no real-name record, 1 registered as a minor (under 18 today), 2 registered as an adult */
	static synchronized int realNameStatus(String qid) {
		LocalDate birth = birthDates.get(qid);
		if (birth == null)
			return 0;
		return Period.between(birth, LocalDate.now()).getYears() < 18 ? 1 : 2;
	}

	static String random(int bytes) {
		byte[] data = new byte[bytes];
		RANDOM.nextBytes(data);
		return Base64.getUrlEncoder().withoutPadding().encodeToString(data);
	}
}
