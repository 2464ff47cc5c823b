/*
 * Collects the fields of a carrier SMS payment from intent extras, checks each against a fixed
 * length and concatenates them into the message text. The constructor fills optional fields with
 * defaults that already have the right length. cp_id, cp_serviceid and consumer_code must come
 * from the caller. extraData must be set with setExtraData before buildSmsMessage or sendSms, or
 * validation fails.
 */
package com.qihoo.gamecenter.sdk.pay.ui;

import android.os.Bundle;
import android.telephony.SmsManager;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.pay.explain.PayModuleLogger;

public class SmsParams {

    private String feeType;

    private String cpId;
    private String cpServiceId;
    private String consumerCode;

    private String fid;
    private String packageId;
    private String cpSign;

    private String extraData;

    /**
     * extras must be non-null, because it is dereferenced directly here and in getBundleString.
     */
    public SmsParams(Bundle extras) {
        feeType = getBundleString(extras, "fee_type", "12");
        cpId = extras.getString("cp_id");
        cpServiceId = extras.getString("cp_serviceid");
        consumerCode = extras.getString("consumer_code");
        fid = getBundleString(extras, "fid", "1000");
        packageId = getBundleString(extras, "package_id", "000000000000");
        cpSign = getBundleString(extras, "cp_sign", "000000");
    }

    private String getBundleString(Bundle extras, String key, String defaultValue) {

        String value = extras.getString(key);

        // An empty value counts as absent, so an empty extra also gets the default.
        if (TextUtils.isEmpty(value)) {
            value = defaultValue;
        }

        return value;
    }

    private boolean isWrongLength(String s, int len) {
        // Null counts as the wrong length, so any unset field fails validation.
        return (s == null || s.length() != len);
    }

    private boolean isAllValid() {
        if (isWrongLength(feeType, 2)) {
            return false;
        }

        if (!isBaseValid()) {
            return false;
        }

        if (isWrongLength(fid, 4)) {
            return false;
        }

        if (isWrongLength(packageId, 12)) {
            return false;
        }

        if (isWrongLength(cpSign, 6)) {
            return false;
        }

        if (isWrongLength(extraData, 16)) {
            return false;
        }

        return true;
    }

    /**
     * 透传参数，长度16位
     */
    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    public boolean isBaseValid() {
        if (isWrongLength(cpId, 6)) {
            return false;
        }

        if (isWrongLength(cpServiceId, 12)) {
            return false;
        }

        if (isWrongLength(consumerCode, 12)) {
            return false;
        }

        return true;
    }

    /**
     * Returns null when any field fails validation; otherwise the text is 2+6+12+12+4+12+6+16 = 70
     * characters long.
     */
    public String buildSmsMessage() {
        if (!isAllValid()) {
            return null;
        }

        StringBuilder sb = new StringBuilder();
        sb.append(feeType).append(cpId).append(cpServiceId).append(consumerCode);
        sb.append(fid).append(packageId).append(cpSign).append(extraData);
        PayModuleLogger.logInfo("CmccSms", "getPaySmsMsg=",sb.toString());

        return sb.toString();
    }

    public String buildPayInfo() {
        StringBuilder sb = new StringBuilder();
        // Does no validation. With valid fields the result is 30 characters, and a null field is
        // appended as the text "null".
        sb.append(cpId).append(cpServiceId).append(consumerCode);
        PayModuleLogger.logInfo("CmccSms", "getPayInfo1=",sb.toString());
        return sb.toString();
    }

    public void sendSms() {
        String text = buildSmsMessage();
        // Nothing is sent when validation failed. No sent or delivery intents are passed, so the
        // outcome is not reported back.
        if (!TextUtils.isEmpty(text)) {
            SmsManager.getDefault().sendTextMessage("106588992", null, text, null, null);
        }
    }
}
