package com.zentero.qcoinpay;

/** 图片 loading3.png 的数据(空白占位图). */
final class Loading3Data {
	static byte[] data = BlankImage.PNG;
}
