package com.qihoo.gamecenter.sdk.suspend.common.server;

/**
 * 悬浮菜单服务器
 */
public class ServerConfig {

    /** 接口地址的前缀, 以 "/" 结尾(ApiUrls 在其后接 "xgamebox/...") */
    public static String baseUrl = "http://gamebox.example/";
}
