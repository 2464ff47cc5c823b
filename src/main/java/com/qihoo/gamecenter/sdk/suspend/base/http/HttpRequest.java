/*
 * Runs one form POST in the background and hands its HttpResult to the BaseHttpTask on the main
 * thread. doInBackground builds a new client with 15-second connect and read timeouts and the
 * current APN proxy, then sends the non-null entries of the post map as a UTF-8 form. It fills in
 * status, content, code and message, and onPostExecute delivers the result. The client is shut
 * down after every attempt.
 */
package com.qihoo.gamecenter.sdk.suspend.base.http;

import android.content.Context;
import android.os.AsyncTask;

import com.qihoo.gamecenter.sdk.suspend.common.LogUtil;
import com.qihoo.gamecenter.sdk.suspend.util.NameValuePairImpl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * 后台执行的一次表单POST(见 HttpClient.startRequest)
 */
public class HttpRequest extends AsyncTask<Void, Void, HttpResult> {

    private static final String TAG = "HttpRequest";
    /**
     * In milliseconds; used for both the connect timeout and the socket read timeout.
     */
    private static final int TIMEOUT = 15000;

    private final Context context;
    private final String url;
    private final Map<String, String> post;
    private final BaseHttpTask task;

    /**
     * Package-private, so code outside this package creates requests through
     * HttpClient.startRequest.
     */
    HttpRequest(Context context, String url, Map<String, String> post, BaseHttpTask task) {
        this.context = context;
        this.url = url;
        this.post = post;
        this.task = task;
    }

    @Override
    protected HttpResult doInBackground(Void... params) {
        HttpResult result = new HttpResult();
        DefaultHttpClient client = new DefaultHttpClient();
        try {
            HttpParams httpParams = client.getParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT);
            HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT);
            // A proxy is set only when the active connected network has an APN proxy.
            HttpHost proxy = NetworkUtil.getProxy(context);
            if (proxy != null) {
                httpParams.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
            }
            List<NameValuePair> form = new ArrayList<NameValuePair>();
            if (post != null) {
                for (Map.Entry<String, String> entry : post.entrySet()) {
                    // Null values are skipped rather than sent as empty strings: {a=1, b=null}
                    // sends only a=1.
                    if (entry.getValue() != null) {
                        NameValuePairImpl pair = new NameValuePairImpl();
                        pair.setName(entry.getKey());
                        pair.setValue(entry.getValue());
                        form.add(pair);
                    }
                }
            }
            HttpPost request = new HttpPost(url);
            request.setEntity(new UrlEncodedFormEntity(form, "UTF-8"));
            HttpResponse response = client.execute(request);
            result.status = response.getStatusLine().getStatusCode();
            HttpEntity entity = response.getEntity();
            // A response without an entity gives empty content rather than null.
            result.content = entity != null ? EntityUtils.toString(entity, "UTF-8") : "";
            // Only 200 counts as success; any other status, for example 404, sets code 404 and
            // message "HTTP 404", and the body is still kept in content.
            if (result.status == HttpStatus.SC_OK) {
                result.code = 0;
                result.message = "ok";
            } else {
                result.code = result.status;
                result.message = "HTTP " + result.status;
            }
        } catch (IOException e) {
            // Only message is set here; status, code and content keep whatever a new HttpResult
            // starts with.
            LogUtil.error(TAG, e);
            result.message = e.toString();
        } finally {
            // Runs on success and on failure alike, releasing the connections of this per-request
            // client.
            client.getConnectionManager().shutdown();
        }
        return result;
    }

    @Override
    protected void onPostExecute(HttpResult result) {
        // Runs on the main thread, and only if the task was not cancelled; task must be non-null.
        task.onResponse(result);
    }
}
