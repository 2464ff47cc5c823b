/*
 * Returns Matrix's private key for the host activity as an FREObject. If the lookup or the
 * wrapping throws, the error is logged and null is returned to the caller.
 */
package com.pelvaro.sdk360;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

//PrivateKey
public class GetPrivateKeyFunction implements FREFunction {
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		FREObject vo = null;
		try {
			vo = FREObject.newObject(Matrix
					.getPrivateKey(context.getActivity()));
		} catch (Exception ex) {
			Deb.e("GetPrivateKey", ex.toString());
		}
		return vo;
	}

}
