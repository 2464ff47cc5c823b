package com.qihoo.gamecenter.sdk.common.account;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.CommonLog;
import com.qihoo.gamecenter.sdk.common.util.DeviceInfoUtil;
import com.qihoo.gamecenter.sdk.common.util.EncryptUtil;

import java.util.Map;
import java.util.TreeMap;

/**
 * 通行证(QUC)接口地址的生成与应答的解密.
 * 地址形如 https://passport.example/api.php?parad=urlencode(DES-Base64("k=v&...&method=...", getKey())),
 * 参数按名排序, 值先做url编码; 未带 des=0 的请求, 服务器的应答同样是用 getKey() 加密的 DES-Base64.
 */
public class QucIntfUtil {

	private static final String TAG = "QucIntfUtil";

	/** 通行证接口地址 */
	private static final String PASSPORT_URL = "https://passport.example/api.php?";

	/** parad与应答的DES密钥, 同时是CBC的IV, 必须是8个字符 */
	private static final String KEY = "Qc8Pz3Lm";

	/** 没有app key时的来源标识 */
	private static final String DEFAULT_FROM = "mpc_gamesdk";

	public static String getKey() {
		return KEY;
	}

	/**
	 * @return 来源标识 "mpc_" + appKey
	 */
	public static String getFromTag(String appKey) {
		return TextUtils.isEmpty(appKey) ? DEFAULT_FROM : "mpc_" + appKey;
	}

	/**
	 * @return 本应用(manifest中的app key)的来源标识
	 */
	public static String getContextFromTag(Context context) {
		return getFromTag(DeviceInfoUtil.getAppKey(context));
	}

	/**
	 * @param params 接口参数, 含 method
	 * @param from 请求方标识(app id / app key / sdk版本等), 以 from=getFromTag(from) 带上
	 * @return 加密的接口地址, 失败时为null
	 */
	public static String buildSignedUrl(Map<String, String> params, String from) {
		return buildSignedQuery(params, null, from, true);
	}

	/**
	 * @param clientType 客户端类型, 作为请求方标识
	 */
	public static String buildSignedUrl(Map<String, String> params, int clientType) {
		return buildSignedUrl(params, String.valueOf(clientType));
	}

	/**
	 * 不加密的接口地址(如验证码图片)
	 *
	 * @param urlParam 追加的查询串 "k=v&..."
	 */
	public static String buildUrl(Map<String, String> params, String urlParam) {
		StringBuilder url = new StringBuilder(PASSPORT_URL).append(join(sorted(params)));
		if (!TextUtils.isEmpty(urlParam)) {
			String extra = urlParam;
			while (extra.startsWith("?") || extra.startsWith("&")) {
				extra = extra.substring(1);
			}
			if (extra.length() > 0) {
				url.append('&').append(extra);
			}
		}
		return url.toString();
	}

	/**
	 * 生成完整的接口地址(也用于交给浏览器打开)
	 *
	 * @param params 接口参数, 含 method
	 * @param qid 用户qid, 非空时以 qid 参数带上
	 * @param from 请求方标识, null时用默认标识
	 * @param encrypt true 参数放入加密的parad; false 参数明文
	 * @return 地址, 加密失败时为null
	 */
	public static String buildSignedQuery(Map<String, String> params, String qid, String from, boolean encrypt) {
		TreeMap<String, String> all = sorted(params);
		if (!TextUtils.isEmpty(qid)) {
			all.put("qid", qid);
		}
		all.put("from", getFromTag(from));
		String query = join(all);
		if (!encrypt) {
			return PASSPORT_URL + query;
		}
		String parad = EncryptUtil.encryptDesBase64(query, KEY);
		if (TextUtils.isEmpty(parad)) {
			CommonLog.error(TAG, "encrypt parad failed");
			return null;
		}
		return PASSPORT_URL + "parad=" + EncryptUtil.urlEncode(parad);
	}

	/**
	 * 通行证地址的应答: 解密DES-Base64得到明文; 其它地址或已是明文(JSON)时原样返回
	 */
	public static String wrapUrl(String url, String body) {
		if (TextUtils.isEmpty(body) || url == null || !url.startsWith(PASSPORT_URL)) {
			return body;
		}
		String data = body.trim();
		if (data.startsWith("{") || data.startsWith("[")) {
			return body;
		}
		String plain = EncryptUtil.decryptDesBase64(data, KEY);
		if (plain == null) {
			CommonLog.error(TAG, "passport answer is not decryptable: ", url);
			return body;
		}
		return plain;
	}

	/** 按参数名排序, 去掉null */
	private static TreeMap<String, String> sorted(Map<?, ?> params) {
		TreeMap<String, String> sorted = new TreeMap<String, String>();
		if (params != null) {
			for (Map.Entry<?, ?> entry : params.entrySet()) {
				if (entry.getKey() != null && entry.getValue() != null) {
					sorted.put(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
				}
			}
		}
		return sorted;
	}

	/** "k=v&...", 值做url编码 */
	private static String join(TreeMap<String, String> params) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			String value = EncryptUtil.urlEncode(entry.getValue());
			sb.append(entry.getKey()).append('=').append(value != null ? value : "");
		}
		return sb.toString();
	}
}
