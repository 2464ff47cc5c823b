package com.zentero.qcoinpay;

/** 图片 loading9.png 的数据(空白占位图). */
final class Loading9Data {
	static byte[] data = BlankImage.PNG;
}
