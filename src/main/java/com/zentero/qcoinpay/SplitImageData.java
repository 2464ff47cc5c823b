package com.zentero.qcoinpay;

/** 图片 img_split.png 的数据(空白占位图). */
final class SplitImageData {
	static byte[] data = BlankImage.PNG;
}
