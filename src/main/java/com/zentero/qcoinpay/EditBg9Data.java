package com.zentero.qcoinpay;

/** 图片 bg_edt.9.png 的数据(空白占位图). */
final class EditBg9Data {
	static byte[] data = BlankImage.NINE_PATCH_PNG;
}
