/*
 * Holds an LruCache of drawables whose limit, config.maxSize, is counted in bitmap bytes.
 */
package com.zentero.qcoinpay;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.LruCache;

/**
 * 图片的内存缓存,按图片所占字节计算大小.
 */
final class DrawableCache {

	static DrawableCache instance;

	final LruCache<String, Drawable> memoryCache;

	DrawableCache(CacheConfig config) {
		memoryCache = new LruCache<String, Drawable>(config.maxSize) {
			@Override
			protected int sizeOf(String key, Drawable value) {
				// A bitmap drawable counts its bitmap's byte size, so 100x100 ARGB_8888 counts
				// 40000. Any other drawable, or one without a bitmap, counts 1.
				if (value instanceof BitmapDrawable && ((BitmapDrawable) value).getBitmap() != null) {
					return ((BitmapDrawable) value).getBitmap().getByteCount();
				}
				return 1;
			}
		};
	}
}
