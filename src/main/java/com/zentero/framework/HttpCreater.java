package com.zentero.framework;

import android.content.Context;

import java.util.Map;

/**
 * 创建网络请求线程.
 */
public final class HttpCreater {

	/**
	 * @param params  请求参数,以表单方式提交
	 * @param headers 附加的请求头,可为 null
	 * @return 未启动的请求线程,结果经 callback 在主线程返回
	 */
	public HttpLoadThread create(Context context, HttpRequestMode mode, String url, Map params, Map headers,
			HttpLoaderCallback callback) {
		return new HttpLoadThread(context, mode, url, params, headers, callback);
	}
}
