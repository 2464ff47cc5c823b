/*
 * Holds one lazily created process-wide instance with an enabled flag that starts true; setEnabled
 * logs each change and stores it.
 */
package com.qihoo.gamecenter.sdk.support.matrix;

import android.content.Context;

import com.qihoo.gamecenter.sdk.support.util.SupportLog;

/**
 * SDK辅助功能(悬浮窗、系统消息等)的总开关: SDK销毁(action_matrix_destroyed)时关闭
 */
public class MatrixHelper {

    private static MatrixHelper instance = null;

    private boolean enabled = true;

    private MatrixHelper(Context context) {
    }

    public static synchronized MatrixHelper getInstance(Context context) {
        // Because getInstance is synchronized, concurrent first calls still create only one
        // instance.
        if (instance == null) {
            instance = new MatrixHelper(context);
        }
        return instance;
    }

    public void setEnabled(boolean enabled) {
        SupportLog.logDebug("MatrixHelper", "setEnabled ", enabled);
        this.enabled = enabled;
    }
}
