package com.zentero.qcoinpay;

/** 图片 img_amount_press.png 的数据(空白占位图). */
final class AmountPressImageData {
	static byte[] data = BlankImage.PNG;
}
