/*
 * Persists, through PrefsUtil, the start time and amount of the latest payment so that a later
 * statistics step can read them back. Each savePayStart overwrites both values.
 */
package com.qihoo.gamecenter.sdk.common.stat;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.util.PrefsUtil;

/**
 * 支付计时: 记录一次支付的开始时间和金额, 供支付结果统计(StatHelper)使用
 */
public class PayTimer {

    private static final String KEY_START = "stat_pay_start_time";

    private static final String KEY_AMOUNT = "stat_pay_amount";

    /**
     * 记录支付开始(当前时间)和金额
     *
     * @param amount 支付金额(分), null 记为0
     */
    public static void savePayStart(Context context, Long amount) {
        PrefsUtil.putLong(context, KEY_START, System.currentTimeMillis());
        // A null amount is stored as 0, the same value reported when nothing was saved, so the two
        // cases cannot be told apart.
        PrefsUtil.putLong(context, KEY_AMOUNT, amount != null ? amount.longValue() : 0L);
    }

    /**
     * @return 最近一次支付开始的时间(毫秒), 没有记录时为0
     */
    public static long getPayStart(Context context) {
        return PrefsUtil.getLong(context, KEY_START);
    }

    /**
     * @return 最近一次支付的金额(分), 没有记录时为0
     */
    public static long getPayAmount(Context context) {
        return PrefsUtil.getLong(context, KEY_AMOUNT);
    }
}
