/*
 * Manages the list of payment channels: a built-in default list, a server-fetched list cached in
 * preferences as JSON, and conversion between PayChannel objects and that JSON. updatePayType runs
 * one PayTypeTask at a time, guarded by the static typeRequest. On success it parses the response,
 * saves it through savePayTypes and then notifies the registered listener. loadPayTypes reads the
 * cache back through parsePayTypes, or returns the defaults when nothing is cached. Only channels
 * present in defaultPayTypes are written to the cache.
 */
package com.qihoo.gamecenter.sdk.pay.explain;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.task.CancelableCallback;
import com.qihoo.gamecenter.sdk.common.util.JsonUtils;
import com.qihoo.gamecenter.sdk.common.util.PrefsUtil;
import com.qihoo.gamecenter.sdk.pay.PayChannel;
import com.qihoo.gamecenter.sdk.pay.task.PayTypeTask;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayTypeUtils {
	/**
	 * Non-null only while a request is pending; updatePayType checks it to ignore calls that
	 * overlap that request, and the callback clears it.
	 */
	private static PayTypeTask typeRequest;
	private static OnPayTypesUpdated updateListener;

	/**
	 * 支付方式列表(缓存)更新后的通知
	 */
	public interface OnPayTypesUpdated {
		void onPayTypesUpdated();
	}

	/**
	 * @param listener updatePayType 保存了新的支付方式列表后得到通知, null 为取消
	 */
	public static void setOnPayTypesUpdated(OnPayTypesUpdated listener) {
		updateListener = listener;
	}

	/**
	 * Wraps the channels in the same envelope parsePayTypes reads (error_code, last_modified,
	 * records), so the cache can be parsed back. Returns null for a null or empty list or on a
	 * JSONException. last_modified is written as "0", so a cache read never hits the
	 * unchanged-timestamp shortcut in parsePayTypes.
	 */
	private static String buildPayTypesJson(List allTypes) {
		String content = null;
		if ((allTypes != null) && (!allTypes.isEmpty())) {
			List defaultTypes = defaultPayTypes();

			JSONArray recordsArray = new JSONArray();

			// only channels that are also in the built-in list are cached
			for (Iterator i = allTypes.iterator(); i.hasNext();) {
				PayChannel payChannel = (PayChannel) i.next();
				// Membership is decided by PayChannel's equals against a fresh default list, so a
				// server channel that has no built-in counterpart is not cached.
				if (defaultTypes.contains(payChannel)) {
					JSONObject jobj = payTypeToJson(payChannel);
					if (jobj != null) {
						recordsArray.put(jobj);
					}

				}

			}

			JSONObject jobj = new JSONObject();
			try {
				jobj.put("last_modified", "0");
				jobj.put("error_code", "0");
				jobj.put("records", recordsArray);
			} catch (JSONException e) {
				PayModuleLogger.logWarn("PayTypeUtils", e.toString());
				return null;
			}
			content = jobj.toString();
		}

		return content;
	}

	/**
	 * Turns the envelope into PayChannel objects and never returns null. An unparsable body, an
	 * error_code other than 0 (a missing one counts as -1) or missing or empty records all give an
	 * empty list.
	 */
	public static ArrayList parsePayTypes(Context context, String content) {
		ArrayList payTypes = new ArrayList();

		JSONObject contentJson = JsonUtils.parseJsonObject(content);
		if (null == contentJson) {
			return payTypes;
		}

		int errorCode = contentJson.optInt("error_code", -1);
		if (errorCode == 0) {
			long lastModified = contentJson.optLong("last_modified");
			JSONArray records = contentJson.optJSONArray("records");

			// A nonzero last_modified that equals the stored one means nothing changed and yields
			// an empty list. For example, stored 42 and received 42 returns []. A received 0, as
			// in the cache, always parses.
			if ((lastModified == 0L)
					|| (lastModified != PayPreferences.getLastModifiedV105(context))) {
				if ((records == null) || (records.length() <= 0)) {
					return payTypes;
				}

				int typeCount = records.length();
				for (int i = 0; i < typeCount; i++) {
					JSONObject typeJson = records.optJSONObject(i);
					PayChannel channel = new PayChannel();
					// The code is trimmed, so " zfb " and "zfb" become the same code.
					channel.setCode(typeJson.optString("bank_code").trim());
					channel.setName(typeJson.optString("name"));
					channel.setMoneyType(typeJson.optInt("money_type"));
					channel.setMinMoney(typeJson.optInt("min_money"));
					channel.setMaxMoney(typeJson.optInt("max_money"));
					channel.setTip(typeJson.optString("tip"));
					channel.setActionText(typeJson.optString("action_text"));
					channel.setTpl(typeJson.optString("tpl"));
					channel.setMoreTip(typeJson.optInt("more_tip", 0));
					channel.setRate(Float.valueOf(typeJson.optString("rate"))
							.floatValue());
					channel.setDefaultMoney(typeJson.optInt("default_money"));

					JSONArray optionsJsonArray = typeJson.optJSONArray("options");
					if (optionsJsonArray != null) {
						int optionsCount = optionsJsonArray.length();
						if (optionsCount > 0) {
							List optionsList = new ArrayList();
							for (int j = 0; j < optionsCount; j++) {
								String option = optionsJsonArray.optString(j);
								// Blank options are skipped, so the resulting array can be shorter
								// than the JSON array.
								if (!TextUtils.isEmpty(option)) {
									optionsList.add(option);
								}
							}
							channel
									.setOptions((String[]) optionsList
											.toArray(new String[optionsList
													.size()]));
						}
					}

					JSONArray bankJsonArray = typeJson.optJSONArray("banks");
					if (bankJsonArray != null) {
						int bankCount = bankJsonArray.length();
						if (bankCount > 0) {
							List bankCodeList = new ArrayList();
							for (int j = 0; j < bankCount; j++) {
								JSONObject bankJson = bankJsonArray
										.optJSONObject(j);
								if (bankJson != null) {
									String bankCode = bankJson.optString("code");
									String bankName = bankJson.optString("name");
									if ((!TextUtils.isEmpty(bankCode))
											&& (!TextUtils.isEmpty(bankName))) {
										// Each bank is flattened to "code~name", the form
										// payTypeToJson splits apart again. Entries missing either
										// part are dropped.
										bankCodeList.add(bankCode + "~"
												+ bankName);
									}

								}

							}

							channel
									.setBanks((String[]) bankCodeList
											.toArray(new String[bankCodeList
													.size()]));
						}
					}

					payTypes.add(channel);
				}

				// The timestamp is stored only after every record has parsed, and never when it is
				// 0, so parsing the cache does not overwrite the server's value.
				if (lastModified != 0L) {
					PayPreferences
							.setLastModifiedV105(context, lastModified);
				}
			}
		}

		return payTypes;
	}

	/**
	 * Builds a fresh list of seven built-in channels on each call. This list is also the whitelist
	 * in buildPayTypesJson, so a channel must be added here before its server version can be
	 * cached.
	 */
	private static List defaultPayTypes() {
		List defaultTypes = new ArrayList();

		String[] zfbAmountWeight = { "500", "1000", "2000", "5000", "10000",
				"20000", "50000", "100000" };
		PayChannel zfb = new PayChannel(
				"zfb",
				"支付宝",
				0,
				100,
				10000000,
				"确认无误后去支付宝付款",
				"去支付宝付款",
				1.0F,
				"360bi",
				zfbAmountWeight, null, 0, 5000);

		String[] mobileCardAmountWeight = { "1000", "2000", "3000", "5000", "10000", "30000" , "50000"};
		
		PayChannel mobileCard = new PayChannel(
				"MOBILE_CARD",
				"充值卡",
				0,
				100,
				50000,
				"所选面值与卡实际面值不符时，卡内余额将充入360币", // mobile_card_tip
				"立即付款", 1.0F, "CARD", mobileCardAmountWeight, null, 1,
				5000);
		String[] wyAmountWeight = { "500", "1000", "2000", "5000", "10000",
				"20000", "50000", "100000" };
		PayChannel bankQuickpay = new PayChannel(
				"BANK_QUICKPAY",
				"银行卡",
				0,
				100,
				500000,
				null,//bank_quickpay_tip
				"立即支付",
				1.0F,
				"360bi",
				wyAmountWeight, null, 0, 5000);

		String[] jcAmountWeight = { "500", "1000", "2000", "5000", "10000",
				"20000", "50000", "100000" };
		PayChannel jc = new PayChannel("JCARD", "骏网卡", 0, 100, 300000000,
				null, "立即付款", 1.0F,
				"JCARD",
				jcAmountWeight, null, 0, 5000);
		
		String[] bi360AmountWeight = { "500", "1000", "2000", "5000", "10000",
				"20000", "50000", "100000" };
		PayChannel bi360 = new PayChannel(
				"360bi",
				"360币",
				1,
				100,
				9999900,
				"若余额不足，请去电脑上充值：https://wallet.example",
				"用360币支付",
				1.0F,
				"360bi",
				bi360AmountWeight, null, 0, 5000);
		String[] qcoinAmountWeight = { "500", "1000", "2000", "5000", "10000",
				"20000", "50000", "100000" };
		PayChannel qcoin = new PayChannel(
				"MOBILE_QCOIN",
				"Q币",
				1,
				100,
				9999900,
				"若余额不足，请去电脑上充值：https://wallet.example",
				"用Q币支付",
				1.0F,
				"360bi",
				qcoinAmountWeight, null, 0, 5000);
		PayChannel creditPlay = new PayChannel("CREDIT_MO9", "先玩后付",
				0, 100, 500000,
				"先玩后付，先消费后还款，不扣话费", "查询信用额度", 1.0F, "mo9", null,
				null, 0, 3000);

		// The insertion order below is the order of the returned list.
		defaultTypes.add(bankQuickpay);
		defaultTypes.add(zfb);
		defaultTypes.add(creditPlay);
		defaultTypes.add(mobileCard);
		defaultTypes.add(jc);
		defaultTypes.add(bi360);
		defaultTypes.add(qcoin);
		

		return defaultTypes;
	}

	/**
	 * intent is unused. If the cache exists but parses to nothing, the result is an empty list
	 * rather than the defaults.
	 */
	public static List<PayChannel> loadPayTypes(Context context, Intent intent) {
		String cacheTypes = PrefsUtil.getString(context,
				"com.qihoo.gamecenter.sdk.pay.types_v105");
		if (TextUtils.isEmpty(cacheTypes)) {
			return defaultPayTypes();
		}

		return parsePayTypes(context, cacheTypes);
	}

	/**
	 * Produces one record in the shape parsePayTypes reads. Returns null for a null channel or on
	 * a JSONException, and buildPayTypesJson then skips that channel.
	 */
	private static JSONObject payTypeToJson(PayChannel channel) {
		if (channel == null) {
			return null;
		}

		JSONObject result = new JSONObject();
		try {
			result.put("bank_code", channel.getCode());
			result.put("name", channel.getName());
			result.put("money_type", channel.getMoneyType());
			result.put("rate", channel.getRate());
			result.put("tpl", channel.getTpl());
			result.put("min_money", channel.getMinMoney());
			result.put("max_money", channel.getMaxMoney());
			result.put("tip", channel.getTip());
			result.put("action_text", channel.getActionText());
			result.put("more_tip", channel.getMoreTip());

			// CREDIT_MO9 is always cached with default_money 3000, whatever value the channel
			// holds.
			if (channel.getCode().equals("CREDIT_MO9"))
				result.put("default_money", 3000);
			else {
				result.put("default_money", channel.getDefaultMoney());
			}

			String[] optionList = channel.getOptions();
			if ((optionList != null) && (optionList.length > 0)) {
				JSONArray optionsJObj = new JSONArray();
				for (String option : optionList) {
					if (!TextUtils.isEmpty(option)) {
						optionsJObj.put(option);
					}
				}
				result.put("options", optionsJObj);
			}

			String[] banks = channel.getBanks();
			if ((banks != null) && (banks.length > 0)) {
				JSONArray banksArray = new JSONArray();

				for (String bankCodes : banks) {
					if (!TextUtils.isEmpty(bankCodes)) {
						// The entries are the "code~name" strings built by parsePayTypes. A name
						// that contains "~" splits into three parts and is dropped; for example,
						// "01~A~B" is not written.
						String[] bankInfo = bankCodes.split("~");

						if (bankInfo.length == 2) {
							JSONObject bankJsonObject = new JSONObject();
							bankJsonObject.put("code", bankInfo[0]);
							bankJsonObject.put("name", bankInfo[1]);
							banksArray.put(bankJsonObject);
						}
					}
				}

				result.put("banks", banksArray);
			}
		} catch (JSONException e) {
			PayModuleLogger.logError("PayTypeUtils", e.toString());

			return null;
		}
		return result;
	}

	/**
	 * Starts the task with the application context. While a task is pending, further calls do
	 * nothing, even if they pass a different intent or stParam.
	 */
	public static void updatePayType(final Context context, Intent intent,
			String stParam) {
		PayModuleLogger.logInfo("PayTypeUtils",
				" --> updatePayType --> statParam", stParam);
		if (typeRequest == null) {
			typeRequest = new PayTypeTask(context.getApplicationContext(),
					intent);
			typeRequest.start(new CancelableCallback() {
				@Override
				public void onComplete(int resultCode, String msg,
						JSONObject content) {
					// An unchanged last_modified parses to an empty list. That saves nothing and
					// does not fire the listener.
					if ((resultCode == 0) && (content != null)) {
						String resultContent = content.toString();
						ArrayList payTypes = PayTypeUtils.parsePayTypes(
								context, resultContent);

						PayTypeUtils.savePayTypes(context, payTypes);
						if (!payTypes.isEmpty() && updateListener != null) {
							updateListener.onPayTypesUpdated();
						}
					}
					// Cleared on every outcome, including failure, so the next updatePayType call
					// can start a new request.
					PayTypeUtils.typeRequest = null;
				}
			}, stParam);
		}
	}

	/**
	 * Writes nothing for a null or empty list or a JSON failure, so the previous cache is kept. A
	 * non-empty list with no built-in channels still saves an envelope with empty records.
	 */
	public static void savePayTypes(Context context, List list) {
		String payTypesJsonContent = buildPayTypesJson(list);
		if (!TextUtils.isEmpty(payTypesJsonContent))
			PrefsUtil.putString(context, "com.qihoo.gamecenter.sdk.pay.types_v105",
					payTypesJsonContent);
	}
}
