/*
 * Holds one bound bank card as described by server JSON. fromJson reads the server keys, rejects
 * entries lacking bindid or cardlastno and fills defaults for missing limits. It also filters
 * ui_fields against CARD_FIELD_NAMES so the form fields come back in that fixed order. The
 * remaining methods are accessors, plus a card-type label lookup and a line-per-field toString.
 */
package com.qihoo.gamecenter.sdk.pay.credit;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;

public class BindCardInfo {
    /**
     * 字段名称列表
     */
    public static final String[] CARD_FIELD_NAMES = new String[]{
            "card_no",
            "accname",
            "idno",
            "card_phone",
            "card_pwd",
            "card_expire",
            "cvv2"
    };

    private String bindId;            // 绑卡id
    /**
     * fromJson stores 0 when active is absent, and isActive treats only 1 as active.
     */
    private int active;                // 是否激活， 0否 1是
    private String cardNumber;        // 已绑卡的卡号
    private String cardLastNo;   // 卡号后四位
    private String cardType;            // 卡种类型
    private String channelType;       // 渠道类型
    private String bankName;        // 所属银行
    private String bankType;        // 银行类型
    /**
     * fromJson stores -1 when highrisk is absent, which differs from both 0 and 1.
     */
    private int highRisk;            // 是否高风险。  0否 1是
    /**
     * fromJson defaults this to 300000 when limit is absent; daylimit and monthlimit default to
     * 500000.
     */
    private long orderLimit;        // 单笔限额
    private long dailyLimit;        // 每日限额
    private long monthLimit;        // 每月限额
    private String cardPhone;        // 绑定的手机号
    /**
     * fromJson never sets this, so it stays Long.MAX_VALUE unless setSingleLimit is called.
     */
    private long singleLimit = Long.MAX_VALUE;                // 限额，默认无上限

    /**
     * Stays null until setUiFields receives a non-null array.
     */
    private String[] uiFields;


    public void setSubBankCode(String subBankCode) {
        this.subBankCode = subBankCode;
    }

    private String subBankCode;

    
    /**
     * 构造方法
     */
    public BindCardInfo() {
    }

    
    /**
     * Returns null for a null object or when bindid or cardlastno is empty or absent; optString
     * gives an empty string for absent keys, so the other string fields come back non-null.
     */
    public static BindCardInfo fromJson(JSONObject o) {

        if (o != null) {
            String bindId = o.optString("bindid");
            String cardLastNo = o.optString("cardlastno");

            if (TextUtils.isEmpty(bindId) || TextUtils.isEmpty(cardLastNo)) {
                return null;
            }

            String bankName = o.optString("bank");
            String bankType = o.optString("banktype");
            int active = o.optInt("active", 0);
            int highRisk = o.optInt("highrisk", -1);
            String cardType = o.optString("cardtype");

            String channelType = o.optString("channel_type");
            String cardNo = o.optString("card_no");
            String cardPhone = o.optString("cardphone");

            String subBankCode = o.optString("sub_bank_code");
            
			BindCardInfo card = new BindCardInfo();
            card.setBindId(bindId);
            card.setCardLastNo(cardLastNo);
            card.setBankName(bankName);
            card.setBankType(bankType);
            card.setHighRisk(highRisk);
            card.setOrderLimit(o.optLong("limit", 300000l));
            card.setDailyLimit(o.optLong("daylimit", 500000l));
            card.setMonthLimit(o.optLong("monthlimit", 500000l));
            card.setActive(active);
            card.setCardType(cardType);
            card.setChannelType(channelType);
            card.setCardNumber(cardNo);
            card.setCardPhone(cardPhone);
            card.setSubBankCode(subBankCode);
            card.setUiFields(o.optJSONArray("ui_fields"));

            return card;
        }
        return null;
    }
    

    public long getOrderLimit() {
        return orderLimit;
    }

    public void setHighRisk(int highRisk) {
        this.highRisk = highRisk;
    }

    public void setOrderLimit(long orderLimit) {
        this.orderLimit = orderLimit;
    }


    /**
     * A null array leaves uiFields unchanged. Output follows CARD_FIELD_NAMES order and drops
     * unknown names: ["cvv2","card_no","foo"] becomes ["card_no","cvv2"], and a name repeated in
     * the input is kept each time.
     */
    public void setUiFields(JSONArray array) {
        if (array != null) {
            String ui[] = new String[array.length()];
            for (int i = 0; i < array.length(); i++) {
                ui[i] = array.optString(i);
            }

            this.uiFields = new String[array.length()];
            int index = 0;
            for (int i = 0; i < CARD_FIELD_NAMES.length; i++) {
                for (int j = 0; j < ui.length; j++) {
                    if (CARD_FIELD_NAMES[i].equals(ui[j])) {
                        uiFields[index++] = CARD_FIELD_NAMES[i];
                    }
                }
            }
            // The buffer is sized to the input length and is trimmed here to the number of
            // matches.
            this.uiFields = Arrays.copyOf(uiFields, index);
        }
    }


    public long getMonthLimit() {
        return this.monthLimit;
    }

    public void setActive(int active) {
        this.active = active;
    }

    public void setDailyLimit(long dailyLimit) {
        this.dailyLimit = dailyLimit;
    }

    public void setCardPhone(String cardPhone) {
        this.cardPhone = cardPhone;
    }

    public String getSubBankCode() {
        return subBankCode;
    }

    public void setMonthLimit(long monthLimit) {
        this.monthLimit = monthLimit;
    }

    /**
     * 设置绑定Id
     *
     * @param bindId
     */
    public void setBindId(String bindId) {
        this.bindId = bindId;
    }


    /**
     * 获取界面要显示的字段，顺序同CARD_FIELD_NAMES。
     *
     * @return
     */
    public String[] getUiFields() {
        return uiFields;
    }


    public void setSingleLimit(long singleLimit) {
        this.singleLimit = singleLimit;
    }

    /**
     * 查询卡号时银行给出的单笔限额(分), 未给出时无上限
     */
    public long getSingleLimit() {
        return singleLimit;
    }


    public void setCardLastNo(String cardLastNo) {
        this.cardLastNo = cardLastNo;
    }


    public String getCardPhone() {
        return cardPhone;
    }


    /**
     * 设置泊卡的银行名称
     *
     * @param bankName
     */
    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    /**
     * 获取绑定卡Id
     *
     * @return
     */
    public String getBindId() {
        return bindId;
    }

    /**
     * 设置银行类型
     *
     * @param bankType
     */
    public void setBankType(String bankType) {
        this.bankType = bankType;
    }

    public String getCardLastNo() {
        return cardLastNo;
    }

    /**
     * 设置已经绑定卡的卡号
     *
     * @param card
     */
    public void setCardNumber(String card) {
        this.cardNumber = card;
    }

    /**
     * 获取所属银行名称
     *
     * @return
     */
    public String getBankName() {
        return bankName;
    }

    /**
     * 设置渠道类型
     *
     * @param channelType
     */
    public void setChannelType(String channelType) {
        this.channelType = channelType;
    }

    public String getBankType() {
        return bankType;
    }

    /**
     * 设置卡的类型
     *
     * @param type
     */
    public void setCardType(String type) {
        this.cardType = type;
    }

    /**
     * 判断该张绑卡是否已经激活
     *
     * @return
     */
    public boolean isActive() {
        return active == 1;
    }

    /**
     * 获取已绑卡的卡号
     *
     * @return
     */
    public String getCardNumber() {
        return cardNumber;
    }

    /**
     * 获取渠道类型
     * @return
     */
    public String getChannelType() {
        return channelType;
    }

    /**
     * 获取卡的类型
     *
     * @return
     */
    public String getCardType() {
        return cardType;
    }


    /**
     * 将cardtype，转换界面显示使用的相关内容
     *
     * @return
     */
    public String getCardTypeName() {
        // Any other value, such as the empty string fromJson stores for a missing cardtype, gets
        // the unknown-card label.
        return cardType.equals("CREDIT_QUICKPAY") ? "信用卡" : cardType.equals("DEBIT_QUICKPAY") ? "储蓄卡" : "未知卡";
    }


    /**
     * 打印日志使用
     */
    @Override
    public String toString() {

        StringBuilder sb = new StringBuilder();
        sb.append("bindId=" + bindId).append("\n");
        sb.append("cardLastNo=" + cardLastNo).append("\n");
        sb.append("cardNumber=" + cardNumber).append("\n");
        sb.append("cardType=" + cardType).append("\n");
        sb.append("channelType=" + channelType).append("\n");
        sb.append("bankName=" + bankName).append("\n");
        sb.append("bankType=" + bankType).append("\n");
        sb.append("highRisk=" + highRisk).append("\n");
        sb.append("active=" + active).append("\n");
        sb.append("cardPhone=" + cardPhone).append("\n");
        sb.append("orderLimit=" + orderLimit).append("\n");
        sb.append("dailyLimit=" + dailyLimit).append("\n");
        sb.append("monthLimit=" + monthLimit).append("\n");

        // Each entry is followed by ", ", including the last one.
        sb.append("uiFiels=[");
        if (uiFields != null) {
            for (int i = 0; i < uiFields.length; i++) {
                sb.append(uiFields[i]).append(", ");
            }
        }
        sb.append("]");


        return sb.toString();
    }
}
