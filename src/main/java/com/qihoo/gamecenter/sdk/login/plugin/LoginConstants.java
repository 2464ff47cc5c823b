/*
 * Holds the JSON returned for a cancelled login. Its key names are chosen once, from
 * FontSizes.isSocialPay, when the class is initialised.
 */
package com.qihoo.gamecenter.sdk.login.plugin;

import com.qihoo.gamecenter.sdk.login.plugin.util.FontSizes;

public class LoginConstants {
	public static class LoginCancel {
		public static final String CANCEL_RESULT =
		FontSizes.isSocialPay ? "{\"errno\":-1, \"errmsg\":\"登录取消\"}" : "{\"error_code\":-1, \"error_msg\":\"登录取消\"}";
	}
}
