package com.zentero.qcoinpay;

/** 图片 img_titleshade.png 的数据(空白占位图). */
final class TitleShadeImageData {
	static byte[] data = BlankImage.PNG;
}
