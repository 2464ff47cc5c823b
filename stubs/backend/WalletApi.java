/*
 * Stand-in for the 360-coin wallet server (api.wallet.example/securePay/*) that the wallet checkout
 * com.zentero.qcoinpay.QcoinActivity calls: the order it opened for a game's purchase (the token and the
 * 32-character secret key "seckey" the checkout is started with), the order's details signed with that key,
 * the SMS code and the first setting and the reset of the pay password, and paying, which moves the wallet's
 * balance. A wallet's balance and pay password are set only by a test's own http://127.0.0.1/_stub/wallet or
 * through these endpoints; orders are opened by http://127.0.0.1/_stub/qcoin_order (or by whatever serves the
 * game-center order for bank_code MOBILE_QCOIN, through openOrder).
 */
package backend;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

/** Wallet endpoints and their admin paths. Every answer is {"result_code","result_msg"[,"record"]}. */
final class WalletApi {

	/** What the checkout puts before the pay password and the security answer it encrypts. */
	static final String SALT = "SALT_PLACEHOLDER";
	/** The security questions, numbered from 1 (as the checkout's PayConstants.payOptions). */
	static final String[] QUESTIONS = { "您母亲的姓名是？", "您父亲的姓名是？", "您配偶的姓名是？", "您的出生地是？",
			"您小学班主任的名字是？", "您最喜欢的一本书是？" };

	static final class Wallet {
		BigDecimal balance = BigDecimal.ZERO.setScale(2);
		/** MD5 hex of the pay password; "" = none set */
		String payPassword = "";
		/** number of the security question; "" = none */
		String question = "";
		String answer = "";
	}

	static final class Order {
		final String token = Accounts.random(18);
		final String secKey = Accounts.random(24).substring(0, 32);
		final String orderId;
		final String qid;
		/** yuan */
		final BigDecimal amount;
		final String productName;
		final String merchant;
		boolean paid;
		/** the last SMS code sent for resetting the pay password, until used */
		String smsCode;

		Order(String orderId, String qid, BigDecimal amount, String productName, String merchant) {
			this.orderId = orderId;
			this.qid = qid;
			this.amount = amount;
			this.productName = productName;
			this.merchant = merchant;
		}
	}

	private static final SecureRandom RANDOM = new SecureRandom();
	private static final Map<String, Wallet> wallets = new HashMap<String, Wallet>();
	private static final Map<String, Order> orders = new HashMap<String, Order>();
	private static int orderCount;

	static void register() {
		String host = "api.wallet.example";
		BackendServer.route(host, "/securePay/getOrder", WalletApi::getOrder);
		BackendServer.route(host, "/securePay/sendSMSCode", WalletApi::sendSmsCode);
		BackendServer.route(host, "/securePay/initQidPaypwd", WalletApi::initPayPassword);
		BackendServer.route(host, "/securePay/resetQidPaypwd", WalletApi::resetPayPassword);
		BackendServer.route(host, "/securePay/pay", WalletApi::pay);
		for (String admin : new String[] { "127.0.0.1", "localhost" }) {
			BackendServer.route(admin, "/_stub/wallet", WalletApi::setWallet);
			BackendServer.route(admin, "/_stub/qcoin_order", WalletApi::addOrder);
		}
	}

	/** Opens an unpaid order of the user for the amount in fen. */
	static synchronized Order openOrder(String qid, long amountFen, String productName, String merchant) {
		Order order = new Order("QB" + (System.currentTimeMillis() / 1000) + String.format("%04d", ++orderCount), qid,
				BigDecimal.valueOf(amountFen, 2), productName, merchant);
		orders.put(order.token, order);
		return order;
	}

	private static Wallet wallet(String qid) {
		return wallets.computeIfAbsent(qid, key -> new Wallet());
	}

	private static void answer(Call call, String code, String message, JSONObject record) throws IOException {
		call.json(200, record == null ? Call.object("result_code", code, "result_msg", message)
				: Call.object("result_code", code, "result_msg", message, "record", record));
	}

	/** @return MD5 of the parameters but sign, "k=v" sorted by name and joined by "&", followed by the key */
	static String sign(Map<String, String> params, String secKey) {
		StringBuilder text = new StringBuilder();
		for (Map.Entry<String, String> param : new TreeMap<String, String>(params).entrySet())
			if (!"sign".equals(param.getKey()))
				text.append(text.length() > 0 ? "&" : "").append(param.getKey()).append('=').append(param.getValue());
		return Accounts.md5(text.append(secKey).toString());
	}

	/** @return the request's unpaid order when its sign is right; else null (answered already) */
	private static Order order(Call call) throws IOException {
		Order order = orders.get(call.param("token"));
		if (order == null)
			answer(call, "600101", "订单不存在或已失效", null);
		else if (!sign(call.params, order.secKey).equals(call.param("sign")))
			answer(call, "600102", "签名错误", null);
		else if (order.paid)
			answer(call, "600103", "订单已支付", null);
		else
			return order;
		return null;
	}

	/** @return the text the checkout encrypted with the order's key (AES/CBC, key and IV the halves of seckey) */
	static String decrypt(String base64, String secKey) {
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(secKey.substring(0, 16).getBytes(StandardCharsets.UTF_8), "AES"),
					new IvParameterSpec(secKey.substring(16).getBytes(StandardCharsets.UTF_8)));
			return new String(cipher.doFinal(Base64.getMimeDecoder().decode(base64.replace(' ', '+'))), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return "";
		}
	}

	/** @return the salted secret without the salt, or null when the salt is missing */
	private static String unsalt(String text) {
		return text.startsWith(SALT) ? text.substring(SALT.length()) : null;
	}

	/** token, ts, sign: the order, its user's wallet and the record signed with the order's key. */
	static synchronized void getOrder(Call call) throws IOException {
		Order order = order(call);
		if (order == null)
			return;
		Accounts.User user = Accounts.user(order.qid);
		Wallet wallet = wallet(order.qid);
		Map<String, String> record = new LinkedHashMap<String, String>();
		String[] fields = { "support_bank", "MOBILE_QCOIN", "needLogin", "N", "logged", "Y", "logName", user.username,
				"ts", String.valueOf(System.currentTimeMillis() / 1000), "product_name", order.productName, "rec_amount",
				order.amount.toPlainString(), "mer_display_name", order.merchant, "card_pay_type", "QCOIN", "balance",
				wallet.balance.toPlainString(), "haspaypwd", wallet.payPassword.isEmpty() ? "N" : "Y", "user_bindphone",
				user.mobile, "question_key", wallet.question, "question_desc",
				wallet.question.isEmpty() ? "" : QUESTIONS[Integer.parseInt(wallet.question) - 1] };
		for (int i = 0; i < fields.length; i += 2)
			record.put(fields[i], fields[i + 1]);
		record.put("sign", sign(record, order.secKey));
		answer(call, "0000", "成功", new JSONObject(record));
	}

	/** token, phone (the user's bound one), service=reset_qcoin_paypwd, ts, version, sign: sends a 6-digit code. */
	static synchronized void sendSmsCode(Call call) throws IOException {
		Order order = order(call);
		if (order == null)
			return;
		String mobile = Accounts.user(order.qid).mobile;
		if (mobile.isEmpty() || !mobile.equals(call.param("phone"))) {
			answer(call, "600111", "手机号不是账号绑定的手机", null);
		} else if (!"reset_qcoin_paypwd".equals(call.param("service"))) {
			answer(call, "600112", "不支持的短信业务", null);
		} else {
			order.smsCode = String.format("%06d", RANDOM.nextInt(1000000));
			Phones.send(mobile, "【360】您正在重置360币支付密码，验证码：" + order.smsCode + "，请勿告诉他人。");
			call.json(200, Call.object("result_code", "0000", "result_msg", "验证码已发送", "smscodelen", 6));
		}
	}

	/**
	 * loginpwd, paypwd (salted), paypwdo, answer (salted): AES of the secrets; question (number), token, ts, sign:
	 * sets the first pay password of a wallet, checking the account's login password.
	 */
	static synchronized void initPayPassword(Call call) throws IOException {
		Order order = order(call);
		if (order == null)
			return;
		Wallet wallet = wallet(order.qid);
		String payPassword = unsalt(decrypt(call.param("paypwd"), order.secKey));
		String answer = unsalt(decrypt(call.param("answer"), order.secKey));
		if (!wallet.payPassword.isEmpty())
			answer(call, "600121", "已设置过支付密码", null);
		else if (!Accounts.checkPassword(Accounts.user(order.qid), Accounts.md5(decrypt(call.param("loginpwd"), order.secKey))))
			answer(call, "600122", "登录密码错误", null);
		else if (payPassword == null || payPassword.isEmpty()
				|| !payPassword.equals(decrypt(call.param("paypwdo"), order.secKey)))
			answer(call, "600123", "支付密码无效", null);
		else if (!call.param("question").matches("[1-9]") || Integer.parseInt(call.param("question")) > QUESTIONS.length
				|| answer == null || answer.isEmpty())
			answer(call, "600125", "安全问题或答案无效", null);
		else {
			wallet.payPassword = Accounts.md5(payPassword);
			wallet.question = call.param("question");
			wallet.answer = answer;
			answer(call, "0000", "支付密码设置成功", null);
		}
	}

	/**
	 * secure_params = AES of "reset_smscode=..." or "reset_question=...&reset_answer=...", then
	 * "&reset_paypass=...&reset_paypass_md5=..."; token, ts, sign: a new pay password for the wallet.
	 */
	static synchronized void resetPayPassword(Call call) throws IOException {
		Order order = order(call);
		if (order == null)
			return;
		Wallet wallet = wallet(order.qid);
		Map<String, String> secure = new HashMap<String, String>();
		for (String pair : decrypt(call.param("secure_params"), order.secKey).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				secure.put(pair.substring(0, eq), pair.substring(eq + 1));
		}
		String payPassword = secure.getOrDefault("reset_paypass", "");
		boolean bySms = secure.containsKey("reset_smscode");
		boolean proven = bySms ? order.smsCode != null && order.smsCode.equals(secure.get("reset_smscode"))
				: !wallet.question.isEmpty() && wallet.question.equals(secure.get("reset_question"))
						&& wallet.answer.equals(secure.get("reset_answer"));
		if (wallet.payPassword.isEmpty())
			answer(call, "600131", "未设置支付密码", null);
		else if (payPassword.isEmpty() || !Accounts.md5(payPassword).equals(secure.get("reset_paypass_md5")))
			answer(call, "600117", "新支付密码无效", null);
		else if (!proven)
			answer(call, "600116", bySms ? "短信验证码错误" : "安全问题答案错误", null);
		else {
			if (bySms)
				order.smsCode = null;
			wallet.payPassword = Accounts.md5(payPassword);
			answer(call, "0000", "支付密码已重置", null);
		}
	}

	/** paypwd (salted, AES), token, ts, sign: pays the order from the wallet. */
	static synchronized void pay(Call call) throws IOException {
		Order order = order(call);
		if (order == null)
			return;
		Wallet wallet = wallet(order.qid);
		String payPassword = unsalt(decrypt(call.param("paypwd"), order.secKey));
		if (wallet.payPassword.isEmpty())
			answer(call, "600131", "未设置支付密码", null);
		else if (payPassword == null || !Accounts.md5(payPassword).equals(wallet.payPassword))
			answer(call, "8805", "支付密码错误，请重新输入", null);
		else if (wallet.balance.compareTo(order.amount) < 0)
			answer(call, "600132", "360币余额不足", null);
		else {
			wallet.balance = wallet.balance.subtract(order.amount);
			order.paid = true;
			answer(call, "0000", "支付成功", Call.object("mer_trade_code", order.orderId));
		}
	}

	// ------------------------------------------------------------ admin paths

	/**
	 * qid (required), balance (yuan), paypwd, question (number), answer: sets those given of the user's wallet.
	 * Answers {"qid","balance","haspaypwd","question"}.
	 */
	static synchronized void setWallet(Call call) throws IOException {
		if (!Admin.checkPost(call))
			return;
		String qid = call.param("qid");
		String question = call.param("question");
		if (qid.isEmpty() || !call.param("balance").matches("(\\d+(\\.\\d{1,2})?)?")
				|| !question.matches("([1-9])?") || !question.isEmpty() && Integer.parseInt(question) > QUESTIONS.length) {
			call.json(400, Call.error("4000001", "qid is required; balance yuan; question 1.." + QUESTIONS.length));
			return;
		}
		Wallet wallet = wallet(qid);
		if (!call.param("balance").isEmpty())
			wallet.balance = new BigDecimal(call.param("balance")).setScale(2);
		if (!call.param("paypwd").isEmpty())
			wallet.payPassword = Accounts.md5(call.param("paypwd"));
		if (!question.isEmpty())
			wallet.question = question;
		if (!call.param("answer").isEmpty())
			wallet.answer = call.param("answer");
		call.json(200, Call.object("qid", qid, "balance", wallet.balance.toPlainString(), "haspaypwd",
				wallet.payPassword.isEmpty() ? "N" : "Y", "question", wallet.question));
	}

	/**
	 * qid, amount (fen), product_name, app_name: opens an unpaid order of the user, as the game-center order
	 * for bank_code MOBILE_QCOIN does. Answers {"token","seckey","order_id"}.
	 */
	static void addOrder(Call call) throws IOException {
		if (!Admin.checkPost(call))
			return;
		if (call.param("qid").isEmpty() || !call.param("amount").matches("[1-9]\\d{0,9}")) {
			call.json(400, Call.error("4000001", "qid and amount (fen) are required"));
			return;
		}
		Order order = openOrder(call.param("qid"), Long.parseLong(call.param("amount")), call.param("product_name"),
				call.param("app_name"));
		call.json(200, Call.object("token", order.token, "seckey", order.secKey, "order_id", order.orderId));
	}
}
