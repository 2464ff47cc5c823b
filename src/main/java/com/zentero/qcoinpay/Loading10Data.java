package com.zentero.qcoinpay;

/** 图片 loading10.png 的数据(空白占位图). */
final class Loading10Data {
	static byte[] data = BlankImage.PNG;
}
