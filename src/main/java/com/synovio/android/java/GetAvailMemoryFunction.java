/*
 * Reports the memory the system currently has available, in KiB, as an FREObject. A null result
 * means the object could not be created on this thread.
 */
package com.synovio.android.java;

import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.content.Context;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

public class GetAvailMemoryFunction implements FREFunction {

	public FREObject call(FREContext context, FREObject[] args) {
        ActivityManager am = (ActivityManager)context.getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        MemoryInfo mi = new MemoryInfo();
        am.getMemoryInfo(mi);
        FREObject result = null;
        try
        {
        	// availMem is in bytes, and shifting right by 10 divides by 1024, so 2,147,483,648
        	// bytes becomes 2,097,152.
        	result = FREObject.newObject(mi.availMem >>10);
        }
        catch(FREWrongThreadException ex)
        {
        	Deb.d("getAvailMemory", ex.getMessage());
        }
        return result;
	}

}
