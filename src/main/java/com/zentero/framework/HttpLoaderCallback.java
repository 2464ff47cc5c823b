package com.zentero.framework;

import org.json.JSONObject;

/**
 * 网络请求结果回调,在主线程执行.
 * what: 1 成功(data 为返回的 JSON,不是 JSON 时为 null), -1 已取消, 2 IO 异常, 3 超时, 4 空指针, 5 其他异常, 6 SSL 握手失败
 */
public interface HttpLoaderCallback {
	void callback(int what, JSONObject data);
}
