/*
 * Callback reporting whether a password operation succeeded, with a message.
 */
package com.qihoo.gamecenter.sdk.login.plugin.account;

public interface PasswordCallback {
    void onComplete(boolean success, String message);
}
