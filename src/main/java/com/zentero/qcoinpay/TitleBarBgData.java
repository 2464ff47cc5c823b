package com.zentero.qcoinpay;

/** 图片 bg_titlebar.png 的数据(空白占位图). */
final class TitleBarBgData {
	static byte[] data = BlankImage.PNG;
}
