/*
 * Builds a GET request path from this app's package name, app key, IMEI, the intent's qid and a
 * screen orientation, then fetches it through the shared HTTP executor and returns the raw
 * response string when the base async task calls doRequest.
 */
package com.qihoo.gamecenter.sdk.support.planning.task;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.http.HttpExecutor;
import com.qihoo.gamecenter.sdk.common.task.BaseAsyncTask;
import com.qihoo.gamecenter.sdk.common.util.DeviceInfoUtil;
import com.qihoo.gamecenter.sdk.support.util.SupportLog;

public class PlanningTask extends BaseAsyncTask {

    private Context mContext;       
    private String mOrientation;    
    private String mQid; 
    private HttpExecutor mLoader;

    public PlanningTask(Context context, Intent intent) {
        super(context, intent);
        mContext = context;
        // A true screen_orientation extra selects "landscape"; a missing extra defaults to false
        // and so to "portrait".
        mOrientation = intent.getBooleanExtra("screen_orientation", false) ?
                "landscape" : "portrait";
        mQid = intent.getStringExtra("qid");
        mLoader = HttpExecutor.getInstance(context);        
    }

    @Override
    public String doRequest(String... args) {
        // Values are appended as path segments with no encoding; a missing qid extra is null and
        // is concatenated as the text "null".
        String urlbase = "http://sdk-service.example/msdk/gethd/package_name/"
                + mContext.getPackageName() + "/app_key/"
                + DeviceInfoUtil.getAppKey(mContext) 
                + "/imei/" + DeviceInfoUtil.getImei(mContext) + "/qid/" + mQid + "/screen_orientations/"
                + mOrientation;
        SupportLog.logDebug("PlanningTask", "package_name = ", mContext.getPackageName(), ", screen_orientations = ", mOrientation);
        return mLoader.get(urlbase);
    }
}
