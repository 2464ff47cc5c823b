package com.zentero.qcoinpay;

/** 图片 loading7.png 的数据(空白占位图). */
final class Loading7Data {
	static byte[] data = BlankImage.PNG;
}
