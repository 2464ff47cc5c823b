package com.zentero.qcoinpay;

/** 图片 bg_coverbtn_press.png 的数据(空白占位图). */
final class CoverButtonPressData {
	static byte[] data = BlankImage.PNG;
}
