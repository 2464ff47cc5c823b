/*
 * Holds pay-module switches as static fields with defaults and overwrites them from a server JSON
 * config in parseConfig. The same parse pushes the binding flag and the card list into
 * CreditConfig, so loading a config replaces any cached cards. Other classes read these values
 * through the static getters; for example, SmsPayChecker reads isSmsPayEnable.
 */
package com.qihoo.gamecenter.sdk.pay.config;

import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.DebugFlags;
import com.qihoo.gamecenter.sdk.pay.credit.BindCardInfo;
import com.qihoo.gamecenter.sdk.pay.explain.PayModuleLogger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayConfig {
    private static boolean smsPayEnable = false;

    private static boolean debugMode = DebugFlags.DEBUG;

    /**
     * Default of 20000, which is also used when the config omits credit_verify_amount.
     */
    private static int creditVerifyAmount = 200 * 100;
    private static boolean refreshMultiBind = true;

    private static boolean switchEnabled = false;

    private static String host = "www.mo9.com.cn";

    public static void setHost(String host) {
        PayConfig.host = host;
    }

    public static void setSwitchEnabled(boolean enabled) {
        switchEnabled = enabled;
    }

    public static boolean isSwitchEnabled() {
        return switchEnabled;
    }

    public static String getHost() {
        // Falls back to the built-in default host when the stored host is null or empty.
        return (TextUtils.isEmpty(host)) ? "www.mo9.com.cn" : host;
    }

    /**
     * Applies settings only when error_code is 0; a missing error_code reads as -1 and the whole
     * config is ignored. Only the JSONObject constructor here can throw JSONException, since the
     * opt accessors return defaults. Malformed text therefore leaves every setting unchanged.
     */
    public static void parseConfig(String str) {
        try {
            if (!TextUtils.isEmpty(str)) {
                JSONObject root = new JSONObject(str);
                int err_code = root.optInt("error_code", -1);
                if (err_code == 0) {
                    PayConfig.smsPayEnable = root.optInt("can_use_sms", 0) == 1;
                    PayModuleLogger.logInfo("PayConfig", "sSmsPayEnable=", smsPayEnable);

                    PayConfig.creditVerifyAmount = root.optInt("credit_verify_amount", 200 * 100);
                    PayModuleLogger.logInfo("PayConfig", "sCreditVerifyAmount=", creditVerifyAmount);

                    // Stays on unless the server sends a value other than 1; a missing key keeps
                    // the refresh enabled.
                    PayConfig.refreshMultiBind = root.optInt("credit_reload_multi", 1) == 1;
                    PayModuleLogger.logInfo("PayConfig", "sShouldRefreshMultiBind=", refreshMultiBind);
                    
                    

                    JSONObject cardStruct = root.optJSONObject("bind_cards");
                    boolean bindSucc = false;
                    ArrayList<BindCardInfo> cards = null;
                    if (cardStruct != null) {
                        bindSucc = (cardStruct.optInt("succ", 0) == 1);
                        JSONArray cardInfos = cardStruct.optJSONArray("cards");
                        if (cardInfos != null) {
                            int cardCount = cardInfos.length();
                            // Entries for which BindCardInfo.fromJson returns null are skipped, so
                            // the list can be shorter than the JSON array.
                            cards = new ArrayList(cardCount);
                            for (int i = 0; i < cardCount; ++i) {
                                BindCardInfo info = BindCardInfo.fromJson(cardInfos.optJSONObject(i));
                                if (info != null) {
                                    cards.add(info);
                                    PayModuleLogger.logInfo("PayConfig", info.toString());
                                }
                            }
                        }
                    }
                    PayModuleLogger.logInfo("PayConfig", "sBindQuerySucc=", bindSucc);
                    // Runs even without a bind_cards object: the flag becomes false and
                    // setBindCards(null) empties the cached list.
                    CreditConfig.setBindSucc(bindSucc);
                    CreditConfig.setBindCards(cards);

                }
            }
        } catch (JSONException e) {
            PayModuleLogger.logError("PayConfig", e.toString());
        }
    }

    public static boolean isSmsPayEnable() {
        return smsPayEnable;
    }

    public static boolean isMultiBindRefresh() {
        return refreshMultiBind;
    }

}
