package com.qihoo.gamecenter.sdk.suspend.base.http;

/**
 * 一次请求的结果
 */
public class HttpResult {

    /** HTTP状态码, 没有应答时为-1 */
    public int status = -1;

    /** 应答内容, 没有时为"" */
    public String content = "";

    /** 0 成功(HTTP 200), 否则为HTTP状态码, 没有应答时为-1 */
    public int code = -1;

    /** 结果说明 */
    public String message = "";
}
