package com.zentero.qcoinpay;

/** 图片 btn_nor.9.png 的数据(空白占位图). */
final class ButtonNormalBg9Data {
	static byte[] data = BlankImage.NINE_PATCH_PNG;
}
