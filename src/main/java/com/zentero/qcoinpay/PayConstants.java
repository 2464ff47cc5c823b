/*
 * Six fixed question texts, so valid question numbers run from 1 to 6.
 */
package com.zentero.qcoinpay;

/**
 * 支付密码的安全问题,编号为下标 + 1.
 */
final class PayConstants {
	static final String[] payOptions = { "您母亲的姓名是？", "您父亲的姓名是？", "您配偶的姓名是？", "您的出生地是？",
			"您小学班主任的名字是？", "您最喜欢的一本书是？" };
}
