/*
 * Packs the caller's arguments into an Intent's extras and passes the Intent to
 * Matrix.invokeActivity. When it finishes, the callback fires a status event with code
 * "InvokeActivity". Arguments come as triples of type code, key and value, the same layout Execute
 * uses.
 */
package com.pelvaro.sdk360;

import android.content.Intent;
import android.os.Bundle;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

// 打开活动
public class InvokeActivityFunction implements FREFunction {
	@Override
	public FREObject call(final FREContext context, FREObject[] args) {
		try {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			int argsLength = args.length;
			// A count not divisible by three is only logged. For example, six arguments give two
			// extras, and zero arguments sends an empty bundle.
			if (argsLength % 3 == 0) {
				for (int i = 0; i < argsLength; i += 3) {
					int argType = args[i].getAsInt();
					String key = args[i + 1].getAsString();
					switch (argType) {
					case ArgType.STRING:
						bundle.putString(key, args[i + 2].getAsString());
						break;
					case ArgType.INT:
						bundle.putInt(key, args[i + 2].getAsInt());
						break;
					case ArgType.BOOLEAN:
						bundle.putBoolean(key, args[i + 2].getAsBool());
						break;
					case ArgType.NUMBER:
						bundle.putDouble(key, args[i + 2].getAsDouble());
						break;
					// An unknown type code returns before Matrix is called, dropping any triples
					// already stored.
					default:
						Deb.e("InvokeActivity", "argsTypeErr");
						return null;
					}
				}
				intent.putExtras(bundle);
				Matrix.invokeActivity(context.getActivity(), intent, new IDispatcherCallback() {
					@Override
					public void onFinished(String data) {
						// Null results are dispatched as an empty string.
						if (data == null) {
							data = "";
						}
						context.dispatchStatusEventAsync(data,
								"InvokeActivity");
					}
				});
			} else {
				Deb.e("InvokeActivity", "argsLengthErr");
			}
		} catch (Exception ex) {
			Deb.e("InvokeActivity", ex.toString());
		}
		return null;
	}

}
