/*
 * Builds and parses the JSON shapes used for results. mapToJsonString copies a map's string-keyed
 * entries into a JSON string. buildResultJson wraps a code, a message and content into an object
 * with error_code, error_msg and content. parseJsonObject turns a string into an object, or null
 * when it cannot. Failures are logged rather than thrown.
 */
package com.qihoo.gamecenter.sdk.common.util;

import android.text.TextUtils;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 外部Json工具集
 *
 */
public class JsonUtils {

    /**
     * 把map转换为json字符串
     *
     * @param map Map
     * @return 返回json字符串
     */
    public static String mapToJsonString(Map map) {
        JSONObject jsonObject = new JSONObject();
        try {
            // A null or empty map yields "{}".
            if (map != null && !map.isEmpty()) {
                Iterator entries = map.entrySet().iterator();
                Entry entry = null;
                String key = null;
                Object value = null;
                while (entries.hasNext()) {
                    entry = (Entry) entries.next();
                    if (entry != null) {
                        // A non-String key throws ClassCastException, which the catch below
                        // handles; entries added before it stay, so the result is partial.
                        key = (String) entry.getKey();
                        value = entry.getValue();

                        if (!TextUtils.isEmpty(key)) {
                            // JSONObject.put with a null value removes the key, so null-valued
                            // entries are left out.
                            jsonObject.put(key, value);
                        }
                    }

                }
            }
        } catch (Exception e) {
            CommonLog.error("JsonUtil", e.toString());
        }

        return jsonObject.toString();
    }

    /**
     * 构建resp json对象
     *
     * @param errCode    错误码
     * @param errMessage 错误信息
     * @param content    消息内容
     * @return 返回json对象
     */
    public static JSONObject buildResultJson(int errCode, String errMessage,
                                 Object content) {

        JSONObject jsonObj = new JSONObject();
        try {
            // Stored as a string, so 0 becomes "0"; JSONObject's getInt and optInt still read it
            // as a number.
            jsonObj.put("error_code", String.valueOf(errCode));
            jsonObj.put("error_msg", errMessage);

            // 统一设置content
            Object tempContent = content;
            // Content that is not a JSONObject is parsed from its string form when possible, e.g.
            // the string {"a":1} becomes an object; otherwise the original value is kept.
            if (tempContent != null && !(tempContent instanceof JSONObject)) {

                try {
                    tempContent = new JSONObject(String.valueOf(tempContent));
                } catch (JSONException e) {
                    // 之前数据转换异常 留原内容
                }
            }
            if (tempContent != null) {
                jsonObj.put("content", tempContent);
            } else {
                // Null content becomes an empty string, so the content key is always present.
                jsonObj.put("content", "");
            }

        } catch (JSONException e) {
            CommonLog.error("JsonUtil", e.toString());
        }
        CommonLog.info("JsonUtil", "toJSONObject, result length is ", jsonObj.toString().length());
        return jsonObj;
    }

    /**
     * 解析json字符串
     *
     * @param jsonStr json字符串
     * @return 返回json对象, 解析失败时返回null
     */
    public static JSONObject parseJsonObject(String jsonStr) {
        JSONObject jsonObj = null;
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                jsonObj = new JSONObject(jsonStr);
            } catch (JSONException e) {
                CommonLog.error("JsonUtil", e.toString());
            }
        }
        return jsonObj;
    }

    /**
     * 构建resp json字符串
     *
     * @param errCode    错误码
     * @param errMessage 错误信息
     * @param content    消息内容
     * @return 返回json字符串
     */
    public static String buildResultJsonString(int errCode, String errMessage,
                                 Object content) {
        JSONObject result = buildResultJson(errCode, errMessage, content);
        // buildResultJson always returns an object, possibly only partly filled if a put failed.
        return (result != null) ? result.toString() : null;
    }

}
