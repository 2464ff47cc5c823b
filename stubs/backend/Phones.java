/*
 * Stand-in for the phone network between the device and the passport server: the SMS the server sends
 * (verification codes, initial passwords) waiting in an outbox per phone number, and the uplink SMS a
 * device sends to the server's numbers (one-key register, bind phone), in memory.
 */
package backend;

import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.json.JSONArray;
import org.json.JSONObject;

/** SMS both ways. Endpoints and the admin paths change it; nothing is preset. */
final class Phones {

	/** The passport server's SMS number: sends the codes, receives the one-key register SMS. */
	static final String PASSPORT_NUMBER = "10690133603";
	/** Receives the bind-phone SMS (UpLineSmsBinder). */
	static final String BIND_NUMBER = "5550100";
	/** Codes one phone number can get a day. */
	static final int CODES_A_DAY = 10;

	private static final SecureRandom RANDOM = new SecureRandom();
	private static final Map<String, List<JSONObject>> outbox = new HashMap<String, List<JSONObject>>();
	private static final Map<String, String> codes = new HashMap<String, String>();
	private static final Map<String, Integer> codesToday = new HashMap<String, Integer>();
	private static final Map<String, String> uplinks = new HashMap<String, String>();
	private static final Map<String, JSONObject> outcomes = new HashMap<String, JSONObject>();

	private Phones() {
	}

	static boolean isMobile(String text) {
		return text.matches("1\\d{10}");
	}

	/** Puts an SMS from the passport number into the phone's outbox. */
	static synchronized void send(String mobile, String text) {
		List<JSONObject> box = outbox.get(mobile);
		if (box == null)
			outbox.put(mobile, box = new ArrayList<JSONObject>());
		box.add(Call.object("from", PASSPORT_NUMBER, "text", text));
	}

	/** @return the SMS sent to the phone since the last call, which leave the outbox */
	static synchronized JSONArray take(String mobile) {
		List<JSONObject> box = outbox.remove(mobile);
		return box == null ? new JSONArray() : new JSONArray(box);
	}

	/**
	 * Makes a 6-digit code for the phone and the purpose, replacing the one before, and sends it.
	 *
	 * @param condition 1 register, 2 find password
	 * @return the code, or null when the phone has had its codes for today
	 */
	static synchronized String sendCode(String mobile, int condition) {
		String day = LocalDate.now() + mobile;
		int sent = codesToday.getOrDefault(day, 0);
		if (sent >= CODES_A_DAY)
			return null;
		codesToday.put(day, sent + 1);
		String code = String.format("%06d", RANDOM.nextInt(1000000));
		codes.put(condition + ":" + mobile, code);
		send(mobile, "【360】360安全中心：" + code + "，您正在" + (condition == 1 ? "注册360帐号" : "找回360帐号密码")
				+ "，请勿将验证码告诉他人。");
		return code;
	}

	/** @return whether the code is the phone's for the purpose; a right code is used up */
	static synchronized boolean useCode(String mobile, int condition, String code) {
		String key = condition + ":" + mobile;
		if (code.isEmpty() || !code.equals(codes.get(key)))
			return false;
		codes.remove(key);
		return true;
	}

	/** Records an SMS the device sent: "op##randCode##fromTag[##...]" ("BDSJ" bind, else register). */
	static synchronized void uplink(String from, String to, String text) {
		String[] parts = text.split("##");
		if (parts.length >= 3)
			uplinks.put(to + "/" + ("BDSJ".equals(parts[0]) ? "BDSJ" : "REG") + "/" + parts[1], from);
	}

	/**
	 * @param op "BDSJ" or "REG"
	 * @return the phone number that sent the op's SMS with the random code to the number, or null
	 */
	static synchronized String uplinkFrom(String to, String op, String randCode) {
		return uplinks.get(to + "/" + op + "/" + randCode);
	}

	/** @return the outcome kept under the key, made once (repeated polls of one SMS get the same answer) */
	static JSONObject outcome(String key, Supplier<JSONObject> make) {
		synchronized (outcomes) {
			JSONObject outcome = outcomes.get(key);
			if (outcome == null)
				outcomes.put(key, outcome = make.get());
			return outcome;
		}
	}
}
