/*
 * Builds, without starting it, a POST that resets the pay password either by SMS code or by
 * question and answer. Both paths share one send step, which adds to the map, in this order, the
 * password, its MD5, the encrypted block, the token, the timestamp and the signature.
 */
package com.zentero.qcoinpay;

import com.zentero.framework.HttpCreater;
import com.zentero.framework.HttpLoadThread;
import com.zentero.framework.HttpLoaderCallback;
import com.zentero.framework.HttpRequestMode;
import com.zentero.framework.LogUtil;
import com.zentero.framework.MD5;

import java.util.HashMap;

/**
 * 重置支付密码:凭短信验证码,或凭安全问题与答案.敏感参数 AES 加密为 secure_params,参数按键名排序签名.
 * 结果 result_code: "0000" 成功,"600116" 验证码或答案不对.
 */
final class ResetPasswordRequest {
	final QcoinActivity activity;
	final HttpLoaderCallback callback;

	ResetPasswordRequest(QcoinActivity activity, HttpLoaderCallback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	/** @return 未启动的请求 */
	HttpLoadThread resetBySms(String smsCode, String payPwd, String token, String secKey) {
		HashMap params = new HashMap();
		params.put("reset_smscode", smsCode);
		return send(params, payPwd, token, secKey);
	}

	/**
	 * @param question 安全问题编号
	 * @return 未启动的请求
	 */
	HttpLoadThread resetByQuestion(String payPwd, String question, String answer, String token, String secKey) {
		HashMap params = new HashMap();
		params.put("reset_question", question);
		params.put("reset_answer", answer);
		return send(params, payPwd, token, secKey);
	}

	/**
	 * The order of puts matters. The encrypted block is made from the reset fields and the
	 * password pair only, while token and ts go in before sign is computed, so they are in the map
	 * it receives.
	 */
	private HttpLoadThread send(HashMap params, String payPwd, String token, String secKey) {
		params.put("reset_paypass", payPwd);
		params.put("reset_paypass_md5", MD5.getMD5(payPwd));
		try {
			params.put("secure_params", PPUtils.encryptParams(params, secKey));
		} catch (Exception e) {
			LogUtil.e("ResetPasswordRequest", "Exception", e);
		}
		params.put("token", token);
		// Milliseconds since the epoch, as a decimal string.
		params.put("ts", String.valueOf(System.currentTimeMillis()));
		params.put("sign", PPUtils.sign(params, secKey));
		return new HttpCreater().create(activity, HttpRequestMode.POST,
				"https://api.wallet.example/securePay/resetQidPaypwd", params, null, callback);
	}
}
