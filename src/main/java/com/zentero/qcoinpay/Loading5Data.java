package com.zentero.qcoinpay;

/** 图片 loading5.png 的数据(空白占位图). */
final class Loading5Data {
	static byte[] data = BlankImage.PNG;
}
