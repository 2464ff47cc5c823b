/*
 * Mutable name and value holder for HTTP parameter lists; both fields stay null until their
 * setters run.
 */
package com.qihoo.gamecenter.sdk.suspend.util;

import org.apache.http.NameValuePair;

public class NameValuePairImpl implements NameValuePair {
	String name;
	String value;
	public void setName(String name) {
		this.name = name;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public String getName() {
		return name;
	}
	public String getValue() {
		return value;
	}
}
