/*
 * Returns Matrix's app key for the host activity as an FREObject. If the lookup or the wrapping
 * throws, the error is logged and null is returned.
 */
package com.pelvaro.sdk360;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

//AppKey
public class GetAppKeyFunction implements FREFunction {
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		FREObject vo = null;
		try {
			vo = FREObject.newObject(Matrix.getAppKey(context.getActivity()));
		} catch (Exception ex) {
			Deb.e("GetAppKey", ex.toString());
		}
		return vo;
	}

}
