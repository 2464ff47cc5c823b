// Stand-in for the Adobe AIR runtime: a function that the game calls on an extension context.
package com.adobe.fre;

public interface FREFunction {
	FREObject call(FREContext context, FREObject[] args);
}
