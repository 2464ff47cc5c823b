/*
 * Native function that shows args[0] as a short toast over the context's activity. A failure, such
 * as a missing argument, is only logged, and the result is always null.
 */
package com.synovio.android.java;

import android.widget.Toast;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class ToastFunction implements FREFunction {

	public FREObject call(FREContext context, FREObject[] args) {
        try
        {
        	Toast.makeText(context.getActivity(), args[0].getAsString(), Toast.LENGTH_SHORT).show();
        }
        catch(Exception ex)
        {
            Deb.e("Toast", ex.toString());
        }
		return null;
	}

}
