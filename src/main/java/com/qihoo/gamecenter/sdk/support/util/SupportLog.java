/*
 * Logging helpers that pass a tag and message parts to DebugFlags at debug, info or error level,
 * always with the "SupportModule." prefix.
 */
package com.qihoo.gamecenter.sdk.support.util;

import com.qihoo.gamecenter.sdk.common.util.DebugFlags;

/**
 * LOG工具类
 * 
 * 处理日志输出相关操作
 */
public class SupportLog {

	public static void logDebug(String tag, Object... msgs) {
		DebugFlags.debug("SupportModule.", tag, msgs);
	}

	public static void logInfo(String tag, Object... msgs) 
	{
		DebugFlags.info("SupportModule.", tag, msgs);
	}

	public static void logError(String tag, Object... msgs) 
	{
		DebugFlags.error("SupportModule.", tag, msgs);
	}
}
