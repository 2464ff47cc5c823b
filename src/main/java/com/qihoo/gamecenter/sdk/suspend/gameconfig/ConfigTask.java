/*
 * Gathers package, device, screen, network and stored game-union details into a form map, posts it
 * to the float config URL, and hands the parsed response to a ConfigListener. requestConfig starts
 * the request with this task as its callback. onResponse parses the body and passes it on unless
 * setCancelled(true) was called first. isRunning reads the request's AsyncTask status.
 */
package com.qihoo.gamecenter.sdk.suspend.gameconfig;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.suspend.base.PackageUtil;
import com.qihoo.gamecenter.sdk.suspend.base.http.BaseHttpTask;
import com.qihoo.gamecenter.sdk.suspend.base.http.HttpClient;
import com.qihoo.gamecenter.sdk.suspend.base.http.HttpRequest;
import com.qihoo.gamecenter.sdk.suspend.base.http.HttpResult;
import com.qihoo.gamecenter.sdk.suspend.base.http.NetworkUtil;
import com.qihoo.gamecenter.sdk.suspend.common.LogUtil;
import com.qihoo.gamecenter.sdk.suspend.config.ApiUrls;
import com.qihoo.gamecenter.sdk.suspend.util.DeviceInfo;
import com.qihoo.gamecenter.sdk.suspend.prefs.FloatPrefs;
import com.qihoo.gamecenter.sdk.suspend.localapp.LocalAppFinder;
import com.qihoo.gamecenter.sdk.suspend.localapp.LocalAppInfo;
import com.qihoo.gamecenter.sdk.suspend.localapp.ScreenInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ConfigTask extends BaseHttpTask {
    private Context context;
    private boolean cancelled = false;
    private HttpRequest request;
    private ConfigListener listener;
    private String pname;

    public ConfigTask(Context context, ConfigListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * An empty or null package returns without sending a request, so the listener is never called
     * for it.
     */
    public void requestConfig(String pkg, String qid) {
        if (TextUtils.isEmpty(pkg)) {
        	return;
        }
    	// Kept so onResult can report which package the answer belongs to; a later call overwrites
    	// it along with the request field.
    	this.pname = pkg;
    	
        Map<String, String> postData = new HashMap<String, String>();
        postData.put("pname", pkg);
        if (!TextUtils.isEmpty(qid)) {
            postData.put("qid", qid);
        }
        postData.put("vf", "101");
        postData.put("vapp", String.valueOf(PackageUtil.getVersionCode(context, pkg)));

        postData.put("md", DeviceInfo.model);
        postData.put("sk", Integer.toString(DeviceInfo.SDK_INT));
        postData.put("m1", DeviceInfo.getDeviceIdHash(context));
        postData.put("m2", DeviceInfo.getDeviceFingerprint(context));

        ScreenInfo screenInfo = new ScreenInfo(context);
        postData.put("s", screenInfo.getWidth() + "x" + screenInfo.getHeight());

        // 网络类型
        postData.put("nt", String.valueOf(NetworkUtil.getNetworkType(context)));

        postData.put("gameunion", String.valueOf(FloatPrefs.isGameUnion(context)));
        postData.put("gameunionv", FloatPrefs.getGameUnionVersion(context));

        // SDK ID和Key
        LocalAppInfo localApp = LocalAppFinder.findApp(context, pkg);
        // sdkkey and sdkid are added only when LocalAppFinder finds the app; otherwise the server
        // gets neither field.
        if (null != localApp) {
            postData.put("sdkkey", localApp.getSdkKey());
            postData.put("sdkid", localApp.getSdkId());
        }
        request = HttpClient.startRequest(context, ApiUrls.floatConfUrl, postData, this);
	}

    private void notifyListener(int ret, String msg, ArrayList configList) {
        if (null != listener) {
            listener.onResult(ret, msg, configList, pname);
        }
    }

    @Override
    protected void onResponse(HttpResult result) {
        LogUtil.debug("CurrgameFloatConfigInterfaceTask", "onFinish -- " + result.status);
        LogUtil.debug("CurrgameFloatConfigInterfaceTask", "content -- " + result.content);
        // Cancelling does not stop the HTTP request; it only keeps the parsed result from reaching
        // the listener.
        if (!cancelled) {
            ArrayList configList = ConfigEntity.parseConfigList(result.content);
            // The listener gets the HTTP code and message, not the status logged above.
            notifyListener(result.code, result.message, configList);
        }
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public boolean isRunning() {
        // Before requestConfig has started a request, or when it returned early, the task reports
        // not running.
        if (null == request) {
            return false;
        }
        AsyncTask.Status status = request.getStatus();
        return AsyncTask.Status.FINISHED != status;
    }
}
