/*
 * Maps each ErrorCode to a fixed user-facing message in a static table filled once at class load.
 * HttpExecutor pairs these messages with its own numeric error codes.
 */
package com.qihoo.gamecenter.sdk.common.http;

import java.util.HashMap;

public final class ErrorMessages {
	private static final HashMap<Enum, String> MESSAGES = new HashMap();

	static {
		MESSAGES.put(ErrorCode.http_time_out, "请求超时，请稍后再试～");
		MESSAGES.put(ErrorCode.http_illegal_args, "错误的请求参数～");
		MESSAGES.put(ErrorCode.http_io_exception, "网络请求异常，请稍后再试～");
		MESSAGES.put(ErrorCode.http_req_success, "请求成功");
		MESSAGES.put(ErrorCode.http_req_fail, "不可预料的请求结果");
		MESSAGES.put(ErrorCode.http_ssl_exception, "连接服务器失败，请正确设置手机日期后重试");
		MESSAGES.put(ErrorCode.http_apn_wap_tips, "wap接入点异常，请切换网络至net接入点");
	}

	/**
	 * Returns null for any code missing from the table. All seven constants are currently mapped.
	 */
	public static String getMessage(ErrorCode ec) {
		return MESSAGES.get(ec);
	}

	public static enum ErrorCode {
		http_time_out, http_illegal_args, http_io_exception, http_req_success, http_req_fail, http_ssl_exception, http_apn_wap_tips;
	}
}
