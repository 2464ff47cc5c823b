package com.qihoo.gamecenter.sdk.suspend.base.http;

/**
 * 一个接口请求: HttpClient.startRequest 发出请求, 结果在主线程交给 onResponse
 */
public abstract class BaseHttpTask {

    protected abstract void onResponse(HttpResult result);
}
