package com.zentero.qcoinpay;

/** 图片 img_line.png 的数据(空白占位图). */
final class LineImageData {
	static byte[] data = BlankImage.PNG;
}
