/*
 * Handles each start that carries a game package and login extras. It records whether the game
 * union app is installed, passes qid and qt to QRemoteService, and then shows or hides the
 * floating icon. An empty qid dismisses the icon and stops the service. Otherwise it builds one
 * FloatingIconView and FloatWindowManager on first use and restarts the manager for the package.
 * The icon and manager live as long as the service and are released in onDestroy.
 */
package com.qihoo.gamecenter.sdk.suspend.local;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.suspend.base.PackageUtil;
import com.qihoo.gamecenter.sdk.suspend.common.LogUtil;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.FloatMenuCallback;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.FloatWindowManager;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.FloatingIconView;
import com.qihoo.gamecenter.sdk.suspend.imageloader.cache.ImageCache;
import com.qihoo.gamecenter.sdk.suspend.prefs.FloatPrefs;
import com.qihoo.gamecenter.sdk.suspend.remote.QRemoteService;
import com.qihoo.gamecenter.sdk.suspend.remote.RemoteApp;

/**
 * 悬浮菜单的本地服务: 登录模块在登录成功或登录失效后按名字启动它(login Utils.startFloatService),
 * extras: loginPkgname 游戏包名, qid 登录用户(为空即未登录), qt 登录用户的Q/T cookie串.
 * 登录时在游戏上显示悬浮图标并加载它的菜单(FloatWindowManager), 未登录时收起悬浮图标并停止.
 */
public class QLocalService extends Service {

    private static final String TAG = "QLocalService";

    private static final String EXTRA_LOGIN_PKGNAME = "loginPkgname";
    private static final String EXTRA_QID = "qid";
    private static final String EXTRA_QT = "qt";

    /** 游戏联盟应用 */
    private static final String GAME_UNION_PACKAGE = "com.qihoo.gameunion";

    private FloatingIconView floatingIcon;
    private FloatWindowManager floatWindowManager;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ImageCache.getInstance().init(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or a missing package gives nothing to act on, so this start is dropped.
        String pkg = intent != null ? intent.getStringExtra(EXTRA_LOGIN_PKGNAME) : null;
        if (TextUtils.isEmpty(pkg)) {
            // stopSelf(startId) stops the service only if no later start has arrived, so a newer
            // request keeps it alive.
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        String qid = intent.getStringExtra(EXTRA_QID);
        LogUtil.log(TAG, "start: " + pkg + ", logged in: " + !TextUtils.isEmpty(qid));

        int gameUnionVersion = PackageUtil.getVersionCode(this, GAME_UNION_PACKAGE);
        // A version code above zero counts as installed. Otherwise the stored version is the empty
        // string.
        FloatPrefs.setGameUnion(this, gameUnionVersion > 0);
        FloatPrefs.setGameUnionVersion(this, gameUnionVersion > 0 ? String.valueOf(gameUnionVersion) : "");
        // Runs before the branch, so a logout also reaches QRemoteService and, through it, the
        // game union app.
        QRemoteService.getInstance().updateLoginedState(this, pkg, qid, intent.getStringExtra(EXTRA_QT));

        if (TextUtils.isEmpty(qid)) {
            if (floatingIcon != null) {
                floatingIcon.dismiss();
            }
            stopSelf(startId);
        } else {
            // Created once and reused across starts. Later starts only call start again with the
            // new package.
            if (floatingIcon == null) {
                floatingIcon = new FloatingIconView(this, new FloatMenuCallback(this));
                floatWindowManager = new FloatWindowManager();
            }
            floatWindowManager.start(this, new RemoteApp(pkg), floatingIcon);
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (floatingIcon != null) {
            floatingIcon.dismiss();
            // floatWindowManager is always set together with floatingIcon, so checking one covers
            // both.
            floatWindowManager.stop();
        }
        super.onDestroy();
    }
}
