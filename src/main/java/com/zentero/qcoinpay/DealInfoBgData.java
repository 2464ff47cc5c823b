package com.zentero.qcoinpay;

/** 图片 bg_dealinfo.png 的数据(空白占位图). */
final class DealInfoBgData {
	static byte[] data = BlankImage.PNG;
}
