// Stand-in for the Adobe AIR runtime: thrown when an FREObject is used off the thread that called the function.
package com.adobe.fre;

public class FREWrongThreadException extends Exception {
	public FREWrongThreadException(String message) {
		super(message);
	}
}
