/*
 * Builds JSON parameter strings about a card or the device and returns them after
 * RsaUrlCipher.encryptUrlSafe. The public buildCardParams overloads all funnel into
 * buildCardParamsInternal, which adds each non-empty card field under a fixed key, but only when
 * the digested device id is non-empty. buildDeviceParams gathers IMSI, MAC, phone number and
 * optionally a location fix. buildFullDeviceParams always asks for location and also adds IMEI,
 * the raw device id and the current time.
 */
package com.qihoo.gamecenter.sdk.pay.credit;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.crypto.RsaUrlCipher;
import com.qihoo.gamecenter.sdk.common.util.DeviceInfoUtil;
import com.qihoo.gamecenter.sdk.common.util.DigestUtil;
import com.qihoo.gamecenter.sdk.pay.explain.PayModuleLogger;
import com.qihoo.gamecenter.sdk.support.util.SupportUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CreditUtil {

	/**
	 * 构造卡信息，仅包含did
	 * 
	 * @param context
	 */
	public static String buildCardParams(Context context) {
		// Every other argument is null, so at most did is set.
		return buildCardParamsInternal(context, null, null, null, null, null, null, null, null, null,
				null, null, false);
	}
	
	/**
	 * @param context
	 * @param bindId
	 * @param subBankCode
	 * @return
	 */
	public static String buildCardParams(Context context, String bindId, String subBankCode) {
		// bindId is written under the key bind_id here.
		return buildCardParamsInternal(context, bindId, null, null, null, null, null, null, null,
				null, subBankCode, null, false);
	}

	public static String buildCardParams(Context context, String bindId, String cardNo,
			String cardPhoneNo) {
		// The true flag writes bindId under bindid instead of bind_id.
		return buildCardParamsInternal(context, bindId, cardNo, null, null, cardPhoneNo, null,
				null, null, null, null, null, true);
	}

	/**
	 * 
	 * @param context
	 * @param bindId
	 * @param cardNo
	 * @param cardExpire
	 * @param cvv2
	 * @param cardPhoneNo
	 * @param idCardNo
	 * @param accName
	 * @param cardPass
	 * @param cardType
	 * @param subBankCode
	 * @param needBind
	 * 
	 * @return
	 */
	public static String buildCardParams(Context context, String bindId, String cardNo,
			String cardExpire, String cvv2, String cardPhoneNo, String idCardNo, String accName,
			String cardPass, String cardType, String subBankCode, String needBind) {
		return buildCardParamsInternal(context, bindId, cardNo, cardExpire, cvv2, cardPhoneNo,
				idCardNo, accName, cardPass, cardType, subBankCode, needBind, false);
	}

	/**
	 * 
	 * @param context
	 * @param bindId
	 * @param cardNo
	 * @param cardExpire
	 * @param cvv2
	 * @param cardPhoneNo
	 * @param idCardNo
	 * @param accName
	 * @param cardPass
	 * @param cardType
	 * @param subBankCode
	 * @param needBind
	 * @param bindIdKeyCompact
	 *            true 时 bindId 的键为 bindid，否则为 bind_id
	 * @return
	 */
	private static String buildCardParamsInternal(Context context, String bindId, String cardNo,
			String cardExpire, String cvv2, String cardPhoneNo, String idCardNo, String accName,
			String cardPass, String cardType, String subBankCode, String needBind,
			boolean bindIdKeyCompact) {

		JSONObject json = new JSONObject();
		String did = DigestUtil.digest(DeviceInfoUtil.getDeviceId(context));
		PayModuleLogger.logInfo("CreditUtil", "did=", did);
		try {

			// When the digested device id is empty no field is added at all, so an empty object
			// "{}" is encrypted.
			if (!TextUtils.isEmpty(did)) {
				json.put("did", did);

				if (!TextUtils.isEmpty(bindId)) {
					if (bindIdKeyCompact) {
						json.put("bindid", bindId);
					} else {
						json.put("bind_id", bindId);
					}
				}

				if (!TextUtils.isEmpty(cardNo)) {
					json.put("card_no", cardNo);
				}

				if (!TextUtils.isEmpty(cardExpire)) {
					json.put("card_expire", cardExpire);
				}

				if (!TextUtils.isEmpty(cvv2)) {
					json.put("cvv2", cvv2);
				}

				if (!TextUtils.isEmpty(cardPhoneNo)) {
					json.put("card_phone", cardPhoneNo);
				}

				if (!TextUtils.isEmpty(idCardNo)) {
					json.put("idno", idCardNo);
				}

				if (!TextUtils.isEmpty(accName)) {
					json.put("accname", accName);
				}

				if (!TextUtils.isEmpty(cardPass)) {
					json.put("card_pwd", cardPass);
				}

				if (!TextUtils.isEmpty(cardType)) {
					json.put("cardtype", cardType);
				}

				if (!TextUtils.isEmpty(subBankCode)) {
					json.put("sub_bank_code", subBankCode);
				}

				if (!TextUtils.isEmpty(needBind)) {
					json.put("need_bind", needBind);
				}
			}
		} catch (JSONException e) {
			// The exception is only logged; whatever was added before it is still encrypted and
			// returned.
			PayModuleLogger.logWarn("CreditUtil", e.toString());
		}

		String quickInfo = json.toString();
		PayModuleLogger.logInfo("CreditUtil", "quickInfo built");
		return RsaUrlCipher.getInstance().encryptUrlSafe(quickInfo);
	}

	public static String buildDeviceParams(Context context, boolean disableLocation) {
		JSONObject json = new JSONObject();

		String imsi = DeviceInfoUtil.getImsi(context);
		String mac = DeviceInfoUtil.getMac(context);
		String mobileNum = DeviceInfoUtil.getMobileNumber(context);

		String lat = null;
		String lng = null;
		String time = null;

		// updateLocation fills loc in place; a provider still empty afterwards is treated as no
		// fix, and no position is sent.
		if (!disableLocation) {
			Location loc = new Location("");
			PayModuleLogger.logInfo("CreditUtil", "start updateLocation");
			SupportUtils.updateLocation(context, loc);
			PayModuleLogger.logInfo("CreditUtil", "end updateLocation");
			if (loc != null && !TextUtils.isEmpty(loc.getProvider())) {
				PayModuleLogger.logInfo("CreditUtil", "loc=", loc.toString());

				lat = String.valueOf(loc.getLatitude());
				lng = String.valueOf(loc.getLongitude());
				time = String.valueOf(loc.getTime());
			}
		}

		try {
			if (!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lng)) {
				// Example: "31.2|121.5|123456"; strings longer than 64 characters are cut to 64,
				// which can shorten the time part.
				String positionValue = lat + "|" + lng + "|" + time;
				if (positionValue.length() > 64) {
					positionValue = positionValue.substring(0, 64);
				}

				json.put("position", positionValue);
			}

			if (!TextUtils.isEmpty(imsi)) {
				json.put("imsi", imsi);
			}

			if (!TextUtils.isEmpty(mac)) {
				json.put("mac", mac);
			}

			if (!TextUtils.isEmpty(mobileNum)) {
				json.put("mobile_num", mobileNum);
			}

		} catch (JSONException e) {
			PayModuleLogger.logError("CreditUtil", e.toString());
		}

		String deviceInfo = json.toString();
		return RsaUrlCipher.getInstance().encryptUrlSafe(deviceInfo);
	}

	/**
	 * 构造设备信息(IMSI，坐标信息，MAC,移动电话号码)
	 */
	public static String buildDeviceParams(Context context) {
		// Location lookup stays enabled in this overload.
		return buildDeviceParams(context, false);
	}

	public static String buildFullDeviceParams(Context context) {
		JSONObject json = new JSONObject();

		String imsi = DeviceInfoUtil.getImsi(context);
		String mac = DeviceInfoUtil.getMac(context);
		String mobileNum = DeviceInfoUtil.getMobileNumber(context);

		// Unlike buildCardParamsInternal, the device id is sent here undigested, under device_id.
		String did = DeviceInfoUtil.getDeviceId(context);
		String imei = DeviceInfoUtil.getImei(context);

		Location loc = new Location("");
		PayModuleLogger.logInfo("CreditUtil", "start updateLocation");
		SupportUtils.updateLocation(context, loc);
		PayModuleLogger.logInfo("CreditUtil", "end updateLocation");
		String lat = null;
		String lng = null;
		String time = null;
		if (loc != null && !TextUtils.isEmpty(loc.getProvider())) {
			PayModuleLogger.logInfo("CreditUtil", "loc=", loc.toString());

			lat = String.valueOf(loc.getLatitude());
			lng = String.valueOf(loc.getLongitude());
			time = String.valueOf(loc.getTime());
		}

		try {
			if (!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lng)) {
				String positionValue = lat + "|" + lng + "|" + time;
				if (positionValue.length() > 64) {
					positionValue = positionValue.substring(0, 64);
				}

				json.put("position", positionValue);
			}

			if (!TextUtils.isEmpty(imsi)) {
				json.put("imsi", imsi);
			}

			if (!TextUtils.isEmpty(mac)) {
				json.put("mac", mac);
			}

			if (!TextUtils.isEmpty(mobileNum)) {
				json.put("mobile_num", mobileNum);
			}

			if (!TextUtils.isEmpty(imei)) {
				json.put("imei", imei);
			}

			if (!TextUtils.isEmpty(did)) {
				json.put("device_id", did);
			}

			// Milliseconds from System.currentTimeMillis; this key is added even when every other
			// field is empty.
			json.put("device_time", System.currentTimeMillis());

		} catch (JSONException e) {
			PayModuleLogger.logWarn("CreditUtil", e.toString());
		}

		String deviceInfo = json.toString();
		return RsaUrlCipher.getInstance().encryptUrlSafe(deviceInfo);
	}
}
