/*
 * Reads the MemTotal figure from /proc/meminfo through a static android.os.Process method found by
 * reflection, and returns it as an FREObject. Every reflection or FRE failure is caught and
 * logged, and the result then stays null.
 */
package com.synovio.android.java;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class GetTotalMemoryFunction implements FREFunction {

	public FREObject call(FREContext context, FREObject[] args) {
		FREObject result = null ;  
	    try   
	    {  
	        // Process.readProcLines is a hidden API, reached through reflection
	        Class<?> c= Class.forName("android.os.Process");  
	        // The parameter types must match the method's signature exactly: a path string, a
	        // field-name array and an output long array. Otherwise getMethod throws
	        // NoSuchMethodException.
	        Method _readProclines = c.getMethod("readProcLines" , String. class, String[]. class, long[]. class);  
	
	        //内存数据项 ***********************************************   
	        String[] mMemInfoFields = new String[] {   
	                    "MemTotal:" ,  
	                    "MemFree:" ,  
	                    "Buffers:" ,  
	                    "Cached:"   
	        };     
	        // The sizes array runs parallel to the field names: index 0 pairs with MemTotal:,
	        // index 1 with MemFree:, and so on.
	        long [] mMemInfoSizes = new   long [mMemInfoFields.length];   
	        mMemInfoSizes[0] = 30;  
	        mMemInfoSizes[1] = -30;  
	                    
	        Object [] arg = new   Object [] {"/proc/meminfo" , mMemInfoFields, mMemInfoSizes};    
	
	        if (_readProclines != null)
	        {  
	            // The receiver is null because the method is static. The call works on
	            // mMemInfoSizes in place, and index 0 is the value returned. /proc/meminfo gives
	            // these figures in kB.
	            _readProclines.invoke(null, arg);        //调用方法************************     
	            result = FREObject.newObject(mMemInfoSizes[0]); 
	        }  
	    }   
	    catch (ClassNotFoundException e)  
	    {  
	    	// Each catch puts a different digit, 0 through 6, in front of the message, so the log
	    	// shows which failure happened.
	    	Deb.e("getTotalMemory", "0"+e.getMessage());  
	    }   
	    catch (SecurityException e)  
	    {  
	    	Deb.e("getTotalMemory", "1"+e.getMessage());  
	    }   
	    catch (IllegalArgumentException e)  
	    {  
	    	Deb.e("getTotalMemory", "2"+e.getMessage());  
	    }   
	    catch (IllegalAccessException e)  
	    {  
	    	Deb.e("getTotalMemory", "3"+e.getMessage());  
	    }   
	    catch (InvocationTargetException e)  
	    {  
	    	Deb.e("getTotalMemory", "4"+e.getMessage());  
	    }   
	    catch (NoSuchMethodException e)
	    {  
	    	Deb.e("getTotalMemory", "5"+e.getMessage());  
	    }   
	    catch(FREWrongThreadException e)
	    {
	    	Deb.e("getTotalMemory", "6"+e.getMessage());  
	    }
	  
	    return result;  
	}

}
