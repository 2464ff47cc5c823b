/*
 * Stand-in for the passport and open-platform servers' account records: users and their passwords, login
 * sessions (the Q/T cookies and the access token issued with them), mobile login tokens, browser login tickets
 * and real-name records, in memory.
 */
package backend;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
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
		/** MD5 hex (lower case) of the password; "" = none set, no password login */
		String password = "";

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
		final long start = System.currentTimeMillis();

		Login(String qid) {
			this.qid = qid;
		}
	}

	/** Lifetime of an access token, seconds. */
	static final int TOKEN_LIFE = 36000;

	private static final SecureRandom RANDOM = new SecureRandom();
	private static final Map<String, User> users = new HashMap<String, User>();
	private static final Map<String, Login> loginsByQ = new HashMap<String, Login>();
	private static final Map<String, Login> loginsByToken = new HashMap<String, Login>();
	private static final Map<String, String> mobileTokens = new HashMap<String, String>();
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

	/**
	 * Makes a user with a new qid; an empty username becomes "360U" + qid.
	 *
	 * @param password MD5 hex of the password
	 * @return the user, or null when the username, mobile or email is another user's
	 */
	static synchronized User create(String username, String password, String mobile, String email, String nickname) {
		for (String account : new String[] { username, mobile, email })
			if (find(account) != null)
				return null;
		String qid;
		do {
			qid = String.valueOf(1000000000L + (RANDOM.nextLong() & Long.MAX_VALUE) % 9000000000L);
		} while (users.containsKey(qid));
		User user = update(qid, username.isEmpty() ? "360U" + qid : username, nickname, mobile, email);
		user.password = password.toLowerCase();
		return user;
	}

	/** @return the user whose username or email (any case) or mobile is the account, or null */
	static synchronized User find(String account) {
		if (account.isEmpty())
			return null;
		for (User user : users.values())
			if (account.equalsIgnoreCase(user.username) || account.equals(user.mobile)
					|| account.equalsIgnoreCase(user.email))
				return user;
		return null;
	}

	/** @return the user of the qid, or null */
	static synchronized User byQid(String qid) {
		return users.get(qid);
	}

	/** @return a user whose nickname is the text (any case), or null */
	static synchronized User byNickname(String nickname) {
		for (User user : users.values())
			if (nickname.equalsIgnoreCase(user.nickname))
				return user;
		return null;
	}

	/** @return whether the MD5 hex is the user's password */
	static synchronized boolean checkPassword(User user, String password) {
		return !user.password.isEmpty() && user.password.equalsIgnoreCase(password);
	}

	static synchronized void setPassword(User user, String password) {
		user.password = password.toLowerCase();
	}

	static synchronized void setMobile(User user, String mobile) {
		user.mobile = mobile;
	}

	/** Starts a login session of the user. */
	static synchronized Login login(String qid) {
		user(qid);
		Login login = new Login(qid);
		loginsByQ.put(login.q, login);
		loginsByToken.put(login.accessToken, login);
		return login;
	}

	/** @return the live session whose cookies these are, or null */
	static synchronized Login session(String q, String t) {
		Login login = loginsByQ.get(q);
		return login != null && login.t.equals(t) && live(login) ? login : null;
	}

	/** @return the live session that issued the access token, or null */
	static synchronized Login byAccessToken(String token) {
		Login login = loginsByToken.get(token);
		return login != null && live(login) ? login : null;
	}

	/** @return seconds the session's access token still holds */
	static long tokenLife(Login login) {
		return TOKEN_LIFE - (System.currentTimeMillis() - login.start) / 1000;
	}

	private static boolean live(Login login) {
		return tokenLife(login) > 0;
	}

	/** @return a new mobile login token for the phone number (login or password reset without password) */
	static synchronized String mobileToken(String mobile) {
		String token = random(18);
		mobileTokens.put(token, mobile);
		return token;
	}

	/** @return whether the token was issued for the phone number */
	static synchronized boolean checkMobileToken(String mobile, String token) {
		return !mobile.isEmpty() && mobile.equals(mobileTokens.get(token));
	}

	/** @return the user whose session has these cookies, or null */
	static synchronized User byCookies(String q, String t) {
		Login login = session(q, t);
		return login != null ? users.get(login.qid) : null;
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

	/** @return MD5 hex (lower case) of the text, as the client hashes passwords */
	static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** @return whether the text is an MD5 hex, the form the client sends passwords in */
	static boolean isMd5(String text) {
		return text.matches("[0-9a-fA-F]{32}");
	}

	static String random(int bytes) {
		byte[] data = new byte[bytes];
		RANDOM.nextBytes(data);
		return Base64.getUrlEncoder().withoutPadding().encodeToString(data);
	}
}
