/*
 * Handles the floating menu's callbacks by reporting display statistics for the cached config list
 * and turning a menu tap into an explicit Activity launch. onMenuItemClick takes the ConfigEntity
 * carried in MenuData.objParam and checks connectivity. It then builds a JSON payload with the
 * screen orientation and the item's own parameters, passes it to launchActivity, and records a
 * click statistic. reportShownItems reads the list held by RemoteDataManager rather than anything
 * passed in, so that list must be filled before it is called.
 */
package com.qihoo.gamecenter.sdk.suspend.floatwindow;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.suspend.common.LogUtil;
import com.qihoo.gamecenter.sdk.suspend.common.StatReporter;
import com.qihoo.gamecenter.sdk.suspend.net.NetworkChecker;
import com.qihoo.gamecenter.sdk.suspend.gameconfig.ConfigEntity;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.FloatingIconCallback;
import com.qihoo.gamecenter.sdk.suspend.remote.RemoteDataManager;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 悬浮菜单点击及展示统计回调
 * 
 * 
 */
public class FloatMenuCallback implements FloatingIconCallback {

    /**
     * Last item handed to onMenuItemClick; it is overwritten on every valid tap.
     */
    private ConfigEntity currentItem;

    private Context context;

    public FloatMenuCallback(Context context) {
        this.context = context;
    }

    @Override
    public void reportShownItems(int type) {
        // Type 1 reports the leading items: with more than five items only indexes 0 to 3 are
        // reported, otherwise all of them. With 7 items, indexes 0–3 go here and 4–6 under type 4;
        // with 5 or fewer, this branch reports every item and type 4 reports none. Any other type
        // value reports nothing.
        if (1 == type) {
            List datas = RemoteDataManager.getInstance().getConfigList();
            if (datas == null || datas.size() <= 0) {
                return;
            }
            int size = datas.size();
            if (size > 5) {
                size = 4;
            }
            for (int i = 0; i < size; i++) {
                ConfigEntity entity = (ConfigEntity) datas.get(i);
                // The extra value sent with the statistic is the host package name that
                // FloatWindowManager.showIcons stores on every entity.
                StatReporter.report("360FloatSdk_show_after_click_" + entity.getKey(), entity.getExtraValue(), this.context);
            }
        } else if (4 == type) {
            List datas = RemoteDataManager.getInstance().getConfigList();
            if (datas == null || datas.size() <= 0) {
                return;
            }
            int size = datas.size();
            if (size > 5) {
                for (int i = 4; i < size; i++) {
                    ConfigEntity entity = (ConfigEntity) datas.get(i);
                    StatReporter.report("360FloatSdk_show_after_click_" + entity.getKey(), entity.getExtraValue(), this.context);
                }
            }
        }
    }

    @Override
    public void onMenuItemClick(FloatingIconCallback.MenuData menuData) {
        // Without a context nothing can be shown or launched, so the tap is dropped silently.
        if (context == null || menuData == null) {
            return;
        }
        if (menuData.objParam == null || !(menuData.objParam instanceof ConfigEntity)) {

            LogUtil.log("GameUnionFloatingIconCallbackImpl", "menuData.objParam"
                    + "   is null or not the instance of CurrgameConfigEntity!!");
            return;
        }
        currentItem = (ConfigEntity) menuData.objParam;
        boolean isNetOk = NetworkChecker.isNetworkAvailable(context);
        // The settings entry triggers neither a launch nor a statistic here.
        if ("float_setting".equals(currentItem.getKey())) {
            return;
        }

        // Offline, every item except the alarm clock shows a short toast and is neither launched
        // nor counted; the alarm clock item proceeds even without network.
        if (!isNetOk && !"alarm_clock".equals(currentItem.getKey())) {
            Toast.makeText(context, "网络环境不通，无法使用该功能", Toast.LENGTH_SHORT).show();
        } else {
            JSONObject jsonParam = null;
            try {
                jsonParam = new JSONObject();
                // True only for landscape; portrait and undefined orientations give false.
                jsonParam.put("screen_orientation",
                        (Configuration.ORIENTATION_LANDSCAPE == context.getResources().getConfiguration().orientation) ? true
                                : false);

                // 参数值：云端配置有则按JSON解析，没有则为“”.
                jsonParam.put("params", TextUtils.isEmpty(currentItem.getItemParam()) ? ""
                        : new JSONObject(currentItem.getItemParam()));
            } catch (JSONException e) {
                // If the item parameter is not valid JSON, control lands here after
                // screen_orientation was already added, so the launch still goes ahead with a
                // payload lacking params.
                e.printStackTrace();
            }
            LogUtil.log("GameUnionFloatingIconCallbackImpl", "JSON:[" + jsonParam.toString() + "]");
            try {
                // The extra value (host package) becomes the pkg_name extra, while onClickAction
                // is used as the package half of the target component.
                launchActivity(currentItem.getExtraValue(), currentItem.getOnClickAction(),
                        currentItem.getActivityName(), jsonParam.toString());
            } catch (Exception e) {
                // Launch failures such as a missing activity are swallowed here, and the click
                // statistic below is still reported.
                e.printStackTrace();
            }
            StatReporter.report("360FloatSdk_click_" + currentItem.getKey(), currentItem.getExtraValue(),
                    context);
        }
    }

    /**
     * Returns without effect if any of the three identifiers is empty, while an empty paramsJSon
     * is still sent.
     */
    public void launchActivity(String packageName, String action, String actName,
            String paramsJSon) {
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(action)
                || TextUtils.isEmpty(actName)) {
            return;
        }

        LogUtil.log(
                "GameUnionFloatingIconCallbackImpl", "packgename:[" + packageName
                        + "] .activityName:[" + actName + "] . paramJson:[" + paramsJSon + "]");

        Intent intent = new Intent();
        // The context may not be an Activity, and starting an activity from a non-Activity context
        // without NEW_TASK throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("params", paramsJSon);
        intent.putExtra("pkg_name", packageName);
        // ComponentName takes the package first, so action must hold the target's package name and
        // actName its class name.
        intent.setComponent(new ComponentName(action, actName));
        context.startActivity(intent);
    }

}
