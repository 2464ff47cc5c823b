/*
 * Initialises Matrix with the host activity and always returns null. Unlike the other functions
 * here, a failure logs the full stack trace rather than just the exception's text.
 */
package com.pelvaro.sdk360;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

import java.io.PrintWriter;
import java.io.StringWriter;

//初始化
public class InitFunction implements FREFunction {
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		try {
			Matrix.init(context.getActivity());
		} catch (Exception ex) {
			StringWriter errors = new StringWriter();
			ex.printStackTrace(new PrintWriter(errors));
			Deb.e("Init", errors.getBuffer().toString());
		}
		return null;
	}

}
