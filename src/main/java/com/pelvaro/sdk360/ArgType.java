/*
 * Type codes tagging each value in the argument triples that Execute and InvokeActivity decode.
 */
package com.pelvaro.sdk360;

//参数类型
public class ArgType {
	public static final int STRING = 0;
	public static final int INT = 1;
	public static final int BOOLEAN = 2;
	public static final int NUMBER = 3;
}
