/*
 * Keeps the application Context and a weak reference to the most recently created or resumed
 * Activity. init stores the context, seeds the current activity when it is given one, and
 * registers a lifecycle tracker once per Application instance. The tracker then updates the
 * reference on create and resume and clears it when that same activity is destroyed.
 */
package com.qihoo.gamecenter.sdk.common.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.qihoo.gamecenter.sdk.common.util.CommonLog;
import com.qihoo.gamecenter.sdk.common.util.DeviceInfoUtil;

import java.lang.ref.WeakReference;

/**
 * 应用信息: Matrix.init 时保存应用的Context, 供没有Context的调用者使用;
 * 同时跟踪当前(最近创建或恢复的)Activity.
 */
public class AppInfo {

    private static Context appContext = null;

    private static Application trackedApp = null;

    /**
     * Weak, so a finished activity can still be garbage-collected even if no destroy callback
     * clears the reference.
     */
    private static WeakReference<Activity> currentActivity = null;

    /**
     * 保存应用的Context, 并开始跟踪当前Activity(由Matrix.init调用)
     *
     * @param context 游戏的Activity或其他Context
     */
    public static void init(Context context) {
        Context app = context.getApplicationContext();
        // Falls back to the given context when getApplicationContext returns null.
        appContext = app != null ? app : context;
        if (context instanceof Activity) {
            setCurrentActivity((Activity) context);
        }
        // Comparing with trackedApp keeps repeated init calls from registering a second tracker on
        // the same Application.
        if (appContext instanceof Application && appContext != trackedApp) {
            trackedApp = (Application) appContext;
            trackedApp.registerActivityLifecycleCallbacks(new ActivityTracker());
        }
        CommonLog.info("AppInfo", "init context=", appContext);
    }

    /**
     * @return 应用的app key, init之前为""
     */
    public static String getAppKey() {
        return appContext != null ? DeviceInfoUtil.getAppKey(appContext) : "";
    }

    /**
     * @return 最近创建或恢复且未销毁的Activity, 没有时为null
     */
    public static Activity getCurrentActivity() {
        return currentActivity != null ? currentActivity.get() : null;
    }

    private static void setCurrentActivity(Activity activity) {
        currentActivity = new WeakReference<Activity>(activity);
    }

    private static class ActivityTracker implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            setCurrentActivity(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            setCurrentActivity(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Only the tracked activity clears the reference; destroying an older activity after a
            // newer one resumed leaves the newer one in place.
            if (getCurrentActivity() == activity) {
                currentActivity = null;
            }
        }
    }
}
