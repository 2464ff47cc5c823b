/*
 * Reports one floating-menu statistics event through QHStatDo.event, with a details map that names
 * the game package.
 */
package com.qihoo.gamecenter.sdk.suspend.common;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.stat.QHStatDo;

import java.util.HashMap;

/**
 * 悬浮菜单的统计: 事件经360统计SDK上报, 带上菜单所属游戏的包名
 */
public class StatReporter {

    /**
     * @param event 事件名, 如 "360FloatSdk_click_" + 菜单的m_key
     * @param pkg   菜单所属游戏的包名, 为空时取当前应用的包名
     */
    public static void report(String event, String pkg, Context context) {
        HashMap<String, String> details = new HashMap<String, String>();
        // A non-empty pkg wins and the context's own package is the fallback; when both are
        // missing, the event is sent with an empty details map.
        if (!TextUtils.isEmpty(pkg)) {
            details.put("pkg", pkg);
        } else if (context != null) {
            details.put("pkg", context.getPackageName());
        }
        QHStatDo.event(event, details);
    }
}
