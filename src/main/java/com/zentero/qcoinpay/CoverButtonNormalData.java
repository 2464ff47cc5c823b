package com.zentero.qcoinpay;

/** 图片 bg_coverbtn_nor.png 的数据(空白占位图). */
final class CoverButtonNormalData {
	static byte[] data = BlankImage.PNG;
}
