/*
 * Lookup for the account service connection details. Each call to getServiceInfo builds a new
 * three-element array for type 0 or 1, so a caller can change the array it gets without affecting
 * later lookups.
 */
package com.qihoo.gamecenter.sdk.login.plugin.account;

/**
 * 单点登录接口Service的配置信息。
 */
public class AccountServiceConfig {

    // 返回 {包名, Service类名, 签名摘要}，未知类型返回null
    public static String[] getServiceInfo(int type) {
        String[] info = null;
        switch (type) {
        case 0:
            info = new String[] { "com.qihoo.accountcenter", "com.qihoo.accountcenter.service.AccountService",
                    "8340F3227AC666C19BDEF86BA1EDE666" };
            break;
        case 1:
            info = new String[] { "com.qihoo.appstore", "com.qihoo.accountcenter.service.AccountService",
                    "63B1A5BBD1D766E79B878389DCC8355A" };
            break;
        }
        return info;
    }
}
