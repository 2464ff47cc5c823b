/*
 * Holds an HTTP result code, which starts at -1, and its body in up to three forms. getContent
 * prefers parsed JSON, then raw, then text, and returns null when none is set.
 */
package com.qihoo.gamecenter.sdk.login.plugin.util;

import org.json.JSONObject;

public class ResponseHolder {

	public int code;
	public JSONObject json;
	public String raw;
	public String text;
	
	public ResponseHolder()
	{
		code = -1;
		json = null;
		text = null;
		raw = null;
	}

	public String getContent() {
		String content;
		if(json != null)
			content = json.toString();
		else if (raw != null)
			content = raw;
		else
			content = text;
		
		return content;
	}
}
