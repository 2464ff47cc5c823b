/*
 * Process-wide store for the last loaded menu config list and the activity class names its items
 * open. Every accessor synchronizes on the single instance, and onLoadFailed wipes both.
 */
package com.qihoo.gamecenter.sdk.suspend.remote;

import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.suspend.common.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 已加载的悬浮菜单数据: 菜单项配置(ConfigEntity, 展示统计用)与菜单项打开的页面
 */
public class RemoteDataManager {

    private static final String TAG = "RemoteDataManager";

    private static RemoteDataManager instance;

    private List configList = new ArrayList();

    private final List<String> activityNames = new ArrayList<String>();

    /**
     * Created lazily on the first call. The static synchronized lock makes concurrent first calls
     * share one instance.
     */
    public static synchronized RemoteDataManager getInstance() {
        if (instance == null) {
            instance = new RemoteDataManager();
        }
        return instance;
    }

    /**
     * @return 已加载的菜单项配置(ConfigEntity), 没有时为空表
     */
    public synchronized List getConfigList() {
        // Never null, because setConfigList and onLoadFailed both substitute an empty list. The
        // stored list itself is returned, not a copy.
        return configList;
    }

    public synchronized void setConfigList(List configList) {
        this.configList = configList != null ? configList : new ArrayList();
    }

    /**
     * 记下菜单项打开的页面(Activity类名)
     */
    public synchronized void addActivityName(String activityName) {
        // Null, empty and repeated names are ignored. The contains check scans the whole list.
        if (!TextUtils.isEmpty(activityName) && !activityNames.contains(activityName)) {
            activityNames.add(activityName);
        }
    }

    /**
     * 菜单没有加载成功(无网络, 接口出错或没有配置): 丢弃之前加载的数据
     */
    public synchronized void onLoadFailed(RemoteApp remote) {
        LogUtil.log(TAG, "float menu not loaded: " + (remote != null ? remote.getPackageName() : null));
        // This assigns a new list instead of calling clear(), so a list already returned by
        // getConfigList keeps its old entries.
        configList = new ArrayList();
        activityNames.clear();
    }
}
