/*
 * Sends a customer-service message built from the task arguments: contact, question and, on the
 * encrypted path, up to two screenshot file paths. doRequest chooses the path through
 * useEncryptedChannel. Both paths first issue a GET to the session's cookie URL through the shared
 * HttpExecutor, then post a form. The plain path posts the fields directly. The encrypted path
 * packs them into one query string, encrypts it with a fresh token, and sends the token
 * RSA-encrypted alongside.
 */
package com.qihoo.gamecenter.sdk.support.cservice.task;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.account.UserSession;
import com.qihoo.gamecenter.sdk.common.crypto.RsaUrlCipher;
import com.qihoo.gamecenter.sdk.common.http.HttpExecutor;
import com.qihoo.gamecenter.sdk.common.task.BaseAsyncTask;
import com.qihoo.gamecenter.sdk.common.util.DeviceInfoUtil;
import com.qihoo.gamecenter.sdk.common.util.EncryptUtil;
import com.qihoo.gamecenter.sdk.support.util.SupportLog;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class PostFeedbackTask extends BaseAsyncTask {

    private Context mContext;
    private HttpExecutor executor;

    public PostFeedbackTask(Context context, Intent intent) {
        super(context, intent);
        this.mContext = context;
        executor = HttpExecutor.getInstance(context);
    }

    /**
     * Posts app key, user id, contact and question as a plain form; screenshots are not sent on
     * this path.
     */
    private String submitFeedback(String... params) {
        UrlEncodedFormEntity entity = null;
        try {
            List<NameValuePair> params_list = new ArrayList<NameValuePair>();

            String user_id = UserSession.getUserId();
            params_list.add(new BasicNameValuePair("app_key", DeviceInfoUtil.getAppKey(mContext)));
            params_list.add(new BasicNameValuePair("user_id", user_id));
            params_list.add(new BasicNameValuePair("contact", getArg(params, 0)));
            params_list.add(new BasicNameValuePair("question", getArg(params, 1)));

            entity = new UrlEncodedFormEntity(params_list, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            SupportLog.logError("PostFeedbackTask", e.toString());
        }

        // The cookie-URL response is discarded; only the post result is returned.
        executor.get(UserSession.getCookieUrl());
        return executor.post("http://api.example/feedback/add?", entity);
    }

    /**
     * 用加密通道发送客服消息
     * @param params params[0]：联系方式，params[1]：问题描述，params[2]、params[3]：截图文件路径(可为空)
     * @return 网络请求结果
     */
    private String submitFeedbackV2(String... params) {
        UrlEncodedFormEntity entity = null;
        String token = null;
        try {
            StringBuilder sb = new StringBuilder();
            // app_key and user_id go in unescaped, while contact and question are URL-encoded, so
            // an & or = typed by the user cannot split the string into extra fields.
            sb.append("app_key=").append(DeviceInfoUtil.getAppKey(mContext));
            sb.append("&user_id=").append(UserSession.getUserId());
            sb.append("&contact=").append(URLEncoder.encode(getArg(params, 0)));
            sb.append("&question=").append(URLEncoder.encode(getArg(params, 1)));
            // An empty screenshot path adds nothing. A missing or unreadable file throws
            // IOException, and the whole submission then returns null without sending any request.
            appendPicture(sb, "pic1", getArg(params, 2));
            appendPicture(sb, "pic2", getArg(params, 3));

            // 用随机token加密数据，token本身再经RSA加密后一并提交
            token = DeviceInfoUtil.generateToken();
            // The same token keys the data encryption and, after RSA encryption, is sent as k
            // beside the encrypted payload d.
            String dataContent = EncryptUtil.encryptDesBase64(sb.toString(), token);
            String rsaToken = RsaUrlCipher.getInstance().encryptUrlSafe(token);

            List<NameValuePair> params_list = new ArrayList<NameValuePair>();
            params_list.add(new BasicNameValuePair("k", rsaToken));
            params_list.add(new BasicNameValuePair("d", dataContent));
            entity = new UrlEncodedFormEntity(params_list, "UTF-8");
        } catch (IOException e) {
            SupportLog.logInfo("PostFeedbackTask", e.toString());
            return null;
        }

        executor.get(UserSession.getCookieUrl());
        String requestUrl = "http://api.example/feedback/add_v2?";
        // Unlike the plain path, this one also hands the token to the executor's post.
        return executor.post(requestUrl, entity, token);
    }

    /**
     * 截图以Base64随数据一起加密提交
     */
    private void appendPicture(StringBuilder sb, String name, String path) throws IOException {
        // Reads the whole file into memory in 4096-byte chunks, closing the stream in finally even
        // if a read fails.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = new FileInputStream(path);
        try {
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
        } finally {
            in.close();
        }
        // The bytes are Base64-encoded and then URL-encoded, because Base64 output can contain +,
        // / and =, which would otherwise be misread in the query string.
        sb.append("&").append(name).append("=").append(URLEncoder.encode(EncryptUtil.base64Encode(out.toByteArray())));
    }

    @Override
    protected String doRequest(String... params) {
        // 根据标志位是否新旧客服提交消息
        if (useEncryptedChannel()) {
            return submitFeedbackV2(params);
        } else {
            return submitFeedback(params);
        }
    }

    /**
     * 是否使用加密通道发送客服消息
     * @return 是否使用加密通道
     */
    protected boolean useEncryptedChannel() {
        // Always true here, so doRequest takes submitFeedbackV2 unless a subclass overrides this
        // method.
        return true;
    }

}
