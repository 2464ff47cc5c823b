/*
 * A single method through which an implementer is told whether a cache currently holds it.
 */
package com.zentero.qcoinpay;

/**
 * 知道自己是否在缓存中的 Drawable.
 */
interface CacheableDrawable {
	void setCached(boolean cached);
}
