package com.zentero.qcoinpay;

/** 图片 img_360coin.png 的数据(空白占位图). */
final class Coin360ImageData {
	static byte[] data = BlankImage.PNG;
}
