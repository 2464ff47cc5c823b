/*
 * Decides whether SMS payment can be offered by running a fixed sequence of checks and stopping at
 * the first failure. That failure is logged and optionally shown as a toast. The checks cover the
 * base SMS parameters, a fixed amount, the config switch in PayConfig, airplane mode and the
 * carrier.
 */
package com.qihoo.gamecenter.sdk.pay.ui;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.strings.StringTable;
import com.qihoo.gamecenter.sdk.common.util.DeviceInfoUtil;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.pay.config.PayConfig;
import com.qihoo.gamecenter.sdk.pay.explain.PayModuleLogger;
import com.qihoo.gamecenter.sdk.pay.explain.QiHooPayHelper;

public class SmsPayChecker {

    /**
     * The message is logged whether or not it is shown.
     */
    private static void showFailure(Context context, StringTable.StringKey key, boolean needTips) {
        if (needTips) {
            ToastUtil.show(context, StringTable.getString(key));
        }
        PayModuleLogger.logInfo("CmccSmsPayUtil", StringTable.getString(key));
    }

    public static boolean checkSmsPayable(Context context, Intent intent, SmsParams params, boolean needTips) {
        if (context == null || intent == null || params == null) {
            return false;
        }

        // do/while(false) acts as a breakable block: each break reports one reason, then skips to
        // the final false.
        do {
            if (!params.isBaseValid()) {
                showFailure(context, StringTable.StringKey.sms_pay_sms_please_set_params, needTips);
                break;
            }

            if (!QiHooPayHelper.isAmountValid(intent)) {
                showFailure(context, StringTable.StringKey.sms_pay_sms_only_support_fixed_amount, needTips);
                break;
            }

            if (!PayConfig.isSmsPayEnable()) {
                showFailure(context, StringTable.StringKey.sms_pay_sms_please_add_white, needTips);
                break;
            }

            if (DeviceInfoUtil.isAirMode(context)) {
                showFailure(context, StringTable.StringKey.sms_pay_sms_not_work_on_air_mode, needTips);
                break;
            }

            if (!DeviceInfoUtil.isCmcc(context)) {
                showFailure(context, StringTable.StringKey.sms_pay_sms_only_support_cmcc, needTips);
                break;
            }

            return true;
        } while (false);

        return false;
    }

    /**
     * Builds the parameters from the intent's extras. Only isBaseValid runs, so the unset
     * extraData does not matter here.
     */
    public static boolean checkSmsPayable(Context context, Intent intent, boolean needTips) {
        return checkSmsPayable(context,
                intent,
                new SmsParams(intent.getExtras()),
                needTips);
    }
}
