/*
 * Builds the small string maps passed as event parameters. One derives a payment's elapsed time
 * and amount from what PayTimer recorded for the activity; the other wraps a single reason.
 */
package com.qihoo.gamecenter.sdk.common.stat;

import android.app.Activity;

import java.util.HashMap;

/**
 * 生成统计事件(QHStatDo.event)的参数
 */
public class StatHelper {

    /**
     * @return {"duration": 自PayTimer记录的支付开始到现在的毫秒数(没有记录时为"0"), "amount": 支付金额(分)}
     */
    public static HashMap<String, String> getPayDurationInfo(Activity activity) {
        long start = PayTimer.getPayStart(activity);
        // A start of zero or less means nothing was recorded, so the duration is 0 rather than the
        // whole epoch time. For example, a start recorded 1500 ms ago gives "1500".
        long duration = start > 0 ? System.currentTimeMillis() - start : 0L;
        HashMap<String, String> info = new HashMap<String, String>();
        info.put("duration", String.valueOf(duration));
        info.put("amount", String.valueOf(PayTimer.getPayAmount(activity)));
        return info;
    }

    /**
     * @return {"reason": reason}
     */
    public static HashMap<String, String> buildReasonMap(String reason) {
        HashMap<String, String> info = new HashMap<String, String>();
        info.put("reason", reason);
        return info;
    }
}
