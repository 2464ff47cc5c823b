/*
 * Stand-in for the billing endpoints of the pay channels behind the SDK's pay center: the orders of the bank card
 * (a new card, checked by its number and confirmed by the SMS code sent to its phone, or a bound card), mo9 credit
 * (credit level, PIN by SMS), recharge card, Alipay and 360 coin; the Q-coin order, a wallet order (WalletApi)
 * paid only in the wallet's checkout with the pay password; the 360-coin balance and the pay-method help texts.
 * The other orders are PayApi's and stay unpaid: a right SMS code or PIN only submits them, and only a test's own
 * POST to /_stub/paid marks one paid. Test-only admin paths: /_stub/balance (qid, balance), /_stub/guide
 * (bank_code, guide).
 */
package backend;

import java.io.IOException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Pay-channel endpoints of pay.gamecenter.example, game-service.example, gamepay.example, api.example and mgame.example. */
final class PayChannelApi {

	/** Card BINs the stand-in's banks issue: prefix, bank, bank code, card type, single limit (fen). */
	private static final Object[][] BINS = { { "622202", "工商银行", "ICBC", "DEBIT_QUICKPAY", 500000L },
			{ "622588", "招商银行", "CMB", "DEBIT_QUICKPAY", 500000L },
			{ "621700", "建设银行", "CCB", "DEBIT_QUICKPAY", 500000L },
			{ "622848", "农业银行", "ABC", "DEBIT_QUICKPAY", 300000L },
			{ "625802", "招商银行", "CMB", "CREDIT_QUICKPAY", 200000L } };
	/** What the bank asks of a new card, by card type. */
	private static final String[] DEBIT_FIELDS = { "card_no", "accname", "idno", "card_phone" };
	private static final String[] CREDIT_FIELDS = { "card_no", "accname", "idno", "card_phone", "card_expire", "cvv2" };
	/** Recharge cards: bank code, name, face values (fen). */
	private static final Object[][] RECHARGE_CARDS = {
			{ "MOBILE_CARD", "手机充值卡", new long[] { 1000, 2000, 3000, 5000, 10000, 30000, 50000 } },
			{ "JCARD", "骏网卡", new long[] { 500, 1000, 2000, 5000, 10000, 20000, 50000, 100000 } } };
	/** Seconds before a new SMS code may be sent for the same order. */
	private static final int SMS_INTERVAL = 60;
	/** Wrong codes an order takes before its code is void. */
	private static final int CODE_TRIES = 5;
	/** mo9 credit of a phone number (fen); what its paid credit orders took is used up. */
	private static final long CREDIT_LIMIT = 50000;
	private static final int REPAYMENT_DAYS = 7;

	private static final SecureRandom RANDOM = new SecureRandom();

	/** An order confirmed by an SMS code (bank card) or PIN (mo9): where the code went, the code, the tries. */
	private static final class Verify {
		final String qid;
		final String phone;
		final String tradeCode;
		/** the card to bind once confirmed, or null */
		final JSONObject bindCard;
		String code;
		long sentAt;
		int wrong;
		boolean confirmed;

		Verify(String qid, String phone, String tradeCode, JSONObject bindCard) {
			this.qid = qid;
			this.phone = phone;
			this.tradeCode = tradeCode;
			this.bindCard = bindCard;
		}
	}

	/** By order id. */
	private static final Map<String, Verify> verifies = new HashMap<String, Verify>();
	/** Recharge cards used, "bank_code:number". */
	private static final Set<String> usedCards = new HashSet<String>();
	/** 360-coin balances (fen) by qid. */
	private static final Map<String, Long> balances = new HashMap<String, Long>();
	/** Help texts by bank code. */
	private static final Map<String, String> guides = new HashMap<String, String>();

	/** Routes the endpoint; it runs under PayApi's lock, as the orders do. */
	private static void route(String host, String path, BackendServer.JsonEndpoint handler) {
		BackendServer.routeJson(host, path, call -> {
			synchronized (PayApi.class) {
				handler.handle(call);
			}
		});
	}

	static void register() {
		route("api.example", "/bankpay/query_card_no.json", PayChannelApi::checkCard);
		route("pay.gamecenter.example", "/bankpay/getverify.json", PayChannelApi::sendBankCode);
		route("mgame.example", "/bankpay/confirmpay.json", PayChannelApi::confirmBankPay);
		route("api.example", "/credit/getpin.json", PayChannelApi::sendPin);
		route("api.example", "/credit/checkpin.json", PayChannelApi::checkPin);
		route("pay.gamecenter.example", "/internal/pay_user_balance_v2.json", PayChannelApi::balance);
		route("mgame.example", "/page/mobile_pay_guide.json", PayChannelApi::guide);
		for (String host : new String[] { "127.0.0.1", "localhost" }) {
			route(host, "/_stub/balance", PayChannelApi::setBalance);
			route(host, "/_stub/guide", PayChannelApi::setGuide);
		}
	}

	// ------------------------------------------------------------ orders (PayApi.order passes them on)

	/**
	 * The order of a channel other than SMS, its user and amount checked already: BANK_QUICKPAY (quick_info = RSA
	 * of {bind_id} or of the new card's fields), CREDIT_MO9 (pay_info1 = RSA of {mobile_num}), a recharge card
	 * (card_number, card_pwd = RSA, card_amount = face value), zfb (answers the Alipay pay data), 360bi (the
	 * balance must cover it) or MOBILE_QCOIN (pay_info1 = RSA of the session's cookies {Q, T}).
	 */
	static void order(Call call, Accounts.Login login, long amount) throws IOException, JSONException {
		String bankCode = call.param("bank_code");
		if ("BANK_QUICKPAY".equals(bankCode))
			bankOrder(call, login, amount);
		else if ("CREDIT_MO9".equals(bankCode))
			creditOrder(call, login, amount);
		else if (rechargeCard(bankCode) != null)
			cardOrder(call, login, amount, rechargeCard(bankCode));
		else if ("zfb".equals(bankCode))
			alipayOrder(call, login, amount);
		else if ("360bi".equals(bankCode))
			coinOrder(call, login, amount);
		else if ("MOBILE_QCOIN".equals(bankCode))
			qcoinOrder(call, login, amount);
		else
			call.json(200, Call.error("4000001", "不支持的支付方式 " + bankCode));
	}

	/**
	 * A bound card pays at once up to the prefetch's credit_verify_amount, above it with an SMS code sent at once to
	 * the card's phone (when it has one); a new card always by an SMS code to its card_phone, sent when the client
	 * asks for it (getverify), and is bound once confirmed when need_bind is 1.
	 */
	private static void bankOrder(Call call, Accounts.Login login, long amount) throws IOException, JSONException {
		JSONObject info = decrypt(call.param("quick_info"));
		if (info == null) {
			call.json(200, Call.error("4000001", "quick_info不正确"));
			return;
		}
		String phone;
		long limit;
		boolean sms;
		boolean sent;
		JSONObject bind = null;
		String channelType = "QUICKPAY";
		if (!info.optString("bind_id").isEmpty()) {
			JSONObject card = SupportApi.boundCard(login.qid, info.optString("bind_id"));
			if (card == null || card.optInt("active") != 1) {
				call.json(200, Call.error("600105", "绑定的银行卡不存在或未激活"));
				return;
			}
			phone = card.optString("cardphone");
			limit = card.optLong("limit", 300000);
			sms = amount > SupportApi.creditVerifyAmount() && Phones.isMobile(phone);
			sent = sms;
		} else {
			String cardNo = info.optString("card_no");
			Object[] bin = bin(cardNo);
			JSONObject wrong = bin == null ? cardError(cardNo) : missingField(info, fields(bin));
			if (wrong != null) {
				call.json(200, wrong);
				return;
			}
			phone = info.optString("card_phone");
			limit = (Long) bin[4];
			sms = true;
			sent = false;
			if ("1".equals(info.optString("need_bind")))
				bind = Call.object("bindid", "", "cardlastno", cardNo.substring(cardNo.length() - 4), "bank", bin[1],
						"banktype", bin[2], "cardtype", bin[3], "channel_type", channelType, "cardphone", phone,
						"sub_bank_code", subBankCode(bin), "limit", limit, "active", 1);
		}
		if (amount > limit) {
			call.json(200, Call.error("600110", "订单金额超过该卡单笔限额" + limit / 100 + "元"));
			return;
		}
		PayApi.Order order = PayApi.newOrder(login.qid, amount, "BANK_QUICKPAY", call.param("product_name"));
		if (bind != null)
			bind.put("bindid", "B" + order.id);
		JSONObject answer = Call.object("error_code", 0, "order_id", order.id, "status", 0, "channel_type", channelType,
				"need_card_pwd", 0, "need_confirm_pay", sms ? 1 : 0, "need_send_sms", sms ? 1 : 0, "has_send_sms",
				sent ? 1 : 0);
		if (sms) {
			Verify verify = new Verify(login.qid, phone, "", bind);
			verifies.put(order.id, verify);
			answer.put("smscodelen", 6);
			if (sent) {
				sendCode(verify, "您正在使用银行卡支付" + yuan(amount) + "元，校验码");
				answer.put("interval", SMS_INTERVAL);
			}
		}
		call.json(200, answer);
	}

	/** mo9: the phone's credit must cover the amount; a PIN goes to the phone. */
	private static void creditOrder(Call call, Accounts.Login login, long amount) throws IOException, JSONException {
		JSONObject info = decrypt(call.param("pay_info1"));
		String mobile = info != null ? info.optString("mobile_num") : "";
		if (!Phones.isMobile(mobile)) {
			call.json(200, Call.error("4000001", "手机号不合法"));
			return;
		}
		if (amount > creditBalance(mobile)) {
			call.json(200, Call.error("600201", "可用信用额度不足"));
			return;
		}
		PayApi.Order order = PayApi.newOrder(login.qid, amount, "CREDIT_MO9", call.param("product_name"));
		Verify verify = new Verify(login.qid, mobile, "M" + order.id, null);
		verifies.put(order.id, verify);
		sendCode(verify, "您正在使用先玩后付支付" + yuan(amount) + "元，校验码");
		call.json(200, Call.object("error_code", 0, "order_id", order.id, "inner_trade_code", verify.tradeCode,
				"interval", SMS_INTERVAL));
	}

	/** A recharge card: a face value of its kind not below the amount, a number and password of its lengths, once. */
	private static void cardOrder(Call call, Accounts.Login login, long amount, Object[] kind)
			throws IOException, JSONException {
		String number = plain(call.param("card_number"));
		String password = plain(call.param("card_pwd"));
		long face;
		try {
			face = Long.parseLong(call.param("card_amount"));
		} catch (NumberFormatException e) {
			face = 0;
		}
		boolean known = false;
		for (long value : (long[]) kind[2])
			known |= value == face;
		String last = number != null && number.length() >= 4 ? number.substring(number.length() - 4) : "";
		JSONObject answer;
		if (!known)
			answer = Call.error("10119", "目前不支持该面值的充值卡。");
		else if (face < amount)
			answer = Call.error("4000001", "充值卡面值小于订单金额");
		else if (number == null || password == null || !number.matches("\\d{10,19}") || !password.matches("\\d{8,21}"))
			answer = Call.error("1014", "卡号密码验证失败");
		else if (!usedCards.add(kind[0] + ":" + number))
			answer = Call.error("15", "已使用过");
		else {
			PayApi.Order order = PayApi.newOrder(login.qid, amount, (String) kind[0], call.param("product_name"));
			answer = Call.object("error_code", 0, "order_id", order.id);
		}
		call.json(200, answer.put("card_type_name", kind[1]).put("card_number", last));
	}

	/** zfb: an unpaid order and the pay data the Alipay app takes. */
	private static void alipayOrder(Call call, Accounts.Login login, long amount) throws IOException, JSONException {
		PayApi.Order order = PayApi.newOrder(login.qid, amount, "zfb", call.param("product_name"));
		String payData = "service=\"mobile.securitypay.pay\"&_input_charset=\"utf-8\"&out_trade_no=\"" + order.id
				+ "\"&subject=\"" + call.param("product_name") + "\"&total_fee=\"" + yuan(amount) + "\"";
		call.json(200, Call.object("error_code", 0, "code", "success", "order_id", order.id, "paydata", payData));
	}

	/** 360bi: an unpaid order when the balance covers it (nothing is taken from it until the order is paid). */
	private static void coinOrder(Call call, Accounts.Login login, long amount) throws IOException, JSONException {
		if (balances.getOrDefault(login.qid, 0L) < amount) {
			call.json(200, Call.error("4009909", "Acme币余额不足"));
			return;
		}
		PayApi.Order order = PayApi.newOrder(login.qid, amount, "360bi", call.param("product_name"));
		call.json(200, Call.object("error_code", 0, "order_id", order.id));
	}

	/**
	 * MOBILE_QCOIN: the wallet signs the player in by the session's cookies; an unpaid wallet order of the user
	 * (merchant: the game's app_key), whose token and 32-character key open the wallet's checkout.
	 */
	private static void qcoinOrder(Call call, Accounts.Login login, long amount) throws IOException, JSONException {
		JSONObject cookies = decrypt(call.param("pay_info1"));
		if (cookies == null) {
			call.json(200, Call.error("4000001", "pay_info1不正确"));
			return;
		}
		Accounts.Login session = Accounts.session(cookies.optString("Q"), cookies.optString("T"));
		if (session == null || !session.qid.equals(login.qid)) {
			call.json(200, Call.error("4010202", "登录已失效"));
			return;
		}
		WalletApi.Order order = WalletApi.openOrder(login.qid, amount, call.param("product_name"), call.param("app_key"));
		call.json(200, Call.object("error_code", 0, "order_id", order.orderId, "record",
				Call.object("token", order.token, "seckey", order.secKey)));
	}

	// ------------------------------------------------------------ bank card

	/**
	 * POST k, d (user_id, app_key, access_token, quick_info = RSA of {did, card_no}): the card's bank and type, its
	 * single limit and the fields the bank asks; a number that is no card, or of no bank here, gets an error.
	 */
	static void checkCard(Call call) throws IOException, JSONException {
		Map<String, String> request = sealed(call);
		if (request == null || user(call, request) == null)
			return;
		JSONObject info = decrypt(request.getOrDefault("quick_info", ""));
		String cardNo = info != null ? info.optString("card_no") : "";
		Object[] bin = bin(cardNo);
		if (bin == null) {
			call.sealedJson(200, cardError(cardNo), request.get("_key"));
			return;
		}
		call.sealedJson(200, Call.object("error_code", 0, "cardtype", bin[3], "channel_type", "QUICKPAY", "bank", bin[1],
				"bank_type", bin[2], "card_no", cardNo, "cardlastno", cardNo.substring(cardNo.length() - 4),
				"max_money", bin[4], "active", 0, "highrisk", 0, "sub_bank_code", subBankCode(bin), "ui_fields",
				new JSONArray(fields(bin))), request.get("_key"));
	}

	/** POST k, d (app_key, user_id, order_id, access_token, card_phone, t): a new code for the order, once a minute. */
	static void sendBankCode(Call call) throws IOException, JSONException {
		Map<String, String> request = sealed(call);
		Verify verify = request == null ? null : verify(call, request);
		if (verify == null)
			return;
		JSONObject answer;
		if (!verify.phone.equals(request.get("card_phone")))
			answer = Call.error("600118", "手机号与银行预留手机号不一致");
		else
			answer = resend(verify, "您正在使用银行卡支付，校验码");
		call.sealedJson(200, answer.put("order_id", request.get("order_id")), request.get("_key"));
	}

	/**
	 * POST k, d (user_id, access_token, order_id, app_key, smscode, cardpwd): submits the order when the code is
	 * the one sent (600116 when not; 600122 when the code is void after five wrong ones) and binds the new card.
	 */
	static void confirmBankPay(Call call) throws IOException, JSONException {
		Map<String, String> request = sealed(call);
		Verify verify = request == null ? null : verify(call, request);
		if (verify == null)
			return;
		JSONObject answer = check(verify, request.getOrDefault("smscode", ""));
		if (answer == null) {
			if (verify.bindCard != null)
				SupportApi.bindCard(verify.qid, verify.bindCard);
			answer = Call.object("error_code", 0);
		}
		call.sealedJson(200, answer.put("order_id", request.get("order_id")), request.get("_key"));
	}

	// ------------------------------------------------------------ mo9 credit

	/**
	 * POST k, d (app_key, user_id, access_token, mobile_num, t, detail = priv for the details): the phone's credit,
	 * in yuan: its limit, what is left of it, and when to pay back.
	 */
	static void creditLevel(Call call) throws IOException, JSONException {
		Map<String, String> request = sealed(call);
		if (request == null || user(call, request) == null)
			return;
		String mobile = request.getOrDefault("mobile_num", "");
		if (!Phones.isMobile(mobile)) {
			call.sealedJson(200, Call.object("error_code", "4000001", "error_msg", "手机号不合法"), request.get("_key"));
			return;
		}
		JSONObject answer = Call.object("error_code", 0, "error_msg", "", "mobile", mobile, "credit_level", 1,
				"credit_limit", yuan(CREDIT_LIMIT), "credit_balance", yuan(creditBalance(mobile)), "acct_balance",
				yuan(0), "repayment_date", LocalDate.now().plusDays(REPAYMENT_DAYS).toString(), "repayment_days",
				REPAYMENT_DAYS);
		if ("priv".equals(request.get("detail")))
			answer.put("repayment_url", "www.mo9.example/repay").put("credit_min_limit", CREDIT_LIMIT / 100)
					.put("credit_max_limit", CREDIT_LIMIT / 100 * 10).put("credit_min_level", 1)
					.put("credit_max_level", 5);
		call.sealedJson(200, answer, request.get("_key"));
	}

	/** POST k, d (user_id, access_token, inner_trade_code, order_id, app_key, mobile_num): a new PIN, once a minute. */
	static void sendPin(Call call) throws IOException, JSONException {
		Map<String, String> request = sealed(call);
		Verify verify = request == null ? null : verify(call, request);
		if (verify == null)
			return;
		JSONObject answer;
		if (!verify.tradeCode.equals(request.get("inner_trade_code")) || !verify.phone.equals(request.get("mobile_num")))
			answer = Call.error("4000001", "订单信息不正确");
		else
			answer = resend(verify, "您正在使用先玩后付支付，校验码");
		call.sealedJson(200, answer, request.get("_key"));
	}

	/** POST k, d (user_id, app_key, access_token, order_id, inner_trade_code, pin): submits the order on the right PIN. */
	static void checkPin(Call call) throws IOException, JSONException {
		Map<String, String> request = sealed(call);
		Verify verify = request == null ? null : verify(call, request);
		if (verify == null)
			return;
		JSONObject answer = !verify.tradeCode.equals(request.get("inner_trade_code"))
				? Call.error("4000001", "订单信息不正确") : check(verify, request.getOrDefault("pin", ""));
		call.sealedJson(200, (answer != null ? answer : Call.object("error_code", 0)).put("order_id",
				request.get("order_id")), request.get("_key"));
	}

	// ------------------------------------------------------------ 360 coin, help texts

	/** GET app_key, user_id, sign_attr, access_token, sign: the user's 360-coin balance (fen). */
	static void balance(Call call) throws IOException, JSONException {
		Accounts.Login login = Accounts.byAccessToken(call.param("access_token"));
		if (login == null || !login.qid.equals(call.param("user_id"))) {
			call.json(200, Call.error("4010201", "access_token无效"));
			return;
		}
		call.json(200, Call.object("error_code", 0, "balance", balances.getOrDefault(login.qid, 0L), "timestamp",
				System.currentTimeMillis()));
	}

	/** GET bank_code: the channel's help text as set, "" when none. */
	static void guide(Call call) throws IOException, JSONException {
		call.json(200, Call.object("error_code", 0, "bank_code", call.param("bank_code"), "guide",
				guides.getOrDefault(call.param("bank_code"), "")));
	}

	// ------------------------------------------------------------ admin paths

	/** qid, balance (fen): the user's 360-coin balance. Answers {"qid","balance"}. */
	static void setBalance(Call call) throws IOException, JSONException {
		if (!Admin.checkPost(call))
			return;
		long balance;
		try {
			balance = Long.parseLong(call.param("balance"));
		} catch (NumberFormatException e) {
			balance = -1;
		}
		if (call.param("qid").isEmpty() || balance < 0) {
			call.json(400, Call.error("4000001", "qid and balance (fen, not negative) are required"));
			return;
		}
		balances.put(call.param("qid"), balance);
		call.json(200, Call.object("qid", call.param("qid"), "balance", balance));
	}

	/** bank_code, guide: the channel's help text (empty removes it). Answers {"bank_code","guide"}. */
	static void setGuide(Call call) throws IOException, JSONException {
		if (!Admin.checkPost(call))
			return;
		if (call.param("bank_code").isEmpty()) {
			call.json(400, Call.error("4000001", "bank_code is required"));
			return;
		}
		if (call.param("guide").isEmpty())
			guides.remove(call.param("bank_code"));
		else
			guides.put(call.param("bank_code"), call.param("guide"));
		call.json(200, Call.object("bank_code", call.param("bank_code"), "guide", call.param("guide")));
	}

	// ------------------------------------------------------------ helpers

	/** @return the BIN row of a card number that passes the Luhn check, or null */
	private static Object[] bin(String cardNo) {
		if (!cardNo.matches("\\d{13,19}") || !luhn(cardNo))
			return null;
		for (Object[] bin : BINS)
			if (cardNo.startsWith((String) bin[0]))
				return bin;
		return null;
	}

	private static JSONObject cardError(String cardNo) {
		return cardNo.matches("\\d{13,19}") && luhn(cardNo) ? Call.error("600102", "暂不支持该银行的卡")
				: Call.error("600101", "银行卡号有误，请核对后重新输入");
	}

	private static boolean luhn(String digits) {
		int sum = 0;
		for (int i = 0; i < digits.length(); i++) {
			int d = digits.charAt(digits.length() - 1 - i) - '0';
			if (i % 2 == 1)
				d = d * 2 > 9 ? d * 2 - 9 : d * 2;
			sum += d;
		}
		return sum % 10 == 0;
	}

	private static String[] fields(Object[] bin) {
		return "CREDIT_QUICKPAY".equals(bin[3]) ? CREDIT_FIELDS : DEBIT_FIELDS;
	}

	private static String subBankCode(Object[] bin) {
		return bin[2] + ("CREDIT_QUICKPAY".equals(bin[3]) ? "_CREDIT" : "_DEBIT");
	}

	/** @return the error for the first field the bank asks that is missing or malformed, or null */
	private static JSONObject missingField(JSONObject info, String[] fields) {
		Map<String, String> patterns = Map.of("card_no", "\\d{13,19}", "accname", ".+", "idno", "\\d{17}[\\dXx]|\\d{15}",
				"card_phone", "1\\d{10}", "card_expire", "\\d{4}", "cvv2", "\\d{3}");
		for (String field : fields)
			if (!info.optString(field).matches(patterns.get(field)))
				return Call.error("4000001", field + "不正确");
		return null;
	}

	private static Object[] rechargeCard(String bankCode) {
		for (Object[] kind : RECHARGE_CARDS)
			if (kind[0].equals(bankCode))
				return kind;
		return null;
	}

	private static long creditBalance(String mobile) {
		long used = 0;
		for (Map.Entry<String, Verify> e : verifies.entrySet()) {
			PayApi.Order order = PayApi.order(e.getKey());
			if (mobile.equals(e.getValue().phone) && !e.getValue().tradeCode.isEmpty() && order != null && order.paid)
				used += Long.parseLong(order.amount);
		}
		return CREDIT_LIMIT - used;
	}

	/** Makes a new 6-digit code for the order and sends it to its phone. */
	private static void sendCode(Verify verify, String text) {
		verify.code = String.format("%06d", RANDOM.nextInt(1000000));
		verify.sentAt = System.currentTimeMillis();
		verify.wrong = 0;
		Phones.send(verify.phone, "【支付】" + text + verify.code + "，请勿告诉他人。");
	}

	/** @return the answer to a request for a new code: sent, or how long to wait */
	private static JSONObject resend(Verify verify, String text) throws JSONException {
		long wait = SMS_INTERVAL - (System.currentTimeMillis() - verify.sentAt) / 1000;
		if (verify.confirmed)
			return Call.error("4000001", "订单已确认");
		if (wait > 0)
			return Call.error("600120", "校验码发送过于频繁，请" + wait + "秒后再试").put("interval", wait);
		sendCode(verify, text);
		return Call.object("error_code", 0, "interval", SMS_INTERVAL);
	}

	/** @return null when the code confirms the order (now confirmed), else the error */
	private static JSONObject check(Verify verify, String code) {
		if (verify.confirmed)
			return Call.error("4000001", "订单已确认");
		if (verify.wrong >= CODE_TRIES)
			return Call.error("600122", "校验码已失效，请重新获取");
		if (!code.equals(verify.code)) { // also when no code was sent yet
			verify.wrong++;
			return Call.error("600116", "校验码错误，请重新输入");
		}
		verify.confirmed = true;
		return null;
	}

	/** @return the decrypted k/d parameters, or null (answered already) */
	private static Map<String, String> sealed(Call call) throws IOException {
		try {
			return call.sealed();
		} catch (IllegalArgumentException e) {
			call.json(400, Call.error("4000001", e.getMessage()));
			return null;
		}
	}

	/** @return the signed-in user whose access_token and user_id the request carries, or null (answered already) */
	private static Accounts.Login user(Call call, Map<String, String> request) throws IOException {
		Accounts.Login login = Accounts.byAccessToken(request.getOrDefault("access_token", ""));
		if (login == null || !login.qid.equals(request.get("user_id"))) {
			call.sealedJson(200, Call.error("4010201", "access_token无效"), request.get("_key"));
			return null;
		}
		return login;
	}

	/** @return the user's order waiting for a code, or null (answered already) */
	private static Verify verify(Call call, Map<String, String> request) throws IOException {
		Accounts.Login login = user(call, request);
		if (login == null)
			return null;
		Verify verify = verifies.get(request.getOrDefault("order_id", ""));
		if (verify == null || !verify.qid.equals(login.qid)) {
			call.sealedJson(200, Call.error("4000001", "订单不存在"), request.get("_key"));
			return null;
		}
		return verify;
	}

	/** @return the JSON object in an RSA-encrypted parameter, or null */
	private static JSONObject decrypt(String value) {
		String text = plain(value);
		try {
			return text != null ? new JSONObject(text) : null;
		} catch (JSONException e) {
			return null;
		}
	}

	/** @return an RSA-encrypted parameter's text, or null */
	private static String plain(String value) {
		try {
			return value.isEmpty() ? null : Codec.rsaDecrypt(value);
		} catch (Exception e) {
			return null;
		}
	}

	private static String yuan(long fen) {
		return String.format(Locale.US, "%.2f", fen / 100.0);
	}
}
