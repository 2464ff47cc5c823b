package com.zentero.qcoinpay;

/** 图片 img_error.png 的数据(空白占位图). */
final class ErrorImageData {
	static byte[] data = BlankImage.PNG;
}
