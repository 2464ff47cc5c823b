package com.zentero.qcoinpay;

/**
 * 支付组件信息.
 */
final class AppInfo {
	/** 资源文件夹,以 "/" 结尾 */
	static String resDir;
	/** 组件版本 */
	static String version = "1.2.0";
}
