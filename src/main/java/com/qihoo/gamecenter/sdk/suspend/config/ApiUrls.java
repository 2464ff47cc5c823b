/*
 * Collects request URL prefixes for the float, market, search, app and topic endpoints, most built
 * by appending a path to ServerConfig.baseUrl. Each prefix ends in a question mark or query
 * parameters so callers can append their own parameters directly.
 */
package com.qihoo.gamecenter.sdk.suspend.config;

import com.qihoo.gamecenter.sdk.suspend.common.server.ServerConfig;

public class ApiUrls {
	public static final int sdkInt = android.os.Build.VERSION.SDK_INT;
	/**
	 * Starts with an ampersand so it can follow other parameters; on a device with SDK level 19 it
	 * reads "&os=19".
	 */
	public static String osParam = "&os=" + sdkInt;
	public static final String floatConfUrl = ServerConfig.baseUrl+"xgamebox/getFloatConf?"; // 浮标

	public static final String layerAdAppUrl = ServerConfig.baseUrl+"/xgamebox/getLayerAdApp?";

	public static final String marketUrl = ServerConfig.baseUrl+"xgamebox/market?"; // 应用市场
	public static final String marketRecommUrl = ServerConfig.baseUrl+"xgamebox/marketrecomm?"; // 应用市场--游戏推荐
	public static final String marketHotUrl = ServerConfig.baseUrl+"xgamebox/markethot?"; // 应用市场--游戏排行
	public static final String marketNewUrl = ServerConfig.baseUrl+"xgamebox/marketnew?";
	public static final String categoryAppListUrl = ServerConfig.baseUrl+"xgamebox/categoryapplist?"; // 分类
	public static final String appInfoUrl = ServerConfig.baseUrl+"xgamebox/getappinfo?"; // 应用详情
	/**
	 * Unlike its neighbours this address is absolute and does not use baseUrl.
	 */
	public static String pollUrl =  "http://intf.poll.example/index.php?c=poll&a=addpoll";		// 投票	
	public static String indexUrl = ServerConfig.baseUrl+"xgamebox/index?";		// 首页
	public static String floatFilterUrl = ServerConfig.baseUrl+"/xgamebox/floatFilter?";;
	public static String topicAppListUrl = ServerConfig.baseUrl+"xgamebox/topicapplist?";	// 专题页面
	public static String searchHotWordUrl = ServerConfig.baseUrl+"xgamebox/getSearchHotWord?";	// 搜索框下面搜索热词
	public static final String searchRecommUrl = ServerConfig.baseUrl+"xgamebox/SearchRecomm?";
	/**
	 * Already carries cid and src parameters, so further parameters go after them.
	 */
	public static final String gameSuggestUrl = ServerConfig.baseUrl+"AppStore/getGameSuggest?&cid=2&src=gc";	// 应用市场--游戏推荐
	public static final String searchUrl = ServerConfig.baseUrl+"xgamebox/search?"; // 搜索
	
	public static final String corpAppsUrl = ServerConfig.baseUrl+"AppStore/getAppsbyCorp?";
}
