/*
 * Base for GET requests that carry the login session's Q/T cookies. request asks the subclass's
 * buildUrl for a URL and sends it through the shared HttpExecutor with those cookies. An empty URL
 * falls back to the parent request instead. Subclasses supply buildUrl and parseContent.
 */
package com.qihoo.gamecenter.sdk.support.task;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.account.AccountState;
import com.qihoo.gamecenter.sdk.common.http.HttpExecutor;
import com.qihoo.gamecenter.sdk.common.task.HttpAsyncTask;
import com.qihoo.gamecenter.sdk.support.util.SupportLog;

import java.util.Map;

/**
 * 带登录会话Q/T cookie的GET请求: 子类给出 buildUrl(为null时不请求) 和 parseContent
 */
public abstract class SessionGetTask extends HttpAsyncTask {

    /**
     * Kept so that request can build the URL and reach HttpExecutor with the constructor's
     * context.
     */
    private final Context appContext;

    protected SessionGetTask(Context context, ResultListener listener) {
        super(context, listener, false);
        appContext = context;
    }

    @Override
    protected Map buildParams(Context ctx, String... params) {
        return null;
    }

    @Override
    protected String getUrl() {
        return null;
    }

    @Override
    protected String request(String... params) {
        String url = buildUrl(appContext, params);
        // A null or empty URL skips the cookie GET and defers to the parent's own request
        // handling.
        if (TextUtils.isEmpty(url)) {
            return super.request(params);
        }
        SupportLog.logDebug(getClass().getSimpleName(), "url = ", url);
        HttpExecutor http = HttpExecutor.getInstance(appContext);
        // The cookies are set on the shared executor just before the GET, so each request carries
        // the login state current at that moment.
        http.setCookies(AccountState.getQtCookies());
        return http.get(url);
    }
}
