/*
 * Streams an HTTP GET response body into a local file, going through the device proxy when
 * NetworkUtil reports one. It returns true only after a 200 response is fully written. A null
 * context or an empty URL or path gives false, as does any other status, while I/O errors reach
 * the caller.
 */
package com.qihoo.gamecenter.sdk.suspend.net;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.suspend.base.http.NetworkUtil;
import com.qihoo.gamecenter.sdk.suspend.common.LogUtil;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;

public class HttpDownloader {
    public static boolean downloadFile(Context context, String url, String path) throws IOException {
        boolean isOK = false;
        if (context != null && !TextUtils.isEmpty(url) && !TextUtils.isEmpty(path)) {
            String newURL = url.trim().replace(" ", "");
            HttpGet httpGet = new HttpGet(newURL);
            // A new client is made per call, and its connection manager is shut down in the
            // finally block whatever the outcome.
            HttpClient httpClient = new DefaultHttpClient();
            HttpParams params = httpClient.getParams();
            HttpHost proxy = NetworkUtil.getProxy(context);
            if (proxy != null) {
                params.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
            }
            try {
                HttpResponse httpResponse = httpClient.execute(httpGet);
                if (httpResponse.getStatusLine() != null && httpResponse.getEntity() != null
                        && httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    InputStream is = httpResponse.getEntity().getContent();
                    FileOutputStream fos = new FileOutputStream(path);
                    try {
                        // Copies in 128 KiB chunks, writing only the bytes each read returned.
                        byte[] bfile = new byte[131072];
                        int readBytes;
                        while ((readBytes = is.read(bfile)) != -1) {
                            fos.write(bfile, 0, readBytes);
                        }
                    } finally {
                        // Both streams close before isOK is set, so an error while copying
                        // propagates with whatever part of the file was already written left at
                        // path.
                        fos.close();
                        is.close();
                    }
                    isOK = true;
                } else {
                    LogUtil.log("NetDownLoad", "downloadFile     httpResponse.getStatusLine().getStatusCode() != 200");
                }
            } finally {
                httpClient.getConnectionManager().shutdown();
            }
        }
        return isOK;
    }
}
