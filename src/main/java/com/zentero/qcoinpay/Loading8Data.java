package com.zentero.qcoinpay;

/** 图片 loading8.png 的数据(空白占位图). */
final class Loading8Data {
	static byte[] data = BlankImage.PNG;
}
