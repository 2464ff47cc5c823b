/*
 * Version name, version code and plugin type, kept as public non-final static fields.
 */
package com.qihoo.gamecenter.sdk.login.plugin;

public class SdkVersion {
	
	/**
	 * 版本名称
	 */
	public static String VERSION_NAME = "1.0.4";
	
	/**
	 * 版本号
	 */
	public static int VERSION_CODE = 242;
	
	/**
	 * 插件类型
	 */	
	public static String PLUGIN_TYPE = "PAY";
}
