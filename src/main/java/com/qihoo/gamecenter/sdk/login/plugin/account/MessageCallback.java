/*
 * Single-method callback that hands one text message back to its caller.
 */
package com.qihoo.gamecenter.sdk.login.plugin.account;

public interface MessageCallback {
    void onMessage(String message);
}
