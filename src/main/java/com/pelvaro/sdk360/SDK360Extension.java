/*
 * Entry point of an AIR native extension: every createContext call returns a new SDK360Context,
 * whatever the context type.
 */
package com.pelvaro.sdk360;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class SDK360Extension implements FREExtension {
	@Override
	public void initialize() {
	}

	@Override
	public FREContext createContext(String contextType) {
		return new SDK360Context();
	}

	@Override
	public void dispose() {
	}
}
