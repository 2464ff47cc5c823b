package com.zentero.qcoinpay;

/** 图片 loading4.png 的数据(空白占位图). */
final class Loading4Data {
	static byte[] data = BlankImage.PNG;
}
