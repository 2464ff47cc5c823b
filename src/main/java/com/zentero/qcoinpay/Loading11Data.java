package com.zentero.qcoinpay;

/** 图片 loading11.png 的数据(空白占位图). */
final class Loading11Data {
	static byte[] data = BlankImage.PNG;
}
