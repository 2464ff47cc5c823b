/*
 * A process-wide singleton that remembers the latest login for each game package and mirrors it to
 * the game union app through a bound IQRemoteService. updateLoginedState stores the entry. It then
 * sends it at once if connected, or starts a single bind when the union app is flagged as
 * installed. onServiceConnected replays every stored entry. All access to logins, remote and
 * binding happens under the instance lock, including in the connection callbacks.
 */
package com.qihoo.gamecenter.sdk.suspend.remote;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.qihoo.gamecenter.sdk.suspend.common.LogUtil;
import com.qihoo.gamecenter.sdk.suspend.prefs.FloatPrefs;

import java.util.HashMap;
import java.util.Map;

/**
 * 游戏的登录状态: 本进程记下各游戏登录的用户, 并告知游戏联盟应用(装有时, 经它的 IQRemoteService)
 */
public class QRemoteService {

    private static final String TAG = "QRemoteService";

    /** 游戏联盟应用 */
    private static final String GAME_UNION_PACKAGE = "com.qihoo.gameunion";

    private static QRemoteService instance;

    /** 包名 -> {qid, qt}, 未登录的qid为"" */
    private final Map<String, String[]> logins = new HashMap<String, String[]>();

    private IQRemoteService remote;

    /**
     * True while a bind is pending, so repeated updates make no extra bindService calls. It goes
     * false on connect, or at once if bindService returns false, which lets the next update retry.
     */
    private boolean binding;

    private final ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            synchronized (QRemoteService.this) {
                binding = false;
                remote = IQRemoteService.Stub.asInterface(service);
                if (remote != null) {
                    for (String pkg : logins.keySet()) {
                        notifyRemote(pkg);
                    }
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            synchronized (QRemoteService.this) {
                // Later updates are only stored, and they start a new bind while the union app is
                // still flagged.
                remote = null;
            }
        }
    };

    public static synchronized QRemoteService getInstance() {
        if (instance == null) {
            instance = new QRemoteService();
        }
        return instance;
    }

    /**
     * 记下游戏的登录状态; 装有游戏联盟应用时(FloatPrefs.isGameUnion)同时告知它
     *
     * @param qid 登录用户的qid, 为空表示未登录(已注销)
     * @param qt  登录用户的Q/T cookie串
     */
    public synchronized void updateLoginedState(Context context, String pkg, String qid, String qt) {
        // A null qid or qt is stored as an empty string, so notifyRemote and getLoginQid never
        // read null from the array.
        logins.put(pkg, new String[] { qid != null ? qid : "", qt != null ? qt : "" });
        if (remote != null) {
            notifyRemote(pkg);
        } else if (!binding && FloatPrefs.isGameUnion(context)) {
            Intent intent = new Intent(IQRemoteService.class.getName());
            intent.setPackage(GAME_UNION_PACKAGE);
            binding = context.getApplicationContext().bindService(intent, connection, Context.BIND_AUTO_CREATE);
            LogUtil.log(TAG, "bind game union: " + binding);
        }
    }

    /**
     * The caller must hold the lock, with remote non-null and pkg already in logins. A failed
     * remote call is only logged.
     */
    private void notifyRemote(String pkg) {
        String[] login = logins.get(pkg);
        try {
            remote.updateLoginedState(pkg, login[0], login[1]);
        } catch (RemoteException e) {
            LogUtil.error(TAG, e);
        }
    }

    /**
     * @return 正在运行的游戏pkg登录的用户(qid), 未登录时为""
     */
    public synchronized String getLoginQid(String pkg) throws RemoteException {
        String[] login = logins.get(pkg);
        // A package with no entry reads as not logged in.
        return login != null ? login[0] : "";
    }
}
