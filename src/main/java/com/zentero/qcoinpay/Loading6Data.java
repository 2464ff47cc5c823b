package com.zentero.qcoinpay;

/** 图片 loading6.png 的数据(空白占位图). */
final class Loading6Data {
	static byte[] data = BlankImage.PNG;
}
