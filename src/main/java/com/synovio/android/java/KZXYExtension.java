/*
 * Native-extension entry point. Each createContext call builds a new KZXYContext and passes it to
 * Deb.init before returning it.
 */
package com.synovio.android.java;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class KZXYExtension implements FREExtension {

	public void initialize() {}

	public FREContext createContext(String contextType) {
		KZXYContext context = new KZXYContext();
		Deb.init(context);
		return context;
	}

	public void dispose() {}

}
