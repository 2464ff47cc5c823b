/*
 * Stand-in for the passport ("QUC") server's account methods that the login sub-flows call
 * (login/plugin/account/LoginUtils, SmsCodeFetcher, UpLineSmsRegister, util/RegisterUtils,
 * accountBind/util/BindUtils, task/UnbindAccountTask): SMS codes, register, find/reset/modify password,
 * one-key register and bind phone by uplink SMS, unbind phone. Passwords come as MD5 hex.
 */
package backend;

import static backend.PassportApi.value;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Map;

import org.json.JSONObject;

/** Account methods of the passport server; errors are {"errno","errmsg"} with the codes the client knows. */
final class PassportAccountApi {

	private static final SecureRandom RANDOM = new SecureRandom();

	private PassportAccountApi() {
	}

	/**
	 * @param user the user whose session cookies came along, or null
	 * @return false when the method is not one of these
	 */
	static boolean handle(Call call, Map<String, String> request, String method, Accounts.User user)
			throws IOException {
		JSONObject answer;
		switch (method) {
		case "CommonAccount.sendSmsCode":
			answer = sendSmsCode(value(request, "account"), value(request, "condition"));
			break;
		case "CommonAccount.findAccountPwd":
			answer = findAccountPwd(request);
			break;
		case "CommonAccount.mobileResetPassByToken":
			answer = resetPassByToken(request);
			break;
		case "CommonAccount.modifyAccountPwd":
			answer = modifyAccountPwd(request);
			break;
		case "CommonAccount.checkMobileSmsReg":
			answer = checkMobileSmsReg(value(request, "randCode"));
			break;
		case "CommonAccount.checkSmsOpRes":
			answer = user == null ? Call.errno(4010207, "登录已失效,请重新登录") : bindBySms(user, request);
			break;
		case "CommonAccount.delAccountBind":
			answer = unbind(user, request);
			break;
		case "CommonAccount.register":
			register(call, request);
			return true;
		default:
			return false;
		}
		call.passportJson(200, answer, request);
		return true;
	}

	/** account (phone), condition 1 register / 2 find password: sends a 6-digit code to the phone. */
	private static JSONObject sendSmsCode(String mobile, String condition) {
		if (mobile.isEmpty())
			return Call.errno(1030, "手机号不能为空");
		if (!Phones.isMobile(mobile))
			return Call.errno(1034, "手机号长度不合法");
		if (!"1".equals(condition) && !"2".equals(condition))
			return Call.errno(1, "condition must be 1 or 2");
		boolean registered = byMobile(mobile) != null;
		if ("1".equals(condition) && registered)
			return Call.errno(1037, "手机号已被注册");
		if ("2".equals(condition) && !registered)
			return Call.errno(1036, "帐号不存在");
		if (Phones.sendCode(mobile, Integer.parseInt(condition)) == null)
			return Call.errno(1403, "同一手机当天发送短信次数超限");
		return Call.errno(0, "");
	}

	/** account (name, phone or email), smscode (sent to the account's phone, condition 2), newpwd. */
	private static JSONObject findAccountPwd(Map<String, String> request) {
		Accounts.User user = Accounts.find(value(request, "account"));
		String password = value(request, "newpwd");
		if (user == null)
			return Call.errno(1036, "帐号不存在");
		if (!Accounts.isMd5(password))
			return Call.errno(1060, "密码不合法");
		if (!Phones.useCode(user.mobile, 2, value(request, "smscode")))
			return Call.errno(1351, "短信验证码错误");
		Accounts.setPassword(user, password);
		return Call.errno(0, "");
	}

	/** account (phone), token (mobile login token issued for it), password. */
	private static JSONObject resetPassByToken(Map<String, String> request) {
		String mobile = value(request, "account");
		Accounts.User user = byMobile(mobile);
		if (user == null || !Accounts.checkMobileToken(mobile, value(request, "token")))
			return Call.errno(5012, "token无效");
		if (!Accounts.isMd5(value(request, "password")))
			return Call.errno(1060, "密码不合法");
		Accounts.setPassword(user, value(request, "password"));
		return Call.errno(0, "");
	}

	/** account, oldpwd, newpwd. */
	private static JSONObject modifyAccountPwd(Map<String, String> request) {
		Accounts.User user = Accounts.find(value(request, "account"));
		if (user == null)
			return Call.errno(1036, "帐号不存在");
		if (!Accounts.isMd5(value(request, "newpwd")))
			return Call.errno(1060, "密码不合法");
		if (!Accounts.checkPassword(user, value(request, "oldpwd")))
			return Call.errno(5009, "原密码错误");
		Accounts.setPassword(user, value(request, "newpwd"));
		return Call.errno(0, "");
	}

	/**
	 * randCode of the SMS "auto##randCode##fromTag##no" the device sent to {@link Phones#PASSPORT_NUMBER}:
	 * data.errno 1020302 until it has come; then the sending phone's account, registered if new with a random
	 * password: data {errno 0, isregsucc "yes", mobile, randcode, qid, username, password, devicetoken}; a phone
	 * registered before: data {errno 1037, isregsucc "no", ...} without password. devicetoken is a mobile login
	 * token (mobileLoginByToken, mobileResetPassByToken).
	 */
	private static JSONObject checkMobileSmsReg(String randCode) {
		String mobile = Phones.uplinkFrom(Phones.PASSPORT_NUMBER, "REG", randCode);
		JSONObject data = mobile == null ? Call.errno(1020302, "短信尚未到达")
				: Phones.outcome("REG/" + randCode, () -> oneKeyRegister(mobile, randCode));
		return Call.object("errno", 0, "errmsg", "", "data", data);
	}

	private static JSONObject oneKeyRegister(String mobile, String randCode) {
		Accounts.User user = byMobile(mobile);
		String password = user == null ? randomPassword() : null;
		if (user == null)
			user = Accounts.create("", Accounts.md5(password), mobile, "", "");
		if (user == null)
			return Call.errno(1037, "手机号已被注册");
		boolean made = password != null;
		// a null value leaves the name out
		return Call.object("errno", made ? 0 : 1037, "errmsg", made ? "" : "手机号已被注册", "isregsucc",
				made ? "yes" : "no", "mobile", mobile, "randcode", randCode, "qid", user.qid, "username",
				user.username, "password", password, "devicetoken", Accounts.mobileToken(mobile));
	}

	/**
	 * op=BDSJ, randCode of the SMS "BDSJ##randCode##fromTag" the device sent to {@link Phones#BIND_NUMBER}:
	 * errno 1020302 until it has come; then binds the sending phone to the signed-in user.
	 */
	private static JSONObject bindBySms(Accounts.User user, Map<String, String> request) {
		String randCode = value(request, "randCode");
		String mobile = Phones.uplinkFrom(Phones.BIND_NUMBER, value(request, "op"), randCode);
		if (mobile == null)
			return Call.errno(1020302, "短信尚未到达");
		return Phones.outcome("BDSJ/" + randCode, () -> {
			Accounts.User owner = byMobile(mobile);
			if (owner != null && owner != user)
				return Call.errno(1305, "手机号已绑定至其它360帐号");
			if (!user.mobile.isEmpty() && !user.mobile.equals(mobile))
				return Call.errno(1306, "360帐号已经绑定过手机号了");
			Accounts.setMobile(user, mobile);
			return Call.object("errno", 0, "errmsg", "", "data", Call.object("qid", user.qid, "mobile", mobile));
		});
	}

	/** type=2, qid (the signed-in user), account (the phone bound to it): unbinds the phone. */
	private static JSONObject unbind(Accounts.User user, Map<String, String> request) {
		if (user == null || !user.qid.equals(value(request, "qid")))
			return Call.errno(4010207, "登录已失效,请重新登录");
		if (user.mobile.isEmpty() || !user.mobile.equals(value(request, "account")))
			return Call.errno(1307, "手机号未绑定该帐号");
		Accounts.setMobile(user, "");
		return Call.errno(0, "");
	}

	/**
	 * account, type (1 email, 2 phone with smscode, 4 name), password (MD5 hex; type 2 with is_rand_pass=1:
	 * a random one, sent to the phone by SMS), sc/uc picture code when given. Signs the new user in as login.
	 */
	private static void register(Call call, Map<String, String> request) throws IOException {
		String account = value(request, "account");
		String type = value(request, "type");
		String sc = value(request, "sc");
		String random = "2".equals(type) && "1".equals(value(request, "is_rand_pass")) ? randomPassword() : null;
		String password = random != null ? Accounts.md5(random) : value(request, "password");
		JSONObject error = null;
		if (account.isEmpty())
			error = Call.errno(1030, "帐号不能为空");
		else if (!sc.isEmpty() && !Captcha.check(sc, value(request, "uc")))
			error = Call.errno(5011, "验证码不合法");
		else if (!Accounts.isMd5(password))
			error = Call.errno(1060, "密码不合法");
		else if ("1".equals(type) && !account.matches("[^@\\s]+@[^@\\s]+\\.[A-Za-z]{2,}"))
			error = Call.errno(232, "邮箱格式错误");
		else if ("2".equals(type) && !Phones.isMobile(account))
			error = Call.errno(1034, "手机号长度不合法");
		else if ("4".equals(type) && account.length() > 14)
			error = Call.errno(231, "帐号太长，请使用14位以内字符");
		else if ("4".equals(type) && (!account.matches("[A-Za-z0-9_]{2,}") || account.matches("\\d+")
				|| account.toUpperCase().startsWith("360U")))
			error = Call.errno(225, "帐号不合法");
		else if (!"1".equals(type) && !"2".equals(type) && !"4".equals(type))
			error = Call.errno(1033, "帐号类型不合法");
		else if (Accounts.find(account) != null)
			error = "4".equals(type) ? Call.errno(213, "帐号已经被使用") : Call.errno(1037, "帐号已存在");
		else if ("2".equals(type) && !Phones.useCode(account, 1, value(request, "smscode")))
			error = Call.errno(1351, "短信验证码错误");
		Accounts.User user = null;
		if (error == null) {
			user = Accounts.create("4".equals(type) ? account : "", password, "2".equals(type) ? account : "",
					"1".equals(type) ? account : "", "");
			if (user == null)
				error = Call.errno(1037, "帐号已存在");
		}
		if (error != null) {
			call.passportJson(200, error, request);
			return;
		}
		if (random != null)
			Phones.send(account, "【360】您的360帐号已注册成功，初始密码：" + random + "，请登录后修改。");
		PassportApi.signIn(call, request, user);
	}

	/** @return the user whose bound phone is the number, or null */
	private static Accounts.User byMobile(String mobile) {
		Accounts.User user = Accounts.find(mobile);
		return user != null && mobile.equals(user.mobile) ? user : null;
	}

	/** @return 8 letters and digits */
	private static String randomPassword() {
		String chars = "abcdefghijkmnpqrstuvwxyz23456789";
		StringBuilder password = new StringBuilder();
		for (int i = 0; i < 8; i++)
			password.append(chars.charAt(RANDOM.nextInt(chars.length())));
		return password.toString();
	}
}
