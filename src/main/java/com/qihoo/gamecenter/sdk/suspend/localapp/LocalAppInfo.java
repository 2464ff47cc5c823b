/*
 * Immutable pair of the two manifest values read by LocalAppFinder. The constructor is
 * package-private, so only this package creates instances.
 */
package com.qihoo.gamecenter.sdk.suspend.localapp;

/**
 * 本机已安装的接入SDK的应用: 其manifest中的SDK配置
 */
public class LocalAppInfo {

    private final String sdkKey;
    private final String sdkId;

    LocalAppInfo(String sdkKey, String sdkId) {
        this.sdkKey = sdkKey;
        this.sdkId = sdkId;
    }

    /** QIHOO_APP_KEY */
    public String getSdkKey() {
        return sdkKey;
    }

    /** QIHOO_APP_ID */
    public String getSdkId() {
        return sdkId;
    }
}
