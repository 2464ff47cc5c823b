// Stand-in for the Adobe AIR runtime: an ActionScript value (String, int, Boolean or Number) handed across the extension boundary.
package com.adobe.fre;

public class FREObject {
	private final Object value;

	private FREObject(Object value) {
		this.value = value;
	}

	/**
	 * These factories never check the calling thread, unlike AIR, which throws
	 * FREWrongThreadException off the extension's thread.
	 */
	public static FREObject newObject(String value) throws FREWrongThreadException {
		return new FREObject(value);
	}

	public static FREObject newObject(int value) throws FREWrongThreadException {
		return new FREObject(value);
	}

	public static FREObject newObject(double value) throws FREWrongThreadException {
		return new FREObject(value);
	}

	public static FREObject newObject(boolean value) throws FREWrongThreadException {
		return new FREObject(value);
	}

	public String getAsString() {
		return (String) value;
	}

	public int getAsInt() {
		return ((Number) value).intValue();
	}

	public boolean getAsBool() {
		return (Boolean) value;
	}

	public double getAsDouble() {
		return ((Number) value).doubleValue();
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}
}
