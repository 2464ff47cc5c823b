package com.zentero.qcoinpay;

/** 图片 bg_paymode_press.png 的数据(空白占位图). */
final class PayModePressData {
	static byte[] data = BlankImage.PNG;
}
