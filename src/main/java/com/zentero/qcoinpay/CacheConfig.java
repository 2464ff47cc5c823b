package com.zentero.qcoinpay;

/**
 * 图片缓存配置.
 */
final class CacheConfig {
	/** 内存缓存上限,字节 */
	int maxSize;
}
