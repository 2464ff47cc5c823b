package com.zentero.qcoinpay;

/** 图片 btn_press.9.png 的数据(空白占位图). */
final class ButtonPressBg9Data {
	static byte[] data = BlankImage.NINE_PATCH_PNG;
}
