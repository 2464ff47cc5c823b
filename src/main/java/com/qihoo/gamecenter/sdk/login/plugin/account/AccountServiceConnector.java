/*
 * Chooses where login account data comes from by trying strategies in a fixed order: sync the game
 * box user, then bind the app-store account service, then a fallback that reports no service.
 * connect stores the caller's callback in a field. The app-store ServiceConnection and the
 * fallback read that field when they fire. The loop stops at the first strategy whose tryConnect
 * returns true. The game box step only copies its user into local storage and returns false, so
 * the app-store step still runs after it. A successful bind keeps serviceConnection set until
 * disconnect unbinds it.
 */
package com.qihoo.gamecenter.sdk.login.plugin.account;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.account.AccountUtil;
import com.qihoo.gamecenter.sdk.login.plugin.login.UserManager;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.GameBoxHelper;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginLog;
import com.qihoo.gamecenter.sdk.login.plugin.util.PrefsStore;

import java.util.LinkedList;
import java.util.List;

/**
 * <p/>
 * 说明: 账号服务连接器
 * <p/>
 * 1.根据优先级顺序，尝试与账号服务建立连接，连接成功后通过回调的方式传递IBinder对象。 2.连接建立后，解除绑定请调用disconnect() 3.尝试与账号服务建立连接时，首先检查其版本。
 * 对于游戏盒子与手机助手账号服务，若版本太低则跳至下一策略，均不可用时只能使用SDK登录。
 */
public class AccountServiceConnector {

    private Context context;
    /** 绑定账号服务的初始化的版本值 **/
    public static int appStoreVersion = -2;
    private ServiceConnection serviceConnection;
    /**
     * Set by connect and read when a connection event fires, so a later connect call changes who
     * receives events from an earlier bind.
     */
    private ServiceCallback callback;

    /**
     * Receives the binder picked by connect; a null name and null binder mean no account service
     * was bound and the caller must use its own login.
     */
    public interface ServiceCallback {
        public void onServiceConnected(ComponentName name, IBinder service);

        public void onServiceDisconnected(ComponentName name);
    }

    public AccountServiceConnector(Context context) {
        this.context = context;
    }

    /**
     * 解除绑定账号服务
     */
    private void unbindAccountService() {
        // The guard makes disconnect do nothing when no bind was made or it already ran; clearing
        // the field prevents a second unbindService on the same connection.
        if (serviceConnection != null) {
            context.unbindService(serviceConnection);
            serviceConnection = null;
        }
    }

    public void disconnect() {
        LoginLog.logWithArgs("Plugin.AccountSvcConnector","doDisConnect Entry!");
        // 解除绑定账号服务
        unbindAccountService();

    }

    /**
     * 尝试与账号服务建立连接，按照优先级顺序，GameBox与AppStore账号服务，
     * <p/>
     * 建立连接后的回调方法为：
     * {@link ServiceCallback#onServiceConnected(ComponentName, IBinder)}
     */
    public void connect(ServiceCallback cb) {
        LoginLog.logWithArgs("Plugin.AccountSvcConnector","doConnect Entry!");
        //保存连接账号服务的回调, 用于将回调方法的两个参数传递给SDK进程
        this.callback = cb;

        // List order is the priority. NoServiceStrategy is last and always returns true, so every
        // connect ends with either an accepted app-store bind or the null callback.
        List<ConnectStep> strategies = new LinkedList<ConnectStep>();

        // 优先级顺序，先绑定游戏盒子服务，再绑定手机助手服务
        strategies.add(new GameBoxBindStrategy());

        strategies.add(new AppStoreBindStrategy());
        strategies.add(new NoServiceStrategy());

        // Each step runs doConnect only when its canConnect passes; false from either moves on to
        // the next step.
        for (ConnectStep step : strategies) {
            if (step.tryConnect()) {
                break;
            }
        }

    }

    /**
     * 用于尝试与各账号服务建立连接的各种策略
     */
    private abstract class ConnectStep {
        public abstract boolean canConnect();

        public abstract boolean doConnect();

        /**
         * True means this step has taken over the connection and the remaining steps are skipped.
         */
        public boolean tryConnect() {
            if (canConnect()) {
                return doConnect();
            }
            return false;
        }
    }

    /**
     * 同步游戏盒子账号信息的策略
     */
    private class GameBoxBindStrategy extends ConnectStep {
        @Override
        public boolean canConnect() {
            return GameBoxHelper.isVersionSupported(context);
        }

        /**
         * Returns false after syncing, so connect goes on to the app-store step; no binder comes
         * from the game box here.
         */
        @Override
        public boolean doConnect() {
            syncGameBoxUserInfo(context);
            return false;
        }

        private void syncGameBoxUserInfo(Context context) {
            LoginLog.logWithArgs("Plugin.AccountSvcConnector.BindGameBoxService","syncGameBoxUserInfo Entry!");

            // Repeats the canConnect check, so a direct call also stops early on an unsupported
            // game box version.
            if (!GameBoxHelper.isVersionSupported(context)) {
                LoginLog.logWithArgs("Plugin.AccountSvcConnector.BindGameBoxService","Gamebox version too small!");
                return;
            }

            String gbName = GameBoxHelper.getUserName(context);
            LoginLog.logWithArgs("Plugin.AccountSvcConnector.BindGameBoxService","gb name is : " + (gbName == null ? "null" : gbName));

            if (TextUtils.isEmpty(gbName)) {
                return;
            }

            String currentUserName = PrefsStore.getCurrentUser(context);
            // Nothing changes when the game box user is already the current user.
            if (gbName.equals(currentUserName)) {
                return;
            }

            UserManager accl = new UserManager(context, null);
            // A stored password for this name is kept; when none exists, the literal "auto" is
            // saved as the password.
            String pwd = accl.getPassword(gbName);
            if (TextUtils.isEmpty(pwd)) {
                pwd = "auto";
            }
            LoginLog.logWithArgs("Plugin.AccountSvcConnector.BindGameBoxService","add user name: " + gbName);
            accl.saveUser(gbName, pwd);

            // The game box user becomes current only when there is no current user; a different
            // existing current user stays, and the game box user is just added to the saved list.
            if (TextUtils.isEmpty(currentUserName)) {
                PrefsStore.setCurrentUser(context, gbName);
            }
        }
    }

    /**
     * 绑定手机助手账号服务的策略
     */
    private class AppStoreBindStrategy extends ConnectStep {

        /** 调用Bind前的当前时间 **/
        private long bindStartTime = 0;

        /**
         * 检查是否能够绑定手机助手账号服务
         */
        private boolean isAppStoreVersionOk() {
            LoginLog.logWithArgs("Plugin.AccountSvcConnector.BindAppStoreService","canBindAppStoreService Entry!");

            // 如果没有初始化的值，那么获取当前手机助手账号服务的版本，并保存该值
            if (-2 == appStoreVersion) {
                // The static appStoreVersion starts at -2, meaning not read yet. The first call
                // stores the service version, and every later check in the process, from any
                // connector, reuses that cached value.
                appStoreVersion = AccountUtil.getAppStoreServiceVersion(context);
            }

            LoginLog.logWithArgs("Plugin.AccountSvcConnector.BindAppStoreService","AppStore Service Ver: " + appStoreVersion);
            // 从配置表读取最小手机助手版本号
            int minAppStoreVersion = PrefsStore.getInt(context, "appstore_service_min_ver");
            // A missing or non-positive stored minimum becomes 30; e.g. service version 25 gives
            // 25 < 30 and the bind is skipped, while version 30 passes because the test is strict
            // less-than.
            if (minAppStoreVersion <= 0) {
                // 未配置时使用默认的最小版本号
                minAppStoreVersion = 30;
            }
            LoginLog.logWithArgs("Plugin.AccountSvcConnector.BindAppStoreService","min AppStore ver: " + minAppStoreVersion);
            // 若手机助手版本达不到要求，则放弃绑定，跳至下一策略
            if (appStoreVersion < minAppStoreVersion) {
                return false;
            } else {
                return true;
            }
        }

        /**
         * 给定服务信息，尝试连接服务
         *
         * @param pkgName 服务所在包名
         * @param clsName 服务名
         * @param signKey 服务签名
         * @return 调用bindService方法是否成功
         */
        private boolean bindAppStoreService(String pkgName, String clsName, String signKey) {
            // 初始化绑定服务开始时间
            bindStartTime = System.currentTimeMillis();

            // 生成ServiceConnection对象，用来处理服务的连接断开回调事件
            serviceConnection = new ServiceConnection() {

                // Per-connection flag so that a later onServiceConnected on the same connection is
                // not forwarded again; onServiceDisconnected has no such guard and is forwarded
                // every time.
                boolean bConnected = false;

                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {

                    if (!bConnected) {
                        // 取绑定服务的结束时间，计算出绑定服务所用时间
                        long curTime = System.currentTimeMillis();
                        // Bind time for the log, e.g. a bind started at 1000 ms and connected at
                        // 1250 ms gives 250; bindStartTime is reset on each bind call.
                        long costTime = curTime - bindStartTime;

                        LoginLog.logWithArgs("Plugin.AccountSvcConnector.BindAppStoreService","Bind cost=" + costTime);

                        LoginLog.logWithArgs("Plugin.AccountSvcConnector.BindAppStoreService","calling uid: " + Binder.getCallingUid());
                        LoginLog.logWithArgs("Plugin.AccountSvcConnector.BindAppStoreService","calling pid: " + Binder.getCallingPid());

                        LoginLog.logWithArgs("Plugin.AccountSvcConnector.BindAppStoreService","onServiceConnected");
                        if (callback != null) {
                            callback.onServiceConnected(name, service);
                        }

                        // 保证只回调一次
                        bConnected = true;
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    if (callback != null) {
                        callback.onServiceDisconnected(name);
                    }
                    LoginLog.logWithArgs("Plugin.AccountSvcConnector.BindAppStoreService","onServiceDisconnected");
                }
            };

            // The explicit component points the intent at the configured package and class, and
            // the action string travels with it.
            Intent inAidl = new Intent("com.qihoo.accountcenter.action.START_ACCOUNT_SERVICE");
            inAidl.setComponent(new ComponentName(pkgName, clsName));

            // BIND_AUTO_CREATE starts the service if needed and keeps it alive while the binding
            // lasts.
            int nFlags = Context.BIND_AUTO_CREATE;

            // 校验服务签名的合法性，并启动服务
            if (AccountUtil.checkServiceSignature(context, inAidl, pkgName, signKey)) {
                // Reached only when AccountUtil.checkServiceSignature accepts the target for the
                // given package and signature key.
                LoginLog.logWithArgs("Plugin.AccountSvcConnector.BindAppStoreService","\u8d26\u53f7\u670d\u52a1\u7b7e\u540d\u5408\u6cd5\uff0c\u901a\u8fc7\u68c0\u67e5");
                // True only means the bind request was accepted; the binder arrives later through
                // onServiceConnected.
                boolean ret = context.bindService(inAidl, serviceConnection, nFlags);
                if (!ret) {
                    LoginLog.logWithArgs("Plugin.AccountSvcConnector.BindAppStoreService","\u7ed1\u5b9a\u8d26\u53f7\u670d\u52a1\u5931\u8d25");
                } else {
                    return true;
                }
            } else {
                LoginLog.logWithArgs("Plugin.AccountSvcConnector.BindAppStoreService","\u8d26\u53f7\u670d\u52a1\u7b7e\u540d\u4e0d\u5408\u6cd5\uff0c\u653e\u5f03\u7ed1\u5b9a");
                // On rejection the connection is cleared, so disconnect has nothing to unbind.
                serviceConnection = null;
            }
            return false;
        }



        @Override
        public boolean canConnect() {
            return isAppStoreVersionOk();
        }

        @Override
        public boolean doConnect() {
            // tryBindAppStore repeats the version check, then binds using entries 0, 1 and 2 of
            // service info 1 as package, class and signature key. True ends the connect loop
            // before the callback fires, so the caller waits for onServiceConnected.
            if (tryBindAppStore()) {
                LoginLog.logWithArgs("Plugin.AccountSvcConnector.BindAppStoreService","\u7ed1\u5b9a\u624b\u673a\u52a9\u624b\u8d26\u53f7\u670d\u52a1\u6210\u529f\uff0c\u7b49\u5f85\u624b\u673a\u52a9\u624b\u8d26\u53f7\u670d\u52a1\u56de\u8c03");
                return true;
            }
            return false;
        }

        /**
         * 尝试绑定手机助手账号服务
         *
         * @return 是否进行了绑定手机助手账号服务的操作
         */
        public boolean tryBindAppStore() {

            // 是否能够绑定手机助手账号服务
            if (!isAppStoreVersionOk()) {
                return false;
            }

            // 获取手机助手的账号服务信息
            String[] values = AccountServiceConfig.getServiceInfo(1);

            // 尝试去连接手机助手的账号服务
            return bindAppStoreService(values[0], values[1], values[2]);

        }

    }


    private class NoServiceStrategy extends ConnectStep
    {
        @Override
        public boolean canConnect() {
            // Always accepts, so this step ends every chain that reaches it.
            return true;
        }

        @Override
        public boolean doConnect() {
            LoginLog.logWithArgs("Plugin.AccountSvcConnector","\u65e0\u6cd5\u7ed1\u5b9a\u4efb\u4f55\u670d\u52a1\uff0c\u53ea\u80fd\u4f7f\u7528SDK\u767b\u5f55\u6ce8\u518c\u3002");
            if (callback != null) {
                // A null name and null binder tell the caller that no service was bound.
                callback.onServiceConnected(null, null);
            }
            return true;
        }

    }



}
