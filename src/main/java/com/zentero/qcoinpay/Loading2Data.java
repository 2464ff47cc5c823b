package com.zentero.qcoinpay;

/** 图片 loading2.png 的数据(空白占位图). */
final class Loading2Data {
	static byte[] data = BlankImage.PNG;
}
