package com.zentero.qcoinpay;

/** 图片 img_close.png 的数据(空白占位图). */
final class CloseImageData {
	static byte[] data = BlankImage.PNG;
}
