/*
 * Lets the AIR side write to logcat at a chosen level. args[0] is the level letter (d, e, w, i or
 * v), args[1] is the tag, and the optional args[2] is the message, which becomes empty when it is
 * absent or null.
 */
package com.synovio.android.java;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class LogFunction implements FREFunction {

	public FREObject call(FREContext context, FREObject[] args) {
        try
        {
        	String level =  args[0].getAsString();
        	if("d".equals(level))
        		Log.d(args[1].getAsString(), args.length>2 && args[2] != null?args[2].getAsString():"");
        	else if("e".equals(level))
        		Log.e(args[1].getAsString(), args.length>2 && args[2] != null?args[2].getAsString():"");
        	else if("w".equals(level))
        		Log.w(args[1].getAsString(), args.length>2 && args[2] != null?args[2].getAsString():"");     
        	else if("i".equals(level))
        		Log.i(args[1].getAsString(), args.length>2 && args[2] != null?args[2].getAsString():"");  
        	else if("v".equals(level))
        		Log.v(args[1].getAsString(), args.length>2 && args[2] != null?args[2].getAsString():"");  
        	else
                Deb.e("log", "参数错误！"+level);       	
        }
        catch(Exception ex)
        {
        	// An unknown level letter is reported through Deb, while missing arguments or failed
        	// conversions end up here. Either way the function returns null.
        	Deb.e("log", ex.toString());
        }         
		return null;
	}

}
