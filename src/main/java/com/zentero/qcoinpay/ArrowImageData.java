package com.zentero.qcoinpay;

/** 图片 img_arrow.png 的数据(空白占位图). */
final class ArrowImageData {
	static byte[] data = BlankImage.PNG;
}
