package com.zentero.qcoinpay;

/** 图片 loading12.png 的数据(空白占位图). */
final class Loading12Data {
	static byte[] data = BlankImage.PNG;
}
