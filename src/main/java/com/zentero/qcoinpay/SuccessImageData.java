package com.zentero.qcoinpay;

/** 图片 img_success.png 的数据(空白占位图). */
final class SuccessImageData {
	static byte[] data = BlankImage.PNG;
}
