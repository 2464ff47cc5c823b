package com.zentero.qcoinpay;

/** 图片 bg_paymode_nor.png 的数据(空白占位图). */
final class PayModeNormalData {
	static byte[] data = BlankImage.PNG;
}
