/*
 * Asks the server whether the game has a newer version and, if so, shows an update dialog over the
 * current activity. request sends the installed version code, package, app key and SDK version in
 * a signed query on a background AsyncTask. On the main thread it then decides whether to prompt,
 * using the force flag, the silent flag and the version the user last postponed, which is kept in
 * preferences. The dialog's update button opens the download address with a VIEW intent. Its
 * "later" button, which forced updates lack, records that version so silent checks skip it.
 */
package com.qihoo.gamecenter.sdk.support.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.app.AppInfo;
import com.qihoo.gamecenter.sdk.common.http.HttpExecutor;
import com.qihoo.gamecenter.sdk.common.util.DeviceInfoUtil;
import com.qihoo.gamecenter.sdk.common.util.JsonUtils;
import com.qihoo.gamecenter.sdk.common.util.PrefsUtil;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.support.util.SupportLog;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 游戏更新检查: 向服务器报告游戏的版本, 有新版本时在当前界面提示, 确认后用浏览器打开下载地址.
 */
public class UpdateManager {

    private static final String URL = "https://mgame.example/mobile/check_update.json?";
    /**
     * Preferences key for the version code the user answered "later" to; a silent check does not
     * prompt for that version again unless the update is forced.
     */
    private static final String KEY_IGNORED_VERSION = "update_ignored_version";

    /**
     * Created once; the first caller's context is kept for every later call.
     */
    private static UpdateManager instance = null;

    private final Context context;
    private boolean requesting = false;

    private UpdateManager(Context context) {
        this.context = context;
    }

    public static synchronized UpdateManager getInstance(Context context) {
        if (instance == null) {
            instance = new UpdateManager(context);
        }
        return instance;
    }

    /**
     * 检查更新
     *
     * @param silent true: 只在有用户未忽略的新版本时提示; false: 已忽略的新版本也提示, 已是最新版本时也告诉用户
     */
    public void request(final boolean silent) {
        // A call made while a check is running is dropped, along with its silent flag.
        if (requesting) {
            return;
        }
        requesting = true;
        // Read once, before the background work, so the request and the comparison in
        // onPostExecute use the same value.
        final int versionCode = getVersionCode();
        new AsyncTask<Void, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Void... params) {
                Map<String, String> map = new TreeMap<String, String>();
                map.put("app_key", DeviceInfoUtil.getAppKey(context));
                map.put("package_name", context.getPackageName());
                map.put("version_code", String.valueOf(versionCode));
                map.put("sdk_ver", DeviceInfoUtil.getSdkVersion(context));
                map.put("t", String.valueOf(System.currentTimeMillis()));
                String url = URL + DeviceInfoUtil.buildSignedQuery(map, DeviceInfoUtil.getSignKey(context));
                JSONObject answer = JsonUtils.parseJsonObject(HttpExecutor.getInstance(context).get(url));
                // Only an answer with error_code 0 passes its "content" object on; a null answer
                // or any other code yields null.
                return answer != null && answer.optInt("error_code", -1) == 0 ? answer.optJSONObject("content") : null;
            }

            @Override
            protected void onPostExecute(JSONObject content) {
                // Cleared before any early return, so a failed check does not block later ones.
                requesting = false;
                SupportLog.logDebug("UpdateManager", "check update: ", content);
                // The content object must carry error_code 0 as well; if it lacks one it counts as
                // -1, and nothing is shown, not even the "latest version" toast.
                if (content == null || content.optInt("error_code", -1) != 0) {
                    return;
                }
                int latest = content.optInt("version_code");
                // Prompting needs has_update true and a strictly higher version code. For example,
                // installed 12 with server 13 prompts, while server 12 with has_update true counts
                // as up to date and only a non-silent check shows the toast.
                if (content.optBoolean("has_update") && latest > versionCode) {
                    boolean force = content.optBoolean("force");
                    // Example: a silent, unforced check with version 13 recorded as postponed
                    // shows no dialog when the server offers 13, but does show one when it offers
                    // 14.
                    if (force || !silent || PrefsUtil.getInt(context, KEY_IGNORED_VERSION) != latest) {
                        showUpdate(latest, content.optString("version_name"), content.optString("description"),
                                content.optString("download_url"), force);
                    }
                } else if (!silent) {
                    ToastUtil.show(context, "已是最新版本");
                }
            }
        }.execute();
    }

    private int getVersionCode() {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (Exception e) {
            SupportLog.logError("UpdateManager", e.toString());
            // 0 on failure means any positive version from the server counts as newer.
            return 0;
        }
    }

    private void showUpdate(final int versionCode, String versionName, String description,
                            final String downloadUrl, boolean force) {
        Activity activity = AppInfo.getCurrentActivity();
        // With no live activity or no download URL the prompt is skipped, and it is not retried
        // until request runs again.
        if (activity == null || activity.isFinishing() || TextUtils.isEmpty(downloadUrl)) {
            return;
        }
        // For a forced update the dialog cannot be dismissed with Back or an outside touch, and it
        // has only the update button.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("发现新版本 " + versionName)
                .setMessage(TextUtils.isEmpty(description) ? "游戏有新版本，是否现在更新？" : description)
                .setCancelable(!force)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl));
                        // The stored context need not be an Activity, and starting an activity
                        // from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            context.startActivity(intent);
                        } catch (Exception e) {
                            // Reached when starting the VIEW activity throws, for example when no
                            // installed app can open the download URL.
                            ToastUtil.show(context, "找不到浏览器，无法下载新版本");
                        }
                    }
                });
        // A forced update never gets a "later" button, so its version is never recorded as
        // postponed.
        if (!force) {
            builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    PrefsUtil.put(context, KEY_IGNORED_VERSION, versionCode);
                }
            });
        }
        builder.show();
    }
}
