/*
 * Shuts down Matrix for the host activity. Any exception is logged rather than rethrown, and the
 * caller always receives null.
 */
package com.pelvaro.sdk360;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

//销毁
public class DestoryFunction implements FREFunction {
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		try {
			Matrix.destroy(context.getActivity());
		} catch (Exception ex) {
			Deb.e("Destroy", ex.toString());
		}
		return null;
	}

}
