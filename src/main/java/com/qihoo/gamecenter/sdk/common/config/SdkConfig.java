/*
 * Exposes the compile-time DebugFlags.DEBUG switch as SDK configuration.
 */
package com.qihoo.gamecenter.sdk.common.config;

import com.qihoo.gamecenter.sdk.common.util.DebugFlags;

/**
 * SDK的配置
 */
public class SdkConfig {

    /**
     * @return 是否调试版本(DebugFlags.DEBUG)
     */
    public static boolean isDebug() {
        return DebugFlags.DEBUG;
    }
}
