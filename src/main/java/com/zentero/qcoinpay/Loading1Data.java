package com.zentero.qcoinpay;

/** 图片 loading1.png 的数据(空白占位图). */
final class Loading1Data {
	static byte[] data = BlankImage.PNG;
}
