/*
 * Extension context that maps the names the ActionScript side calls to their native function
 * objects. dispose does nothing because no state is held here; the logging flags live in static
 * Deb fields.
 */
package com.pelvaro.sdk360;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

public class SDK360Context extends FREContext {
	@Override
	public void dispose() {
	}

	@Override
	public Map<String, FREFunction> getFunctions() {
		// Each call builds a new map with fresh function instances. The keys must match the called
		// names exactly, including the spelling "Destory".
		Map<String, FREFunction> functions = new HashMap<String, FREFunction>();
		functions.put("Setting", new SettingFunction());
		functions.put("Destory", new DestoryFunction());
		functions.put("Execute", new ExecuteFunction());
		functions.put("GetAppId", new GetAppIdFunction());
		functions.put("GetAppKey", new GetAppKeyFunction());
		functions.put("GetChannel", new GetChannelFunction());
		functions.put("GetPrivateKey", new GetPrivateKeyFunction());
		functions.put("GetVersion", new GetVersionFunction());
		functions.put("GetVersionName", new GetVersionNameFunction());
		functions.put("Init", new InitFunction());
		functions.put("InvokeActivity", new InvokeActivityFunction());
		return functions;
	}
}
