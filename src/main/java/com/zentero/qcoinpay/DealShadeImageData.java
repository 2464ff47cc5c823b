package com.zentero.qcoinpay;

/** 图片 img_dealshade.png 的数据(空白占位图). */
final class DealShadeImageData {
	static byte[] data = BlankImage.PNG;
}
