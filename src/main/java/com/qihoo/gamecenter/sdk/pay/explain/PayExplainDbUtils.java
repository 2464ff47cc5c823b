/*
 * Returns the explanatory text shown for a pay channel, read from preferences under a key built
 * from a package-path prefix plus the channel code. When nothing is stored yet, it answers from a
 * built-in table of channel texts keyed the same way and writes that whole table to preferences on
 * a new thread. Each call also starts a network task for the channel. If the response carries a
 * non-empty "guide", that text is stored through saveExplain, so it only shows up on a later call.
 * saveExplain is the single writer: it skips empty texts and strips carriage returns.
 */
package com.qihoo.gamecenter.sdk.pay.explain;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.task.LegacyTaskCallback;
import com.qihoo.gamecenter.sdk.common.util.PrefsUtil;
import com.qihoo.gamecenter.sdk.pay.PayChannel;
import com.qihoo.gamecenter.sdk.pay.task.BankPayGuideTask;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PayExplainDbUtils {

    /**
     * The caller gets the stored or built-in text at once and never the network result of this
     * same call; c must be non-null since its code is read first, and an unknown channel with
     * nothing stored yields "".
     */
    public static String loadExplain(Context context, Intent i, PayChannel c) {
        String prefsKey = buildExplainKey(c.getCode());
        String result = PrefsUtil.getString(context, prefsKey);

        // TextUtils.isEmpty is true for both null and "", so a missing preference falls through to
        // the built-in texts.
        if (TextUtils.isEmpty(result)) { // 未初始化过
            Map map = createDefaultExplains();
            // The table uses the same key form, so code "zfb" finds its entry; codes not in the
            // table give null here and so an empty result.
            PayChannel tmp = (PayChannel) map.get(prefsKey);
            result = tmp != null ? tmp.getExplain() : ""; // 内置说明中没有的渠道, 待服务器给出

            // All built-in entries are written, not just this channel's, so one miss fills the
            // keys of every listed channel.
            saveExplainsInBackground(context, map);
        }

        // The network task runs on every call, even when a stored text was found.
        new BankPayGuideTask(context, i, c.getCode()).start(new LegacyTaskCallback() {
            @Override
            public void onResult(String s, Context ctx) {
                this.setNetworkResult(s);

                // Null content, or a missing or empty "guide" (optString returns "" for a missing
                // key), leaves the stored text unchanged.
                JSONObject o = getContent();
                if (o != null) {
                    String guide = o.optString("guide");
                    if (!TextUtils.isEmpty(guide)) {
                        // Code and name are kept from the requested channel; only the explain text
                        // is replaced.
                        PayChannel guideChannel = new PayChannel(c.getCode(), c.getName(), guide);
                        saveExplain(ctx, guideChannel);
                    }
                }
            }
        });

        return result;
    }

    /**
     * String.concat throws NullPointerException on a null code.
     */
    private static String buildExplainKey(String queKey) {
        return "com.qihoo.gamecenter.sdk.pay.explain.".concat(queKey);
    }

    /**
     * Builds a fresh raw map on each call from prefixed key to PayChannel, with twelve distinct
     * codes; callers cast the values back to PayChannel.
     */
    @SuppressWarnings("rawtypes")
    private static Map createDefaultExplains() {
        Map m = new HashMap();

        PayChannel tmp;

        tmp = new PayChannel("zfb", "支付宝", "如检测您本地未安装支付宝，则自动为您安装");
        m.put(buildExplainKey(tmp.getCode()), tmp);

        tmp = new PayChannel("360bi", "360币", "•1元人民币兑换1个币；\n•若360币余额不足，请到https://pay.example/ 为您的账户进行充值");
        m.put(buildExplainKey(tmp.getCode()), tmp);

        tmp = new PayChannel("SZX_CARD", "移动充值卡", "•充值卡账户和密码如有不符可能会导致交易失败，可能造成充值卡失效，并可能无法找回！\n" + "•支持全国卡 \n•支持如下地方卡：\n广州地方卡（卡号17位，卡密18位）\n江苏地方卡（卡号16位，卡密17位）\n浙江地方卡（卡号10位，卡密8位）\n辽宁地方卡（卡号16位，卡密21位） \n福建地方卡（卡号16位，卡密17位）\n" + "除此之外，其它地方卡均不支持 \n" + "•不支持其它运营商发行的增值业务卡，例如彩铃卡等");
        m.put(buildExplainKey(tmp.getCode()), tmp);

        tmp = new PayChannel("LT_CARD", "联通一卡付", "•充值卡账户和密码如有不符可能会导致交易失败，可能造成充值卡失效，并可能无法找回！\n" + "•支持全国卡（卡号15位，卡密19位）\n•不支持其它运营商发行的增值业务卡，例如彩铃卡等");
        m.put(buildExplainKey(tmp.getCode()), tmp);

        tmp = new PayChannel("DX_CARD", "电信充值卡", "•充值卡账户和密码如有不符可能会导致交易失败，可能造成充值卡失效，并可能无法找回！\n" + "•仅支持全国通用的中国电信充值付费卡（卡号19位，卡密18位）\n•不支持地方卡 •不支持其它运营商发行的增值业务卡，例如彩铃卡等");
        m.put(buildExplainKey(tmp.getCode()), tmp);

        tmp = new PayChannel("JCARD", "骏网卡", "•充值卡账户和密码如有不符可能会导致交易失败，可能造成充值卡失效，并可能无法找回！");
        m.put(buildExplainKey(tmp.getCode()), tmp);

        tmp = new PayChannel("QIHUCARD", "360币卡", "•充值卡账户和密码如有不符可能会导致交易失败，可能造成充值卡失效，并可能无法找回！\n•请确保您的360币卡面值足以支付订单总额，否则将付款失败。\n•使用360币卡付款后产生的余额会直接存入您的360币账户。");
        m.put(buildExplainKey(tmp.getCode()), tmp);

        // Joins three numbered carrier sections that largely repeat the SZX_CARD, LT_CARD and
        // DX_CARD texts.
        String mobile_card = "1.移动充值卡说明\n•充值卡账户和密码如有不符可能会导致交易失败，可能造成充值卡失效，并可能无法找回！ \n•支持全国卡 \n•支持如下地方卡：\n广州地方卡（卡号17位，卡密18位）\n江苏地方卡（卡号16位，卡密17位）\n浙江地方卡（卡号10位，卡密8位）\n" + "辽宁地方卡（卡号16位，卡密21位）\n福建地方卡（卡号16位，卡密17位）\n除此之外，其它地方卡均不支持\n•不支持其它运营商发行的增值业务卡，例如彩铃卡等\n\n" + "2.联通充值卡说明 \n•充值卡账户和密码如有不符可能会导致交易失败，可能造成充值卡失效，并可能无法找回！\n•支持全国卡（卡号15位，卡密19位）\n•不支持其它运营商发行的增值业务卡，例如彩铃卡等\n\n" + "3.电信充值卡说明 \n•充值卡账户和密码如有不符可能会导致交易失败，可能造成充值卡失效，并可能无法找回！\n•仅支持全国通用的中国电信充值付费卡（卡号19位，卡密18位）\n•不支持地方卡\n•不支持其它运营商发行的增值业务卡，例如彩铃卡等\n";

        tmp = new PayChannel("MOBILE_CARD", "手机充值卡", mobile_card);
        m.put(buildExplainKey(tmp.getCode()), tmp);

        tmp = new PayChannel("MOBILE_PAYPALM", "储蓄卡", "•第一次使用储蓄卡支付需要输入您的：银行卡号、身份证号、姓名、手机号码，仅需设置一次，下次可直接支付。\n•当订单金额大于1000元时，建议您使用其它支付方式。");
        m.put(buildExplainKey(tmp.getCode()), tmp);

        tmp = new PayChannel("MOBILE_UNPAY", "银行卡支付", "•使用银联支付需要输入您的银行卡号（信用卡、借记卡、储值卡）、银行预留手机号、短信校验码、银行卡密码等必要信息。\n•当订单金额大于2000元时，建议您使用其它支付方式。\n•每月最高支付限额为5000元，若超过该限额请您更换其它支付方式。");
        m.put(buildExplainKey(tmp.getCode()), tmp);

        tmp = new PayChannel("MOBILE_CREDIT", "信用卡支付", "•使用信用卡支付需要输入您的银行卡号（信用卡、借记卡、储值卡）、银行预留手机号、短信校验码、银行卡密码等必要信息。\n•当订单金额大于2000元时，建议您使用其它支付方式。\n•每月最高支付限额为5000元，若超过该限额请您更换其它支付方式。");
        m.put(buildExplainKey(tmp.getCode()), tmp);
        
        // The break tag and the braced placeholder are stored as written; nothing in this class
        // substitutes them.
        tmp = new PayChannel("CREDIT_MO9", "先玩后付", "1、手机号+校验码完成支付<br/>2、七日内到{repayment_url}还款");
        m.put(buildExplainKey(tmp.getCode()), tmp);

        return m;
    }

    public static void saveExplain(Context context, PayChannel c) {
        String prefsKey = buildExplainKey(c.getCode());
        String prefsVal = c.getExplain();

        if (TextUtils.isEmpty(prefsKey) || TextUtils.isEmpty(prefsVal)) {
            return;
        }

        // Removes every run of carriage returns, so "a\r\nb" is stored as "a\nb".
        prefsVal = prefsVal.replaceAll("\\r+", "");
        PrefsUtil.putString(context, prefsKey, prefsVal);
    }

    /**
     * Runs on an unmanaged thread that loadExplain does not wait for. Any exception, including a
     * failed cast, is logged under this class name and not rethrown, which stops the remaining
     * entries.
     */
    private static void saveExplainsInBackground(final Context context, @SuppressWarnings("rawtypes") final Map explains) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    for (Object o : explains.values()) {
                        PayChannel c = (PayChannel) o;
                        saveExplain(context, c);
                    }
                } catch (Exception e) {
                    PayModuleLogger.logError("PayExplainDbUtils", e.toString());
                }
            }
        }).start();
    }
}
