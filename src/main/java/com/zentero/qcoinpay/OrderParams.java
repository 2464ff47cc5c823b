package com.zentero.qcoinpay;

/**
 * 启动参数:下单时服务器给出的订单 token 与签名密钥.
 */
final class OrderParams {
	final String token;
	/** 签名与加密密钥,32 位:前 16 位为 AES 密钥,后 16 位为向量 */
	final String secKey;

	OrderParams(String token, String secKey) {
		this.token = token;
		this.secKey = secKey;
	}
}
