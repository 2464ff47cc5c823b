/*
 * Immutable holder of one package name, which RemoteDataManager reads only for its log message.
 */
package com.qihoo.gamecenter.sdk.suspend.remote;

/**
 * 显示悬浮菜单的游戏
 */
public class RemoteApp {

    private final String packageName;

    public RemoteApp(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }
}
