/*
 * Stand-in for the billing endpoints of the SDK's account settings: the user's pay records (the
 * orders PayApi holds), the bound bank cards (those SupportApi holds) and unbinding one, the pay limit of bound-card
 * pays (query and set), the user's mo9 "play now, pay later" credit and the feedback the user sent (SupportApi's).
 * Admin paths: http://127.0.0.1/_stub/limit (a user's limit, the allowed values) and /_stub/credit (a credit account).
 */
package backend;

import java.io.IOException;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Account-setting endpoints of mgame.example, pay.gamecenter.example, api.example, game-service.example. */
final class AccountSettingApi {

	/** Credit levels of mo9; a level's credit limit is level * LIMIT_PER_LEVEL yuan. */
	private static final int MIN_LEVEL = 1, MAX_LEVEL = 5, LIMIT_PER_LEVEL = 100;
	private static final String REPAYMENT_URL = "www.mo9.com.cn";

	/** Pay limits (fen) a user may choose. */
	private static long[] validAmounts = { 10000, 20000, 50000, 100000 };
	/** Each user's chosen limit; without one, the prefetch's credit_verify_amount. */
	private static final Map<String, Long> limits = new LinkedHashMap<String, Long>();
	/** Each user's credit account: mobile, credit_level, used, acct_balance, repayment_date. */
	private static final Map<String, JSONObject> credits = new LinkedHashMap<String, JSONObject>();

	static void register() {
		BackendServer.routeJson("mgame.example", "/page/history_list_v2", AccountSettingApi::history);
		BackendServer.routeJson("pay.gamecenter.example", "/bankpay/get_bind_cards.json", AccountSettingApi::cards);
		BackendServer.routeJson("api.example", "/bankpay/unbind_card.json", AccountSettingApi::unbind);
		BackendServer.routeJson("api.example", "/bankpay/query_limit.json", AccountSettingApi::queryLimit);
		BackendServer.routeJson("api.example", "/bankpay/set_limit.json", AccountSettingApi::setLimit);
		BackendServer.routeJson("mgame.example", "/credit/acc_query.json", AccountSettingApi::credit);
		BackendServer.routeJson("game-service.example", "/feedback/my_list.json", AccountSettingApi::feedbacks);
		for (String host : new String[] { "127.0.0.1", "localhost" }) {
			BackendServer.routeJson(host, "/_stub/limit", AccountSettingApi::adminLimit);
			BackendServer.routeJson(host, "/_stub/credit", AccountSettingApi::adminCredit);
		}
	}

	/**
	 * @return the k/d parameters (plus "_key") when their access_token was issued to their user_id; else null, the
	 *         caller answered already (4010201 when the token is not the user's)
	 */
	private static Map<String, String> sealedUser(Call call) throws IOException {
		Map<String, String> request;
		try {
			request = call.sealed();
		} catch (IllegalArgumentException e) {
			call.json(400, Call.error("4000001", e.getMessage()));
			return null;
		}
		Accounts.Login login = Accounts.byAccessToken(request.getOrDefault("access_token", ""));
		if (request.getOrDefault("sign", "").isEmpty() || login == null || !login.qid.equals(request.get("user_id"))) {
			call.sealedJson(200, Call.error("4010201", "access_token无效"), request.get("_key"));
			return null;
		}
		return request;
	}

	private static JSONObject failure(String message) {
		return Call.object("error_code", 4000001, "error_msg", message);
	}

	/**
	 * POST k/d (page from 1, page_size, app_key, user_id, access_token, type: success / fail / none for all, t,
	 * sign): the user's orders, newest first, one page: {"error_code":0,"total","page","records":[{order_id,
	 * product_name, amount (fen), bank_code, bank_name, status (1 paid, 0 not)}]}.
	 */
	static synchronized void history(Call call) throws IOException, JSONException {
		Map<String, String> request = sealedUser(call);
		if (request == null)
			return;
		String key = request.get("_key");
		String type = request.getOrDefault("type", "");
		int page, size;
		try {
			page = Integer.parseInt(request.getOrDefault("page", ""));
			size = Integer.parseInt(request.getOrDefault("page_size", ""));
		} catch (NumberFormatException e) {
			page = size = 0;
		}
		if (page < 1 || size < 1 || !type.matches("|success|fail")) {
			call.sealedJson(200, failure("page, page_size or type不正确"), key);
			return;
		}
		List<JSONObject> orders = PayApi.ordersOf(request.get("user_id"));
		Collections.reverse(orders);
		List<JSONObject> chosen = new ArrayList<JSONObject>();
		for (JSONObject order : orders)
			if (type.isEmpty() || order.getBoolean("paid") == type.equals("success"))
				chosen.add(order);
		JSONArray records = new JSONArray();
		for (int i = (page - 1) * size; i < Math.min(chosen.size(), page * size); i++) {
			JSONObject order = chosen.get(i);
			String name = PayApi.channelName(order.getString("bank_code"));
			records.put(Call.object("order_id", order.getString("order_id"), "product_name",
					order.getString("product_name"), "amount", Long.parseLong(order.getString("amount")), "bank_code",
					order.getString("bank_code"), "bank_name", name.isEmpty() ? order.getString("bank_code") : name,
					"status", order.getBoolean("paid") ? 1 : 0));
		}
		call.sealedJson(200, Call.object("error_code", 0, "total", chosen.size(), "page", page, "records", records), key);
	}

	/**
	 * POST k/d (user_id, app_key, t, access_token, page, quick_info, risk_control, sign): the user's bound cards,
	 * {"error_code":0,"cards":[{bindid, cardlastno, bank, banktype, cardtype, active, sub_bank_code}]}; a card
	 * without its own sub_bank_code has its bank type as one.
	 */
	static synchronized void cards(Call call) throws IOException, JSONException {
		Map<String, String> request = sealedUser(call);
		if (request == null)
			return;
		JSONArray cards = SupportApi.cardsOf(request.get("user_id"));
		for (int i = 0; i < cards.length(); i++) {
			JSONObject card = cards.getJSONObject(i);
			card.put("sub_bank_code", card.optString("sub_bank_code", card.optString("banktype")));
		}
		call.sealedJson(200, Call.object("error_code", 0, "error_msg", "", "cards", cards), request.get("_key"));
	}

	/**
	 * POST k/d (user_id, app_key, access_token, quick_info = RSA {did, bind_id, sub_bank_code}, sign): unbinds the
	 * user's card, {"error_code":0,"bind_id"}; a card the user does not have: 4000001.
	 */
	static synchronized void unbind(Call call) throws IOException, JSONException {
		Map<String, String> request = sealedUser(call);
		if (request == null)
			return;
		String key = request.get("_key");
		JSONObject quickInfo;
		try {
			quickInfo = new JSONObject(Codec.rsaDecrypt(request.getOrDefault("quick_info", "")));
		} catch (Exception e) {
			call.sealedJson(200, failure("quick_info不正确"), key);
			return;
		}
		String qid = request.get("user_id");
		String bindId = quickInfo.optString("bind_id");
		JSONArray cards = SupportApi.cardsOf(qid);
		for (int i = 0; i < cards.length(); i++) {
			JSONObject card = cards.getJSONObject(i);
			if (card.getString("bindid").equals(bindId) && card.optString("sub_bank_code", card.optString("banktype"))
					.equals(quickInfo.optString("sub_bank_code")) && SupportApi.unbindCard(qid, bindId)) {
				call.sealedJson(200, Call.object("error_code", 0, "error_msg", "", "bind_id", bindId), key);
				return;
			}
		}
		call.sealedJson(200, failure("银行卡不存在"), key);
	}

	/**
	 * POST k/d (user_id, app_key, access_token, sign): the user's pay limit, {"error_code":0,"pin_amount" (fen),
	 * "valid_amounts":[...]}.
	 */
	static synchronized void queryLimit(Call call) throws IOException, JSONException {
		Map<String, String> request = sealedUser(call);
		if (request == null)
			return;
		call.sealedJson(200, Call.object("error_code", 0, "pin_amount", limitOf(request.get("user_id")), "valid_amounts",
				validAmountsJson()), request.get("_key"));
	}

	/** POST k/d (user_id, app_key, access_token, pin_amount, sign): stores the limit if it is one of valid_amounts. */
	static synchronized void setLimit(Call call) throws IOException, JSONException {
		Map<String, String> request = sealedUser(call);
		if (request == null)
			return;
		String key = request.get("_key");
		long amount;
		try {
			amount = Long.parseLong(request.getOrDefault("pin_amount", ""));
		} catch (NumberFormatException e) {
			amount = -1;
		}
		for (long valid : validAmounts)
			if (valid == amount) {
				limits.put(request.get("user_id"), amount);
				call.sealedJson(200, Call.object("error_code", 0, "pin_amount", amount), key);
				return;
			}
		call.sealedJson(200, Call.error("4000001", "不支持该额度"), key);
	}

	/**
	 * POST k/d (app_key, user_id, access_token, mobile_num (may be empty), t, detail=priv for the detail, sign): the
	 * user's credit: mobile, credit_level, credit_limit, credit_balance, acct_balance (yuan, "0.00"),
	 * repayment_date, repayment_days (days left); with detail also repayment_url and the levels' and limits' range.
	 * No credit account: with mobile_num the default credit of that phone (PayChannelApi), else 4000001; another
	 * mobile: 4000001.
	 */
	static synchronized void credit(Call call) throws IOException, JSONException {
		Map<String, String> request = sealedUser(call);
		if (request == null)
			return;
		String key = request.get("_key");
		JSONObject account = credits.get(request.get("user_id"));
		String mobile = request.getOrDefault("mobile_num", "");
		if (account == null && !mobile.isEmpty()) {
			// no account opened through _stub/credit: the credit a phone number has by default (mo9 pay)
			PayChannelApi.creditLevel(call);
			return;
		}
		if (account == null || (!mobile.isEmpty() && !mobile.equals(account.getString("mobile")))) {
			call.sealedJson(200, failure("未开通先玩后付"), key);
			return;
		}
		int limit = account.getInt("credit_level") * LIMIT_PER_LEVEL;
		LocalDate repayment = LocalDate.parse(account.getString("repayment_date"));
		JSONObject answer = Call.object("error_code", 0, "mobile", account.getString("mobile"), "credit_level",
				account.getInt("credit_level"), "credit_limit", yuan(limit), "credit_balance",
				yuan(limit - account.getDouble("used")), "acct_balance", yuan(account.getDouble("acct_balance")),
				"repayment_date", repayment.toString(), "repayment_days",
				Math.max(0, ChronoUnit.DAYS.between(LocalDate.now(), repayment)));
		if ("priv".equals(request.get("detail"))) {
			answer.put("repayment_url", REPAYMENT_URL);
			answer.put("credit_min_limit", MIN_LEVEL * LIMIT_PER_LEVEL);
			answer.put("credit_max_limit", MAX_LEVEL * LIMIT_PER_LEVEL);
			answer.put("credit_min_level", MIN_LEVEL);
			answer.put("credit_max_level", MAX_LEVEL);
		}
		call.sealedJson(200, answer, key);
	}

	/**
	 * GET app_key, t, user_id, sign + the session's Q/T cookies: the feedback the user sent, newest first,
	 * {"error_code":0,"data":[{id, question, contact, status: 0 waiting for a reply}]}.
	 */
	static synchronized void feedbacks(Call call) throws IOException, JSONException {
		Accounts.User user = Accounts.byCookies(call.cookie("Q"), call.cookie("T"));
		if (user == null || !user.qid.equals(call.param("user_id")) || call.param("sign").isEmpty()) {
			call.json(200, Call.error("4010201", "登录已失效,请重新登录"));
			return;
		}
		JSONArray list = new JSONArray();
		List<JSONObject> sent = SupportApi.feedbacksOf(user.qid);
		for (int i = sent.size() - 1; i >= 0; i--)
			list.put(Call.object("id", sent.get(i).getString("id"), "question", sent.get(i).getString("question"),
					"contact", sent.get(i).getString("contact"), "status", 0));
		call.json(200, Call.object("error_code", 0, "data", list));
	}

	// ------------------------------------------------------------ admin paths

	/**
	 * qid: answers the user's limit {"qid","pin_amount","valid_amounts"}; with valid_amounts (comma list of fen)
	 * first sets the values users may choose.
	 */
	static synchronized void adminLimit(Call call) throws IOException, JSONException {
		if (!Admin.checkPost(call))
			return;
		if (!call.param("valid_amounts").isEmpty()) {
			try {
				String[] parts = call.param("valid_amounts").split(",");
				long[] next = new long[parts.length];
				for (int i = 0; i < parts.length; i++)
					next[i] = Long.parseLong(parts[i].trim());
				validAmounts = next;
			} catch (NumberFormatException e) {
				call.json(400, Call.error("4000001", "valid_amounts must be a comma list of numbers"));
				return;
			}
		}
		call.json(200, Call.object("qid", call.param("qid"), "pin_amount", limitOf(call.param("qid")), "valid_amounts",
				validAmountsJson()));
	}

	/**
	 * qid, mobile, credit_level (1-5), used (yuan of the credit spent, default 0), acct_balance (yuan, default 0),
	 * repayment_date (yyyy-MM-dd): the user's credit account. Answers it.
	 */
	static synchronized void adminCredit(Call call) throws IOException, JSONException {
		if (!Admin.checkPost(call))
			return;
		try {
			int level = Integer.parseInt(call.param("credit_level"));
			LocalDate date = LocalDate.parse(call.param("repayment_date"));
			if (call.param("qid").isEmpty() || !Phones.isMobile(call.param("mobile")) || level < MIN_LEVEL
					|| level > MAX_LEVEL)
				throw new IllegalArgumentException();
			JSONObject account = Call.object("mobile", call.param("mobile"), "credit_level", level, "used",
					Double.parseDouble(call.params.getOrDefault("used", "0")), "acct_balance",
					Double.parseDouble(call.params.getOrDefault("acct_balance", "0")), "repayment_date", date.toString());
			credits.put(call.param("qid"), account);
			call.json(200, account);
		} catch (IllegalArgumentException | DateTimeParseException e) {
			call.json(400, Call.error("4000001", "qid, mobile, credit_level 1-5 and repayment_date yyyy-MM-dd are required"));
		}
	}

	private static long limitOf(String qid) throws JSONException {
		Long limit = limits.get(qid);
		return limit != null ? limit : SupportApi.creditVerifyAmount();
	}

	private static JSONArray validAmountsJson() {
		JSONArray list = new JSONArray();
		for (long amount : validAmounts)
			list.put(amount);
		return list;
	}

	private static String yuan(double amount) {
		return String.format(Locale.US, "%.2f", amount);
	}
}
