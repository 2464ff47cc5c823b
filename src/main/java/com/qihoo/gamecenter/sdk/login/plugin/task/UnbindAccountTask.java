/*
 * Removes an account binding. runRequest expects the qid in args[0] and the account in args[1] and
 * sends a signed CommonAccount.delAccountBind request with type "2". It returns the response body,
 * or null when no signed URL was built. Fewer than two arguments throw
 * ArrayIndexOutOfBoundsException.
 */
package com.qihoo.gamecenter.sdk.login.plugin.task;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.account.QucIntfUtil;
import com.qihoo.gamecenter.sdk.common.util.DeviceInfoUtil;
import com.qihoo.gamecenter.sdk.login.plugin.http.HttpServerAgentWrap;

import java.util.HashMap;
import java.util.Map;

public class UnbindAccountTask extends BaseTask {

	public UnbindAccountTask(Context context) {
		super(context, null);
	}

	@Override
	protected String runRequest(String... args) {
		String content = null;
		Map<String, String> params = new HashMap<String, String>();
		params.put("method", "CommonAccount.delAccountBind");
		params.put("type", "2");
		params.put("qid", args[0]);
		params.put("account", args[1]);

		String requestUrl = QucIntfUtil.buildSignedUrl(params, DeviceInfoUtil.getClientType(context));
		content = requestUrl != null ? HttpServerAgentWrap.fetchContent(context, requestUrl) : null;
		return content;
	}

}
