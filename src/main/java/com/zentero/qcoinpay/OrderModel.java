package com.zentero.qcoinpay;

/**
 * 订单信息(securePay/getOrder 返回的 record).
 */
final class OrderModel {
	String supportBank;
	String needLogin;
	String logged;
	/** 用户名 */
	String logName;
	String ts;
	String productName;
	/** 支付金额,元 */
	String recAmount;
	String merDisplayName;
	String sign;
	String cardPayType;
	/** 余额,元 */
	String balance;
	/** 是否已设置支付密码,"Y" 为已设置 */
	String hasPayPwd;
	/** 绑定的手机号,未绑定时为空 */
	String userBindPhone;
	/** 安全问题编号(从 1 起)与内容 */
	String questionKey;
	String questionDesc;
}
