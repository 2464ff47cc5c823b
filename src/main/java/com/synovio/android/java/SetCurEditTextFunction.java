/*
 * Native function that replaces the text of the focused EditText in the context's activity with
 * args[0] and puts the cursor at the end. It returns null in every case.
 */
package com.synovio.android.java;

import android.view.View;
import android.widget.EditText;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class SetCurEditTextFunction implements FREFunction {

	public FREObject call(FREContext context, FREObject[] args) {
        try
        {
        	View focus = context.getActivity().getCurrentFocus();
        	// If another kind of view has focus, or nothing does, it only logs a warning.
        	if(focus instanceof EditText)
        	{
        		EditText edit = (EditText)focus;
        		edit.setText(args[0].getAsString());
        		// Moves the cursor after the last character of the new text.
        		edit.setSelection(edit.getText().length());
        	}
        	else
        		Deb.w("SetCurEditText", "没有正在编辑的输入框");
        }
        catch(Exception ex)
        {
            Deb.e("SetCurEditText", ex.toString());
        }
		return null;
	}

}
