/*
 * Callback that receives the parsed float config list for a package.
 */
package com.qihoo.gamecenter.sdk.suspend.gameconfig;

import java.util.ArrayList;

public interface ConfigListener {
    public void onResult(int ret, String msg, ArrayList configList, String pkg);
}
