/*
 * Fetches user info. doRequest signs a request that carries only the method name, using
 * QucIntfUtil and the SDK version, and fetches it with the inherited crypto helper, returning null
 * when no URL comes back. The params it receives are not used.
 */
package com.qihoo.gamecenter.sdk.common.task;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.account.QucIntfUtil;
import com.qihoo.gamecenter.sdk.common.util.DeviceInfoUtil;

import java.util.HashMap;

/**
 * <p/>
 * 获取用户信息
 *
 * @see BaseAsyncTask
 *
 */
public class UserInfoTask extends BaseAsyncTask {

    public UserInfoTask(Context context) {
        super(context, null);
    }

    @Override
    protected String doRequest(String... params) {
        // Unlike SecurityInfoTask, no qid or other argument is added to the map.
        HashMap paramsMap = new HashMap();
        paramsMap.put("method", "CommonAccount.getUserInfo");
        String url = QucIntfUtil.buildSignedUrl(paramsMap, DeviceInfoUtil.getSdkVersion(context));
        return url != null ? crypto.get(url) : null;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return doRequest(java.util.Arrays.copyOf(params, params.length, String[].class));
    }

}
