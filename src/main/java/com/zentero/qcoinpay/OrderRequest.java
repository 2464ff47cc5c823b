/*
 * Builds the signed pay request. The password is encrypted with the order's secKey, then token and
 * a timestamp are added and a signature over those three is computed. An unstarted HttpLoadThread
 * is returned; start it to send, and callback receives the reply.
 */
package com.zentero.qcoinpay;

import android.app.Activity;

import com.zentero.framework.HttpCreater;
import com.zentero.framework.HttpLoadThread;
import com.zentero.framework.HttpLoaderCallback;
import com.zentero.framework.HttpRequestMode;
import com.zentero.framework.LogUtil;

import java.util.HashMap;

/**
 * 用支付密码支付订单:支付密码加盐后 AES 加密(同设置支付密码),参数按键名排序签名.
 * 结果 result_code: "0000" 成功(record.mer_trade_code 为订单号),"8805" 支付密码错误.
 */
final class OrderRequest {
	final Activity activity;
	final HttpLoaderCallback callback;

	OrderRequest(Activity activity, HttpLoaderCallback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	/** @return 未启动的请求 */
	HttpLoadThread send(String payPassword, String token, String secKey) {
		HashMap params = new HashMap();
		String encrypted = "";
		try {
			// The first 16 characters of secKey are the key and the rest the IV. A secKey shorter
			// than 16 throws here and is caught.
			AesCipher cipher = new AesCipher(secKey.substring(0, 16), secKey.substring(16), "AES/CBC/PKCS5Padding");
			// A fixed prefix is prepended to the password before encryption, and the ciphertext is
			// sent as Base64.
			encrypted = Base64Coder.encode(cipher.encrypt("SALT_PLACEHOLDER" + payPassword));
		} catch (Exception e) {
			LogUtil.e("OrderRequest", "Exception", e);
		}
		// After any failure above, the request is still built, with paypwd set to "".
		params.put("paypwd", encrypted);
		params.put("token", token);
		params.put("ts", String.valueOf(System.currentTimeMillis()));
		// sign is added last, so it covers only paypwd, token and ts.
		params.put("sign", PPUtils.sign(params, secKey));
		return new HttpCreater().create(activity, HttpRequestMode.POST,
				"https://api.wallet.example/securePay/pay", params, null, callback);
	}
}
