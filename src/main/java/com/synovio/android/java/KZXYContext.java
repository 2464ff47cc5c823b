/*
 * Extension context that publishes the native functions. getFunctions maps each name the AIR side
 * calls to the FREFunction that handles it, and dispose releases nothing.
 */
package com.synovio.android.java;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

public class KZXYContext extends FREContext {

	public KZXYContext() {}

	@Override
	public void dispose() {}

	@Override
	public Map<String, FREFunction> getFunctions() {
    	// A new map holding new function objects is built on every call, so stateful handlers such
    	// as MergeFunction belong to the map that created them. Keys are case-sensitive, and
    	// reusing a key would replace the earlier entry.
    	Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();
        functionMap.put("Toast", new ToastFunction());
        functionMap.put("Merge", new MergeFunction());
        functionMap.put("MD5", new MD5Function());        
        functionMap.put("GetOldApkPath", new GetOldApkPathFunction());
        functionMap.put("OpenApk", new OpenApkFunction());
        functionMap.put("Log", new LogFunction());   
        functionMap.put("Setting", new SettingFunction());   
        functionMap.put("Restart", new RestartFunction());    
        functionMap.put("GetTotalMemory", new GetTotalMemoryFunction());    
        functionMap.put("GetAvailMemory", new GetAvailMemoryFunction());    
        functionMap.put("ShowKeyboard", new ShowKeyboardFunction());   
        functionMap.put("CloseKeyboard", new CloseKeyboardFunction());   
        functionMap.put("SetCurEditText", new SetCurEditTextFunction());   
        return functionMap;
	}

}
