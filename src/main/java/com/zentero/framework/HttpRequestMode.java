/*
 * POST is the only constant, and its name is sent verbatim as the HTTP method.
 */
package com.zentero.framework;

/**
 * 请求方式.
 */
public enum HttpRequestMode {
	POST
}
