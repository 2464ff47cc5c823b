/*
 * Builds signed request URLs for the account server's login, SMS code, password reset and user
 * info methods. It also maps server error codes to user-facing strings and checks nickname, phone
 * and SMS code input. Most builders fill a HashMap of query parameters with des set to 0 and pass
 * it to QucIntfUtil.buildSignedUrl with the app id from DeviceInfoUtil. getPasswordLoginUrl takes
 * the id as an argument instead, and getAuthUrl builds an OAuth authorize URL by hand. getLoginUrl
 * uses the login method in LoginParams to choose the cookie or token builder. The checkers return
 * null on success and a message otherwise.
 */
package com.qihoo.gamecenter.sdk.login.plugin.account;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.account.QucIntfUtil;
import com.qihoo.gamecenter.sdk.common.util.DeviceInfoUtil;
import com.qihoo.gamecenter.sdk.common.util.DigestUtil;
import com.qihoo.gamecenter.sdk.login.plugin.LoginStrings;
import com.qihoo.gamecenter.sdk.login.plugin.LoginStrings.LoginStringKey;
import com.qihoo.gamecenter.sdk.login.plugin.login.LoginParams;
import com.qihoo.gamecenter.sdk.login.plugin.util.LaunchParams;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginLog;
import com.qihoo.gamecenter.sdk.login.plugin.util.Utils;

import java.util.HashMap;
import java.util.Locale;

/**
 * 描述：获取各种登录请求url
 * 
 */
@SuppressWarnings("javadoc")
public class LoginUtils {

	/** 短信验证码的位数 */
	public static final int SMS_CODE_LEN = 6;

	/**
	 * 描述：获取错误描述
	 * 
	 * @param err
	 *            错误码
	 * @return 错误描述
	 */
	public static String getLoginErrMsg(int err, String errMsg) {
		LoginLog.logWithArgs("LoginUtils", "getLoginErrMsg Entry err = ", err,
				" org msg = ", errMsg);

		// Listed codes map to fixed local strings, and several share one: 5007, 5009 and 4010206
		// give the name-or-password error, while 5012, 5099, 99101, 99102 and -1 give the generic
		// failure.
		String msg = null;

		if (err == 5006) {
			msg = LoginStrings
					.getString(LoginStringKey.pay_login_name_can_not_be_empty);
		} else if (err == 5007) {
			msg = LoginStrings
					.getString(LoginStringKey.pay_login_name_or_pwd_error);
		} else if (err == 5008) {
			msg = LoginStrings
					.getString(LoginStringKey.pay_login_account_invalid);
		} else if (err == 5009) {
			msg = LoginStrings
					.getString(LoginStringKey.pay_login_name_or_pwd_error);
		} else if (err == 5010) {
			msg = LoginStrings
					.getString(LoginStringKey.pay_security_code_hint_tip);
		} else if (err == 5011) {
			msg = LoginStrings.getString(LoginStringKey.pay_security_code_error);
		} else if (err == 5012) {
			msg = LoginStrings.getString(LoginStringKey.pay_login_fail);
		} else if (err == 5025) {
			msg = LoginStrings.getString(LoginStringKey.pay_login_too_times);
		} else if (err == 5099) {
			msg = LoginStrings.getString(LoginStringKey.pay_login_fail);
		} else if (err == 99101) {
			msg = LoginStrings.getString(LoginStringKey.pay_login_fail);
		} else if (err == 99102) {
			msg = LoginStrings.getString(LoginStringKey.pay_login_fail);
		} else if (err == 4010206) {
			msg = LoginStrings
					.getString(LoginStringKey.pay_login_name_or_pwd_error);
		} else if (err == 4010207) { // 会话过期
			msg = LoginStrings.getString(LoginStringKey.pay_login_expiry);
		} else if (err == 1020400) {
			// For 1020400 the server text wins when present; otherwise the too-many-attempts
			// string is used.
			if (!TextUtils.isEmpty(errMsg)) {
				msg = errMsg;
			} else {
				msg = LoginStrings
						.getString(LoginStringKey.serverret_autch_wronge_toomuch_times);
			}
		} else if (err == -1) {
			msg = LoginStrings.getString(LoginStringKey.pay_login_fail);
		} else if (err == 221) { // 账号被禁用
			msg = LoginStrings
					.getString(LoginStringKey.serverret_account_disabled);
		} else if (err == 222) { // 账号无效
			msg = LoginStrings
					.getString(LoginStringKey.serverret_account_invalid);
		} else if (err == 1030) { // 手机号为空
			msg = LoginStrings
					.getString(LoginStringKey.serverret_phonenum_empty);
		} else if (err == 1034) { // 手机号长度错误
			msg = LoginStrings
					.getString(LoginStringKey.serverret_phone_length);
		} else if (err == 105000 || err == 105001) {
			msg = LoginStrings.getString(LoginStringKey.serverret_login_failed);
		} else {
			// Unlisted codes use the server text when non-empty, else the name-or-password error;
			// e.g. code 7 with message "x" returns "x".
			if (!TextUtils.isEmpty(errMsg)) {
				msg = errMsg;
			} else {
				msg = LoginStrings
						.getString(LoginStringKey.pay_login_name_or_pwd_error);
			}
		}

		return msg;
	}

	/**
	 * 描述：获取login url
	 * 
	 * @return loginurl
	 */
	public static String getLoginUrl(Context context, LoginParams config,
			Intent intent) {
		String url = null;

		// Only method 2 (cookie URL) and method 3 (token URL) produce a URL; any other value
		// leaves url null.
		int method = config.getLoginMethod();
		LoginLog.logWithArgs("LoginUtils", "loigin method" + method);

		switch (method) {

		case 2:
			url = LoginUtils.getLoginUrlFromIntent(context, config, intent);
			break;
		case 3:
			url = LoginUtils.getLoginByTokenUrl(context, config, intent);
			break;
		}

		if (TextUtils.isEmpty(url))
			LoginLog.logWithArgs("LoginUtils", "login url is empty!");
		else
			LoginLog.logWithArgs("LoginUtils", "login url is ready");
		return url;
	}

	/**
	 * 描述：获取从客户端传来的loginurl
	 * 
	 * @return loginurl
	 */
	public static String getLoginUrlFromIntent(Context context,
			LoginParams conf, Intent intent) {
		// The intent supplies only the in-SDK version, which is passed through to getCookieUrl.
		String cookieUrl = getCookieUrl(context, conf,
				LaunchParams.getInsdkVersion(intent));
		return cookieUrl;
	}

	/**
	 * 描述：获取cookie登录的url
	 * 
	 * @param sdkVersion
	 *            sdk版本
	 * @return url
	 */
	public static String getCookieUrl(Context context, LoginParams config,
			String sdkVersion) {
		// A null config or an empty password gives null instead of a URL; the account itself is
		// not checked.
		if (null == config || TextUtils.isEmpty(config.getPassword())) {
			// 登录信息不完整
			return null;
		}

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("method", "UserIntf.login");
		params.put("username", config.getAccount());
		params.put("password", config.getPassword());
		params.put("des", "0");

		// is_keep_alive is sent only for auto login.
		if (config.isAutoLogin()) {
			params.put("is_keep_alive", "1");
		}

		// sc and uc go together and only when both the session id and the extra are non-empty; a
		// lone value is dropped.
		if (!TextUtils.isEmpty(config.getSessionId())
				&& !TextUtils.isEmpty(config.getExtra())) {
			params.put("sc", config.getSessionId());
			params.put("uc", config.getExtra());
		}

		// Only the key set is logged, so parameter values such as the password stay out of the
		// log.
		LoginLog.logWithArgs("LoginUtils", "getCookieUrl params = ", params.keySet());
		String url = QucIntfUtil.buildSignedUrl(params,
				DeviceInfoUtil.getAppId(context));
		LoginLog.logWithArgs("LoginUtils", "getCookieUrl url is ready");
		return url;
	}

	public static String getLoginByTokenUrl(Context context, LoginParams config,
			Intent intent) {
		LaunchParams.getInsdkVersion(intent);
		// A null config or an empty token gives null.
		if (config == null || TextUtils.isEmpty(config.getToken()))
			return null;

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("method", "CommonAccount.mobileLoginByToken");
		params.put("account", config.getAccount());
		params.put("token", config.getToken());
		params.put("des", "0");

		LoginLog.logWithArgs("LoginUtils", "getLoginByTockenUrl params = "
				+ params.keySet());
		String url = QucIntfUtil.buildSignedUrl(params,
				DeviceInfoUtil.getAppId(context));
		LoginLog.logWithArgs("LoginUtils", "getLoginByTockenUrl url is ready");

		return url;
	}

	/**
	 * 描述: 获取发送短信验证码的url
	 * 
	 * @param mobileNumber
	 *            手机号码
	 * @param registercheck
	 *            true 获取注册验证码，false：获取找回密码验证码
	 * @return url
	 */
	public static String getSendSmsCodeUrl(Context context,
			String mobileNumber, boolean registercheck, String sdkversion) {
		String url = null;
		// Only a null number returns null; an empty string still produces a URL.
		if (mobileNumber == null)
			return url;

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("method", "CommonAccount.sendSmsCode");
		params.put("account", mobileNumber);
		// condition is 1 for a registration code and 2 for a password-recovery code.
		params.put("condition", registercheck ? "1" : "2");
		params.put("des", "0");

		LoginLog.logWithArgs("LoginUtils", "getSendSmsCodeUrl params = "
				+ params);
		url = QucIntfUtil.buildSignedUrl(params, DeviceInfoUtil.getAppId(context));
		LoginLog.logWithArgs("LoginUtils", "getSendSmsCodeUrl url = ", url);
		return url;
	}

	/**
	 * 描述:通过验证码设置新密码 说明 通过验证码设置新密码:id type smscode newpwd des sig
	 * 
	 * @param account
	 *            手机号或 360账号
	 * @param smsCode
	 *            短信验证码
	 * @param newPwd
	 *            新密码
	 * @param sdkversion
	 *            版本
	 * @return url
	 **/
	public static String getSetNewPwdBySmsCodeUrl(Context context,
			String account, String smsCode, String newPwd, String sdkversion) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("method", "CommonAccount.findAccountPwd");
		params.put("account", account);
		params.put("type", "2");
		params.put("smscode", smsCode);
		params.put("newpwd", newPwd);
		params.put("des", "0");

		LoginLog.logWithArgs("LoginUtils", "getSetNewPwdBySmsCode params = "
				+ params.keySet());
		String url = QucIntfUtil.buildSignedUrl(params,
				DeviceInfoUtil.getAppId(context));
		LoginLog.logWithArgs("LoginUtils", "getSetNewPwdBySmsCode url is ready");
		return url;
	}

	public static String getResetPwdByTokenUrl(Context context, String account,
			String token, String newPwd, String sdkversion) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("method", "CommonAccount.mobileResetPassByToken");
		params.put("account", account);
		params.put("token", token);
		params.put("password", newPwd);
		params.put("des", "0");

		LoginLog.logWithArgs("LoginUtils", "getResetPwdByTokenUrl params = "
				+ params.keySet());
		String url = QucIntfUtil.buildSignedUrl(params,
				DeviceInfoUtil.getAppId(context));
		LoginLog.logWithArgs("LoginUtils", "getResetPwdByTokenUrl url is ready");
		return url;
	}

	/**
	 * 描述：判断账号是否以360U开头
	 * 
	 * @param account
	 *            用户名
	 * @return boolean
	 */
	public static boolean isQihooAccount(Context context, String account) {
		// Case-insensitive prefix test in the default locale; account must not be null.
		return account.toUpperCase(Locale.getDefault()).startsWith("360U");
	}

	/***
	 * 描述：获取qt进行自动登陆
	 */
	public static String getAutoLoginByQTUrl(Context context, String key) {
		// The request carries only method and des, plus the signature added by buildSignedUrl.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("method", "CommonAccount.getUserInfo");
		params.put("des", "0");

		LoginLog.logWithArgs("LoginUtils", "getAutoLoginByQTUrl params = "
				+ params);
		String url = QucIntfUtil.buildSignedUrl(params,
				DeviceInfoUtil.getAppId(context));
		LoginLog.logWithArgs("LoginUtils", "getAutoLoginByQTUrl url = " + url);
		return url;
	}

	/**
	 * 描述:校验用户输入的昵称
	 * 
	 * @param nickName
	 *            昵称
	 * @return msg 不合格时msg为提示信息，合格时为null
	 * */
	public static String checkNickname(String nickName) {
		String msg = null;

		// Checks run in order and the first failure wins: empty, shorter than 2, digits only,
		// "360U" prefix in any case, longer than 14; e.g. "123" fails as all digits before any
		// length test.
		if (TextUtils.isEmpty(nickName))
			msg = LoginStrings.getString(LoginStringKey.modify_nick_empty);
		else if (nickName.length() < 2)
			msg = LoginStrings.getString(LoginStringKey.modify_nick_too_short);
		else if (TextUtils.isDigitsOnly(nickName))
			msg = LoginStrings.getString(LoginStringKey.modify_nick_allnumber);
		else if (nickName.toUpperCase(Locale.getDefault()).startsWith("360U"))
			msg = LoginStrings
					.getString(LoginStringKey.modify_nick_360U_start);
		else if (nickName.length() > 14)
			msg = LoginStrings.getString(LoginStringKey.modify_nick_too_long);

		return msg;
	}

	/**
	 * 手机号检查
	 *
	 * @return 不合格时的提示，合格时为null
	 */
	public static String checkPhone(String phone) {
		// Order is empty, non-numeric, length not 11, first digit not 1; e.g. "12345" fails on
		// length and "23456789012" fails on the first digit.
		if (TextUtils.isEmpty(phone)) {
			return LoginStrings.getString(LoginStringKey.error_empty_phone_number);
		}
		if (!Utils.isNumeric(phone)) {
			return LoginStrings.getString(LoginStringKey.error_invaid_phone_number);
		}
		if (phone.length() != 11) {
			return LoginStrings.getString(LoginStringKey.error_invaid_phone_number_len);
		}
		if (!phone.startsWith("1")) {
			return LoginStrings.getString(LoginStringKey.error_invaid_phone_number);
		}
		return null;
	}

	/**
	 * 短信验证码检查(6位数字)
	 *
	 * @return 不合格时的提示，合格时为null
	 */
	public static String checkSmsCode(String code) {
		// Length is checked before digits, so "12a" reports a length error rather than a format
		// error.
		if (TextUtils.isEmpty(code)) {
			return LoginStrings.getString(LoginStringKey.error_empty_sms_code);
		}
		if (code.length() != SMS_CODE_LEN) {
			return LoginStrings.getString(LoginStringKey.error_invaid_sms_code_len);
		}
		if (!Utils.isNumeric(code)) {
			return LoginStrings.getString(LoginStringKey.error_invaid_sms_code);
		}
		return null;
	}

	/**
	 * 描述：获取用户名和密码的登入URL
	 * 
	 * @param username
	 *            帐号
	 * @param password
	 *            密码
	 * @return url
	 */
	public static String getPasswordLoginUrl(String username, String password,
			String fields, boolean bIgnoreCpatcha, String sc, String uc,
			int maketId) {
		LoginLog.logWithArgs("LoginUtils", "username=" + username);
		LoginLog.logWithArgs("LoginUtils", "fields=" + fields);
		LoginLog.logWithArgs("LoginUtils", "ignoreCaptcha=" + bIgnoreCpatcha);
		LoginLog.logWithArgs("LoginUtils", "sc=" + sc);
		LoginLog.logWithArgs("LoginUtils", "uc=" + uc);
		LoginLog.logWithArgs("LoginUtils", "appId=" + maketId);

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("method", "UserIntf.login");
		params.put("des", "0");

		// With ignore_captcha 1 the sc and uc pair is never sent; with 0 it is sent only when both
		// are non-empty.
		if (bIgnoreCpatcha) {
			params.put("ignore_captcha", "1");
		} else {
			params.put("ignore_captcha", "0");

			if (!TextUtils.isEmpty(sc) && !TextUtils.isEmpty(uc)) {
				params.put("sc", sc);
				params.put("uc", uc);
			}
		}

		// Unlike getCookieUrl, keep-alive is always requested here.
		params.put("is_keep_alive", "1");
		params.put("username", username);
		params.put("password", password);

		if (!TextUtils.isEmpty(fields)) {
			params.put("fields", fields);
		}

		// maketId serves as the signing app id in place of the DeviceInfoUtil value.
		return QucIntfUtil.buildSignedUrl(params, maketId);
	}

	/**
	 * 描述：获取授权登录的url
	 */
	public static String getAuthUrl(Context context, LoginParams config,
			Intent intent) {
		// Key, channel and IMEI come from LaunchParams for this launch intent.
		String appkey = LaunchParams.getAppKey(context, intent);
		String channel = LaunchParams.getAppChannel(context, intent);
		String imei = LaunchParams.getAppImei(context, intent);

		// The query is assembled by hand in a fixed order, and the IMEI appears only as its
		// DigestUtil digest under mid.
		StringBuilder urlBuilder = new StringBuilder(
				"https://openapi.360.cn/oauth2/authorize.json?client_id=");
		urlBuilder.append(appkey);

		urlBuilder.append("&response_type=").append("token");
		urlBuilder.append("&redirect_uri=oob");
		urlBuilder.append("&state=test_state111");
		urlBuilder.append("&scope=").append("basic");

		urlBuilder.append("&version=").append("Qhopensdk-".concat(Utils.getSdkVersion()));
		urlBuilder.append("&mid=").append(DigestUtil.digest(imei));
		urlBuilder.append("&DChannel=").append(channel);
		urlBuilder.append("&display=").append("mobile.cli_v1");
		urlBuilder.append("&oauth2_login_type=").append(
				LoginParams.getDefaultType());

		String url = urlBuilder.toString();
		LoginLog.logWithArgs("LoginUtils", "auth url: ", url);
		return url;
	}

}
