/*
 * Holds one payment channel's configuration and display texts as a mutable bean. Identity rests on
 * code alone: equals and hashCode ignore every other field, so two records with the same code are
 * interchangeable in sets and maps.
 */
package com.qihoo.gamecenter.sdk.pay;

import android.text.TextUtils;

/**
 * 支付渠道: 渠道代码(bank_code, 如 zfb, BANK_QUICKPAY, SMS), 名称, 金额规则, 提示和说明.
 * 支付方式列表(mobile_config_v3)的一条记录, 也是支付说明的一条; 代码相同即同一渠道.
 */
public class PayChannel {

	/**
	 * The only field used by equals and hashCode, and matching there is case-sensitive, although
	 * PayContract.startPay matches SMS regardless of case.
	 */
	private String code;          // 渠道代码
	private String name;          // 渠道名称
	/**
	 * Set only by the three-argument constructor; there is no setter, and the full constructor
	 * leaves it null.
	 */
	private String explain;       // 支付说明
	private int moneyType;        // 金额类型, 1为360币
	private int minMoney;         // 最小金额(分)
	private int maxMoney;         // 最大金额(分), 即单笔限额
	private String tip;           // 提示
	private String actionText;    // 支付按钮文字
	private float rate;           // 兑换比例
	private String tpl;           // 界面模板
	private String[] options;     // 可选金额(分)
	private String[] banks;       // 支持的银行, "代码~名称"
	private int moreTip;          // 是否有更多提示
	private int defaultMoney;     // 默认金额(分)

	/**
	 * Leaves every field at its default: null strings and arrays, and zero numbers.
	 */
	public PayChannel() {
	}

	/**
	 * Builds an explanation record; amounts, rate, options and banks stay 0 or null.
	 */
	public PayChannel(String code, String name, String explain) {
		this.code = code;
		this.name = name;
		this.explain = explain;
	}

	/**
	 * explain is not a parameter here and stays null.
	 */
	public PayChannel(String code, String name, int moneyType, int minMoney, int maxMoney, String tip,
			String actionText, float rate, String tpl, String[] options, String[] banks, int moreTip,
			int defaultMoney) {
		this.code = code;
		this.name = name;
		this.moneyType = moneyType;
		this.minMoney = minMoney;
		this.maxMoney = maxMoney;
		this.tip = tip;
		this.actionText = actionText;
		this.rate = rate;
		this.tpl = tpl;
		this.options = options;
		this.banks = banks;
		this.moreTip = moreTip;
		this.defaultMoney = defaultMoney;
	}

	public String getCode() {
		return code;
	}

	/**
	 * Changing the code of a channel already held in a HashSet or used as a HashMap key changes
	 * its hash, so it can no longer be found there.
	 */
	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getExplain() {
		return explain;
	}

	public int getMoneyType() {
		return moneyType;
	}

	public void setMoneyType(int moneyType) {
		this.moneyType = moneyType;
	}

	public int getMinMoney() {
		return minMoney;
	}

	public void setMinMoney(int minMoney) {
		this.minMoney = minMoney;
	}

	public int getMaxMoney() {
		return maxMoney;
	}

	public void setMaxMoney(int maxMoney) {
		this.maxMoney = maxMoney;
	}

	public String getTip() {
		return tip;
	}

	public void setTip(String tip) {
		this.tip = tip;
	}

	public String getActionText() {
		return actionText;
	}

	public void setActionText(String actionText) {
		this.actionText = actionText;
	}

	public float getRate() {
		return rate;
	}

	public void setRate(float rate) {
		this.rate = rate;
	}

	public String getTpl() {
		return tpl;
	}

	public void setTpl(String tpl) {
		this.tpl = tpl;
	}

	public String[] getOptions() {
		return options;
	}

	/**
	 * Keeps the caller's array itself, so later changes to that array show through getOptions;
	 * setBanks behaves the same way.
	 */
	public void setOptions(String[] options) {
		this.options = options;
	}

	public String[] getBanks() {
		return banks;
	}

	public void setBanks(String[] banks) {
		this.banks = banks;
	}

	public int getMoreTip() {
		return moreTip;
	}

	public void setMoreTip(int moreTip) {
		this.moreTip = moreTip;
	}

	public int getDefaultMoney() {
		return defaultMoney;
	}

	public void setDefaultMoney(int defaultMoney) {
		this.defaultMoney = defaultMoney;
	}

	@Override
	public boolean equals(Object o) {
		// TextUtils.equals treats two null codes as equal, which matches hashCode returning 0 for
		// a null code.
		return o instanceof PayChannel && TextUtils.equals(code, ((PayChannel) o).code);
	}

	@Override
	public int hashCode() {
		return code != null ? code.hashCode() : 0;
	}
}
