package com.qihoo.gamecenter.sdk.common.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Toast提示
 */
public class ToastUtil {

    /**
     * 在屏幕底部短时间显示消息
     */
    public static void show(Context context, String msg) {
        show(context, msg, Toast.LENGTH_SHORT, Gravity.BOTTOM);
    }

    /**
     * 显示消息
     *
     * @param duration Toast.LENGTH_SHORT(0) / Toast.LENGTH_LONG(1)
     * @param gravity  显示位置, 如 Gravity.BOTTOM(80)
     */
    public static void show(Context context, String msg, int duration, int gravity) {
        CommonLog.info("ToastUtil", "show: ", msg);
        Toast toast = Toast.makeText(context, msg, duration);
        toast.setGravity(gravity, 0, toast.getYOffset());
        toast.show();
    }

    /**
     * 同 show(Context, String)
     */
    public static void showToast(Context context, String msg) {
        show(context, msg);
    }

    /**
     * 同 show(Context, String, int, int)
     */
    public static void showToast(Context context, String msg, int duration, int gravity) {
        show(context, msg, duration, gravity);
    }

    /**
     * 同 show(Context, String, int, int)
     */
    public static void showToastAt(Context context, String msg, int duration, int gravity) {
        show(context, msg, duration, gravity);
    }
}
