/*
 * Orders entries by String key in natural order, so "sign" sorts before "token". A non-String key
 * throws ClassCastException.
 */
package com.zentero.qcoinpay;

import java.util.Comparator;
import java.util.Map;

/**
 * 参数按键名排序,用于签名.
 */
final class ParamComparator implements Comparator<Map.Entry> {
	@Override
	public int compare(Map.Entry a, Map.Entry b) {
		return ((String) a.getKey()).compareTo((String) b.getKey());
	}
}
