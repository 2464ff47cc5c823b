/*
 * Callback with a completion signal and a separate success flag.
 */
package com.qihoo.gamecenter.sdk.login.plugin.account;

public interface StatusCallback {
    void onDone();

    void onResult(boolean suc);
}
