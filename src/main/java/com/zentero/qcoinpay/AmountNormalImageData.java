package com.zentero.qcoinpay;

/** 图片 img_amount_nor.png 的数据(空白占位图). */
final class AmountNormalImageData {
	static byte[] data = BlankImage.PNG;
}
