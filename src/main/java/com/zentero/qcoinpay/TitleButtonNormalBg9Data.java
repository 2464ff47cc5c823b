package com.zentero.qcoinpay;

/** 图片 bg_titlebtn_nor.9.png 的数据(空白占位图). */
final class TitleButtonNormalBg9Data {
	static byte[] data = BlankImage.NINE_PATCH_PNG;
}
