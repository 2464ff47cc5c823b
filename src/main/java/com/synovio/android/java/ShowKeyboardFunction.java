/*
 * Asks the input method manager to show the soft keyboard for the activity's focused view, and
 * returns null whether or not that succeeds.
 */
package com.synovio.android.java;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class ShowKeyboardFunction implements FREFunction {

	public FREObject call(FREContext context, FREObject[] args) {
        try
        {
        	// With no focused view there is nothing to attach input to, so no keyboard is
        	// requested.
        	if(context.getActivity().getCurrentFocus() != null)
        		((InputMethodManager) context.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(context.getActivity().getCurrentFocus(), 0);
        }
        catch(Exception ex)
        {
            Deb.e("ShowKeyboard", ex.getMessage());
        }
		return null;
	}

}
