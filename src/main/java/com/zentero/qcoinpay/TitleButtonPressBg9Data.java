package com.zentero.qcoinpay;

/** 图片 bg_titlebtn_press.9.png 的数据(空白占位图). */
final class TitleButtonPressBg9Data {
	static byte[] data = BlankImage.NINE_PATCH_PNG;
}
