/*
 * Hides the soft keyboard for the extension activity's focused view, and returns null to the
 * caller whether or not that works.
 */
package com.synovio.android.java;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class CloseKeyboardFunction implements FREFunction {

	public FREObject call(FREContext context, FREObject[] args) {
        try
        {
	        // With no focused view there is no window token to pass, so the call is skipped.
	        // HIDE_NOT_ALWAYS leaves a keyboard that was opened with SHOW_FORCED on screen.
	        if(context.getActivity().getCurrentFocus() != null)
	        	((InputMethodManager)context.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)) .hideSoftInputFromWindow(context.getActivity().getCurrentFocus()
	                    .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        catch(Exception ex)
        {
            Deb.e("CloseKeyboard", ex.getMessage());
        }
		return null;
	}

}
