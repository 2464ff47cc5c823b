/*
 * Returns Matrix's version for the host activity as an FREObject. If the lookup or the wrapping
 * throws, the error is logged and null is returned.
 */
package com.pelvaro.sdk360;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

//Version
public class GetVersionFunction implements FREFunction {
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		FREObject vo = null;
		try {
			vo = FREObject.newObject(Matrix.getVersion(context.getActivity()));
		} catch (Exception ex) {
			Deb.e("GetVersion", ex.toString());
		}
		return vo;
	}

}
