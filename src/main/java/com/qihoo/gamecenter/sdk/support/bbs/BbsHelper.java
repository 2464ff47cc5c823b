/*
 * Opens the game's forum or any web page in an external browser while a shared loading dialog is
 * on screen. openBbs first fetches user info to get an rd value. It then fetches the forum address
 * and wraps it in a signed login-to-browser query. Any failed step falls back to a fixed forum URL
 * built from the app key. openUrlInBrowser picks the browser app, and openBrowserOrFail closes the
 * dialog: at once on success, or two seconds after a toast on failure.
 */
package com.qihoo.gamecenter.sdk.support.bbs;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.account.QucIntfUtil;
import com.qihoo.gamecenter.sdk.common.task.TaskCallback;
import com.qihoo.gamecenter.sdk.common.task.UserInfoTask;
import com.qihoo.gamecenter.sdk.common.util.DeviceInfoUtil;
import com.qihoo.gamecenter.sdk.common.util.JsonUtils;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.matrix.ModuleTable;
import com.qihoo.gamecenter.sdk.support.bbs.task.BbsForumTask;
import com.qihoo.gamecenter.sdk.support.component.LoadingDialog;
import com.qihoo.gamecenter.sdk.support.util.SupportLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BbsHelper {

    /**
     * Puts the target page, rd and a fixed method name into a map and signs it with the device's
     * qid through QucIntfUtil. The signed query string is returned for use as the browser URL,
     * which is how openForumUrl uses it with the forum address.
     */
    public static String buildLoginToBrowserUrl(Context context, String jumpUrl, String rd) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("destUrl", jumpUrl);
        params.put("rd", rd);
        params.put("method", "CommonAccount.loginToBrowser");
        String qid = DeviceInfoUtil.getQid(context);
        return QucIntfUtil.buildSignedQuery(params, qid, null, true);
    }

    /**
     * Launches the SDK container activity on the forum module. An empty pageUrl or pageFrom is
     * left out of the extras rather than stored as an empty string.
     */
    public static void startWapBbs(Context context, Intent startIntent, String pageUrl, String pageFrom) {
        Bundle extras = new Bundle();
        extras.putInt("function_code", ModuleTable.BBS);
        if(!TextUtils.isEmpty(pageUrl)){
        	extras.putString("page_url", pageUrl);
        }
        if(!TextUtils.isEmpty(pageFrom)){
        	extras.putString("page_from", pageFrom);
        }
        // Works on a clone so the caller's intent keeps its own extras and component. The
        // screen_orientation extra carried over from the caller is what the debug log reads,
        // defaulting to true when absent.
        Intent intent = (Intent) startIntent.clone();
        intent.putExtras(extras);
        
        intent.setClassName(context, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
        // NEW_TASK lets the activity start from a context that is not an Activity, such as an
        // application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        SupportLog.logDebug("BBSHelper", "startWapBBS IS_LANDSCAPE=", intent.getBooleanExtra("screen_orientation", true));
    }

    /**
     * 进入社区入口
     * @param context
     * @param onCloseRunnable 浏览器关闭时，的回调函数
     */
    public static void openBbs(final Context context, final Runnable onCloseRunnable) {
        // onCloseRunnable runs from the loading dialog's close listener, whose boolean argument is
        // ignored here. A null runnable is allowed and simply skipped.
        LoadingDialog.INSTANCE.show(context, "正在打开论坛...", true).setOnCloseListener(new LoadingDialog.OnCloseListener() {
            @Override
            public void onClose(boolean backPressed) {
                if (onCloseRunnable != null) {
                    onCloseRunnable.run();
                }
            }
        });

        UserInfoTask userInfoTask = new UserInfoTask(context);
        userInfoTask.start(new TaskCallback() {
            @Override
            public void onResult(String jsonData, Context context) {
                SupportLog.logDebug("BBSHelper", "Quit to BBS, GetUserInfo=>", jsonData);
                try {
                    final JSONObject outObj = new JSONObject(jsonData);
                    // The reply is nested. The outer error_code must be 0, its content string is
                    // parsed again and needs errno 0, and that object's data string is parsed a
                    // third time to reach rd. A missing code becomes -1 and fails its check. A
                    // missing rd becomes an empty string and still goes on to openForumUrl.
                    int errorCode = outObj.optInt("error_code", -1);
                    if (errorCode == 0) {
                        String content = outObj.optString("content");
                        final JSONObject inObj = new JSONObject(content);
                        int errno = inObj.optInt("errno", -1);
                        if (errno == 0) {
                            final JSONObject dataObj = new JSONObject(inObj.optString("data"));
                            String rd = dataObj.optString("rd");
                            // Returning here skips the fallback below. A JSONException at any of
                            // the three parses drops through to the fallback instead.
                            openForumUrl(context, rd, onCloseRunnable);
                            return;
                        }
                    }
                } catch (JSONException e) {
                    SupportLog.logInfo("BBSHelper", e.toString());
                }

                // If the above steps fail, fall back to the default forum page
                String fallbackUrl = String.format("http://api.example/internal/mobile_go?type=forum&app_key=%1$s", DeviceInfoUtil.getAppKey(context));
                // Both failure paths use the same toast text, which openBrowserOrFail shows only
                // if the fallback URL cannot be opened either.
                openBrowserOrFail(context, fallbackUrl, "暂不可用，请稍后再试~");
            }
        });
    }

    private static void openForumUrl(final Context context, final String rd, final Runnable onCloseRunnable) {
        BbsForumTask task = new BbsForumTask(context, null);
        task.start(new TaskCallback() {
            @Override
            public void onResult(String jsonData, Context context) {
                SupportLog.logDebug("BBSHelper", "Quit to BBS, QueryForumTask=>", jsonData);
                // Each level's parse result is checked for null, so a malformed reply, or one
                // without content.forum_url, ends in the fallback rather than an exception.
                final JSONObject outObj = JsonUtils.parseJsonObject(jsonData);
                if (outObj != null) {
                    final JSONObject inObj = JsonUtils.parseJsonObject(outObj.optString("content"));
                    String forumUrl = inObj != null ? inObj.optString("forum_url") : null;
                    if (!TextUtils.isEmpty(forumUrl)) {
                        // rd from the user-info step goes into the signed query alongside the
                        // forum address.
                        String bbsUrl = buildLoginToBrowserUrl(context, forumUrl, rd);
                        openBrowserOrFail(context, bbsUrl, "暂不可用，请稍后再试~");
                        return;
                    }
                }
                // If the above step fail, fall back to the default forum page
                String fallbackUrl = String.format("http://api.example/internal/mobile_go?type=forum&app_key=%1$s", DeviceInfoUtil.getAppKey(context));
                openBrowserOrFail(context, fallbackUrl, "暂不可用，请稍后再试~");
            }
        });
    }
    
    /**
     * Closes the loading dialog in both outcomes. It closes at once when a browser was started.
     * Otherwise it shows a toast and closes the dialog after 2000 ms, posted on the main looper,
     * so the message appears before the dialog goes away.
     */
    private static void openBrowserOrFail(Context context, String url, String errorToastMsg) {
        // Browser packages are tried in the listed order, and the first one that is among the apps
        // able to view the URL is used.
        if(openUrlInBrowser(context, url, "com.qihoo.browser", "com.UCMobile", "com.android.chrome", "com.android.browser")){
            LoadingDialog.INSTANCE.dismiss(true);
        }else{
            ToastUtil.show(context, errorToastMsg);
            new Handler(context.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    LoadingDialog.INSTANCE.dismiss(true);
                }
            }, 2000);
        }
    }

    /**
     * Follows the same dialog and close-callback pattern as openBbs, but opens the given URL
     * directly with its own failure message.
     */
    public static void openBrowser(Context context, String url, final Runnable onCloseRunnable) {
        LoadingDialog.INSTANCE.show(context, "正在打开浏览器...", true).setOnCloseListener(new LoadingDialog.OnCloseListener() {
            @Override
            public void onClose(boolean backPressed) {
                if (onCloseRunnable != null) {
                    onCloseRunnable.run();
                }
            }
        });

        openBrowserOrFail(context, url, "网址打开失败~");
    }

    public static boolean openUrlInBrowser(Context context, String url, String... preferBrowsers) {
        if (context == null || TextUtils.isEmpty(url)
                || (!url.startsWith("http://") && !url.startsWith("https://"))) {
            SupportLog.logDebug("BBSHelper", "OpenURL=>", url);
            return false;
        }

        String openUrl = url;
        int idx = openUrl.indexOf("?");
        if (idx == -1) {
            openUrl += "?bbsfrom=tuichu";
        } else if (idx == openUrl.length() - 1) {
            openUrl += "bbsfrom=tuichu";
        } else {
            openUrl += "&bbsfrom=tuichu";
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(openUrl));
        PackageManager pm = context.getPackageManager();
        // Asks the package manager which activities can view the tagged URL. When there are none,
        // it shows a toast and returns false.
        List<ResolveInfo> appList = pm.queryIntentActivities(intent, 0);
        if (appList == null || appList.isEmpty()) {
            ToastUtil.show(context, "找不到浏览器，无法打开论坛~~");
            return false;
        }
        List<String> appNamesList = new ArrayList<String>();
        for (ResolveInfo resolveInfo : appList) {
            appNamesList.add(resolveInfo.activityInfo.packageName);
        }
        
        // 优先调用指定的浏览器(有效顺序为array的顺序)
        if(preferBrowsers != null){
            // A preferBrowsers entry that is not among the resolved packages is skipped, and a
            // null array skips the whole loop.
            for(String prefer:preferBrowsers){
                if(appNamesList.contains(prefer)){
                    intent.setPackage(prefer);
                    context.startActivity(intent);
                    return true;
                }
            }
        }
        
        // With no preferred match, the first resolved package is used. setPackage limits
        // resolution of the intent to that package.
        intent.setPackage(appNamesList.get(0));
        context.startActivity(intent);
        return true;
    }

}
