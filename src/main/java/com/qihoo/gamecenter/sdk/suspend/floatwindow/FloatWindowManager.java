/*
 * Loads the floating menu's configuration for a host app and turns it into menu entries with their
 * icons. start resolves the logged-in qid over the remote service, and loadFloatConfig requests
 * the config through a fresh ConfigTask. The result goes to showIcons, which filters the items,
 * stores them in RemoteDataManager and hands the visible ones to the FloatingIconListener. Icons
 * missing from ImageCache are fetched on a lazily created two-thread pool, and failed downloads
 * are resubmitted once. Lack of network, a RemoteException and an empty or failed config result
 * all end in RemoteDataManager.onLoadFailed.
 */
package com.qihoo.gamecenter.sdk.suspend.floatwindow;

import android.content.Context;
import android.os.RemoteException;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.suspend.common.LogUtil;
import com.qihoo.gamecenter.sdk.suspend.common.StatReporter;
import com.qihoo.gamecenter.sdk.suspend.image.DownloadCallback;
import com.qihoo.gamecenter.sdk.suspend.image.ImageDownloadTask;
import com.qihoo.gamecenter.sdk.suspend.util.ConnectivityChecker;
import com.qihoo.gamecenter.sdk.suspend.gameconfig.ConfigEntity;
import com.qihoo.gamecenter.sdk.suspend.gameconfig.ConfigListener;
import com.qihoo.gamecenter.sdk.suspend.gameconfig.ConfigTask;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.FloatingIconCallback;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.FloatingIconListener;
import com.qihoo.gamecenter.sdk.suspend.imageloader.cache.ImageCache;
import com.qihoo.gamecenter.sdk.suspend.prefs.FloatPrefs;
import com.qihoo.gamecenter.sdk.suspend.remote.QRemoteService;
import com.qihoo.gamecenter.sdk.suspend.remote.RemoteApp;
import com.qihoo.gamecenter.sdk.suspend.remote.RemoteDataManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * 悬浮菜单初始化管理器
 */
public class FloatWindowManager {
    public static int sInitState = 1; // 默认初始化状态为1;
    private FloatingIconListener iconListener;
    private ScheduledExecutorService executor;

    /**
     * Current config request. It is replaced on every load and a still-running previous request is
     * marked cancelled, so only the newest listener, with its own captured remote and context,
     * drives the menu.
     */
    ConfigTask loader = null;

    // 下载失败的图标只重试一次
    private final Set<String> retriedUrls = Collections.synchronizedSet(new HashSet<String>());

    /**
     * A result counts as success only with ret 0 and a non-empty file path. Otherwise Set.add
     * returns false for a URL already retried, so each failing URL is resubmitted at most once for
     * this manager's lifetime; the set is never cleared. Example: a URL that fails twice is
     * attempted twice in all, then left alone.
     */
    DownloadCallback resultCallback = new DownloadCallback() {

        @Override
        public void onResult(final String filePath, final String url, final int ret) {
            if ((ret == 0 && !TextUtils.isEmpty(filePath)) || !retriedUrls.add(url)){
                return;
            }

            // Uses the context field stored by start, not one from the download.
            runTask(url, context);
        }
    };

    private Context context;

    public FloatWindowManager() {
    }

    /**
     * 加载最新配置并显示悬浮菜单
     */
    public void start(Context context, RemoteApp remote, FloatingIconListener iconListener) {
        // Invalid arguments return without reporting a load failure, unlike the later error paths.
        if (context == null || remote == null || TextUtils.isEmpty(remote.getPackageName()) || iconListener == null) {
            return;
        }
        this.iconListener = iconListener;
        // Stored for runTasks, the download retry and statistics, which use this field rather than
        // a parameter.
        this.context = context;
        try {
            String pkgName = remote.getPackageName();
            String qid =
                    QRemoteService.getInstance().getLoginQid(pkgName);
            loadFloatConfig(remote, qid, context);
        } catch (RemoteException e) {
            e.printStackTrace();
            // A failed qid lookup over the binder reports the load as failed, and no config
            // request is made.
            RemoteDataManager.getInstance().onLoadFailed(remote);
        }
    }

    /**
     * 加载初始化配置接口，并解析
     */
    public void loadFloatConfig(final RemoteApp remote, String qid, final Context context) {
        // Without network the request is not attempted and the load is reported failed at once.
        if (ConnectivityChecker.isNetworkAvailable(context)) {
            // 每次都换新的加载器: 它的回调要用这次的remote和context
            if (loader != null && loader.isRunning()) {
                loader.setCancelled(true);
            }
            loader = new ConfigTask(context, new ConfigListener() {

                @Override
                public void onResult(int ret, String msg, ArrayList configList, String packageName) {
                    // An empty package name only logs and returns, so onLoadFailed is not called
                    // on this path.
                    if (TextUtils.isEmpty(remote.getPackageName())) {
                        LogUtil.log("FloatInitConf", "getLoginQid returned null.");
                        return;
                    }
                    if (ret != 0) {
                        // A non-zero result passes null, which makes showIcons report
                        // onLoadFailed.
                        showIcons(null, remote, context);
                    } else {
                        showIcons(configList, remote, context);
                    }
                }
            });
            loader.requestConfig(remote.getPackageName(), qid);
        } else {
            RemoteDataManager.getInstance().onLoadFailed(remote);
        }
    }

    public void runTask(String iconUrl, Context context) {
        if (executor == null) {
            // Created on first use and then shared by every download.
            executor = Executors.newScheduledThreadPool(2);
        }
        executor.submit(new ImageDownloadTask(context, iconUrl, resultCallback));
    }

    /**
     * 停止图标下载的线程池
     */
    public void stop() {
        if (executor != null) {
            // shutdownNow interrupts running downloads and discards queued ones.
            executor.shutdownNow();
        }
    }

    public void runTasks(ArrayList urls) {
        int len = urls.size();
        for (int i = 0; i < len; i++) {
            // Empty URLs are skipped. Elements are cast to String, so the list must hold only
            // strings.
            if (!TextUtils.isEmpty((CharSequence) urls.get(i))) {
                runTask((String) urls.get(i), context);
            }
        }
    }

    /**
     * 显示悬浮菜单
     */
    public void showIcons(ArrayList menuItems, RemoteApp remote, Context context) {
        // A missing listener, a null or empty list, or a remote without a package name reports a
        // load failure instead of showing a menu.
        if (iconListener != null && menuItems != null && menuItems.size() >= 1 && remote != null && !TextUtils.isEmpty(remote.getPackageName())) {
            FloatingIconCallback.MenuData aItem;
            // 尚未缓存的设置图标，稍后统一下载
            ArrayList onloadImgs = new ArrayList();
            List menuDatas = new ArrayList();
            List cfgDatas = new ArrayList();
            int size = menuItems.size();
            boolean isGameUnion = FloatPrefs.isGameUnion(context);
            for (int i = 0; i < size; i++) {
                ConfigEntity entity = (ConfigEntity) menuItems.get(i);
                // FloatMenuCallback later uses this host package name as the launch pkg_name and
                // as the statistic value.
                entity.setExtraValue(remote.getPackageName());
                // Settings entries are skipped entirely: they neither appear in the menu nor enter
                // the stored config list.
                if ("float_setting".equals(entity.getKey())) {
                    continue;
                } else {
                    aItem = new FloatingIconCallback.MenuData();
                    aItem.index = entity.getIndex();
                    RemoteDataManager.getInstance().addActivityName(entity.getActivityName());
                    // Every non-settings entity enters the stored config list even if preferences
                    // hide it below, so the indexes used by FloatMenuCallback.reportShownItems
                    // count hidden items too.
                    cfgDatas.add(entity);
                    // Setting icons missing from the cache are collected and fetched only after
                    // the menu is delivered, while menu icons below start downloading immediately.
                    if (TextUtils.isEmpty(ImageCache.getInstance().getCachedPath(entity.getSettingIcon())) && !TextUtils.isEmpty(entity.getSettingIcon())) {
                        onloadImgs.add(entity.getSettingIcon());
                    }
                    boolean right = FloatPrefs.getBooleanOrTrue(context, entity.getKey());
                    // Same as !isGameUnion || right: outside game-union mode every item shows, and
                    // inside it only items whose preference for the key reads true.
                    if (!isGameUnion || (isGameUnion && right)) {
                        aItem.iconUrl = entity.getMenuIcon();
                        aItem.objParam = entity;
                        aItem.title = entity.getMenuName();
                        if (TextUtils.isEmpty(ImageCache.getInstance().getCachedPath(entity.getMenuIcon())) && !TextUtils.isEmpty(entity.getMenuIcon())) {
                            runTask(entity.getMenuIcon(), context);
                        }
                        menuDatas.add(aItem);
                        // Reports through the context field stored by start, not the context
                        // parameter.
                        StatReporter.report("360FloatSdk_show_" + entity.getKey(), entity.getExtraValue(), this.context);
                    }
                }
            }

            // Published before onMenuLoaded so that callbacks reading RemoteDataManager see this
            // list.
            RemoteDataManager.getInstance().setConfigList(cfgDatas);

            if (iconListener != null) {
                iconListener.onMenuLoaded(menuDatas, remote);
            }

            if (onloadImgs.size() > 0) {
                runTasks(onloadImgs);
            }
        } else {
            RemoteDataManager.getInstance().onLoadFailed(remote);
        }
    }

}
