/*
 * Places an order that is paid from the logged-in account and returns the raw POST response
 * string. The two login cookie values are trimmed and packed into a JSON map, RSA-encrypted and
 * sent as pay_info1, next to order fields from the Intent. The map is then signed and copied into
 * form pairs for postForm.
 */
package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import com.qihoo.gamecenter.sdk.common.account.AccountState;
import com.qihoo.gamecenter.sdk.common.crypto.RsaUrlCipher;
import com.qihoo.gamecenter.sdk.common.http.HttpExecutor;
import com.qihoo.gamecenter.sdk.common.task.BaseAsyncTask;
import com.qihoo.gamecenter.sdk.common.util.DeviceInfoUtil;
import com.qihoo.gamecenter.sdk.common.util.JsonUtils;
import com.qihoo.gamecenter.sdk.pay.credit.CreditUtil;
import com.qihoo.gamecenter.sdk.pay.explain.PayModuleLogger;
import com.qihoo.gamecenter.sdk.pay.explain.PayStatParams;

public class QCoinOrderTask extends BaseAsyncTask {
	
	private HttpExecutor httpClient;

	public QCoinOrderTask(Context context, Intent intent) {
		super(context, intent);
		httpClient = HttpExecutor.getInstance(context);
	}

	@Override
	protected String doRequest(String... params) {
		// Index 0 is read as the Q value and index 1 as the T value; the array needs at least two
		// entries.
		String strQT[] = AccountState.getQtCookies();
		Map qtMap = new HashMap();
		if (! TextUtils.isEmpty(strQT[0])) {
			// substring(2) drops the first two characters, so "xxabc" becomes "abc"; a non-empty
			// value shorter than two characters makes substring throw.
			qtMap.put("Q", strQT[0].substring(2));
		}
		if (! TextUtils.isEmpty(strQT[1])) {
			qtMap.put("T", strQT[1].substring(2));
		}
		// Empty cookie values are skipped, so the encrypted map can hold one entry, both, or
		// neither.
		String strQTCookie = JsonUtils.mapToJsonString(qtMap);
		PayModuleLogger.logInfo("QiHooCoinOrderTask", "The QT cookie str is built");
		String strEnc = RsaUrlCipher.getInstance().encryptUrlSafe(strQTCookie);
		// 设置请求参数
		Map<String, String> requestParams = new TreeMap<String, String>();
		requestParams.put("access_token", intent.getStringExtra("access_token"));	// 参数: app的access_token
		requestParams.put("amount", intent.getStringExtra("pay_amount"));	// 参数: 支付金额
		requestParams.put("app_ext1", intent.getStringExtra("app_ext_1"));	// 参数: 开发者自定义字段
		requestParams.put("app_ext2", intent.getStringExtra("app_ext_2"));	// 参数: 开发者自定义字段
		requestParams.put("app_key", DeviceInfoUtil.getAppKey(context));	// 参数: app key
		requestParams.put("app_order_id", intent.getStringExtra("app_order_id"));	// 参数: app的订单id
		requestParams.put("app_uid", intent.getStringExtra("app_user_id"));	// 参数: app的用户id
		requestParams.put("app_uname", intent.getStringExtra("app_user_name"));	// 参数: app的用户名称
		requestParams.put("bank_code", "MOBILE_QCOIN");	// q币的bank code
		requestParams.put("notify_uri", intent.getStringExtra("notify_uri"));	// 参数: 订单结果的通知地址
		requestParams.put("platform_id", "2");	// 参数: platform id,固定为2
		requestParams.put("pay_mode", "21");	// 参数: pay mode,固定为21
		requestParams.put("product_id", intent.getStringExtra("product_id"));	// 参数: 商品编号
		requestParams.put("product_name", intent.getStringExtra("product_name"));	// 参数: 商品名称
		requestParams.put("sign_type", "md5");	// 参数: 签名类型字符串
		requestParams.put("user_id", intent.getStringExtra("qihoo_user_id"));	// 参数: qihoo账号的user id
		requestParams.put("src", DeviceInfoUtil.getSrc(context));
		// sign_attr "1" matches CreditPayTask, where it also comes with an encrypted pay_info1.
		requestParams.put("sign_attr", "1");
		requestParams.put("pay_info1", strEnc); // 加密后的QT cookie
		String quick_info = CreditUtil.buildCardParams(context);
		if (!TextUtils.isEmpty(quick_info)) {
			requestParams.put("quick_info", quick_info);
		}
		// Uses buildDeviceParams, the same call as MobileCardPayTask.
		String risk_control = CreditUtil.buildDeviceParams(context);
		if (!TextUtils.isEmpty(risk_control)) {
			requestParams.put("risk_control", risk_control);
		}
		
		requestParams.put("st", PayStatParams.buildStatParam("1"));
		// 对参数计算签名
		DeviceInfoUtil.sign(requestParams, DeviceInfoUtil.getSignSecret(context));
						
		
		// The signed map is copied in TreeMap key order into the form pairs that postForm sends.
		ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> param : requestParams.entrySet()) {
			if (null != param) {
				// The access token is logged as "***"; every other key and value is logged as it
				// stands.
				PayModuleLogger.logInfo("QiHooCoinOrderTask", param.getKey(),
						"=", "access_token".equals(param.getKey()) ? "***" : param.getValue());
				postParams.add(new BasicNameValuePair(param.getKey(), param
						.getValue()));
			}
		}
		
		return httpClient.postForm("https://game-service.example/internal/mobile_pay.json?", postParams);
	}

	@Override
	protected Object doInBackground(Object[] params) {
		// Needs a String[] at run time, or the cast throws ClassCastException.
		return doRequest((String[]) params);
	}
}
