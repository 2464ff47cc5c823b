/*
 * Changes Deb's logging switches at runtime. arg[0] names the field by its qualified text, such as
 * "Deb.isLogD", and arg[1] supplies the new boolean, or the new tag string for "Deb.logTag".
 */
package com.synovio.android.java;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class SettingFunction implements FREFunction {

	public FREObject call(FREContext context, FREObject[] arg) {
        try
        {
        	// Names must match exactly. Any other name is logged as an error and nothing changes,
        	// and conversion failures end up in the catch.
        	String name =  arg[0].getAsString();
        	if("Deb.isLogD".equals(name))
        		Deb.isLogD = arg[1].getAsBool();
        	else if("Deb.isLogE".equals(name))
        		Deb.isLogE = arg[1].getAsBool();         	
        	else if("Deb.isLogW".equals(name))
        		Deb.isLogW = arg[1].getAsBool();   
        	else if("Deb.isSendEventD".equals(name))
        		Deb.isSendEventD = arg[1].getAsBool();
        	else if("Deb.isSendEventE".equals(name))
        		Deb.isSendEventE = arg[1].getAsBool();        	
        	else if("Deb.isSendEventW".equals(name))
        		Deb.isSendEventW = arg[1].getAsBool();  
        	else if("Deb.logTag".equals(name))
        		Deb.logTag = arg[1].getAsString();
        	else
                Deb.e("setting", "参数错误！"+name);       	
        }
        catch(Exception ex)
        {
        	Deb.e("setting", ex.toString());
        }      
		return null;
	}

}
