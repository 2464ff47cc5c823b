/*
 * Lists the five purposes an SMS code can be requested for.
 */
package com.zentero.qcoinpay;

/**
 * 短信验证码的用途.
 */
enum SmsMode {
	pay, bindphone, avoid_smscode_amt, set_qcoin_paypwd, reset_qcoin_paypwd
}
