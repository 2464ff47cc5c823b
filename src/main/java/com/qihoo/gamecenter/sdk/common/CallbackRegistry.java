/*
 * Hands out increasing int ids for callbacks and keeps them in a static concurrent map, so an id
 * can travel as an intent's callback_id and its callback be taken back exactly once.
 */
package com.qihoo.gamecenter.sdk.common;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 回调登记：调用方的回调按id登记，id随intent的callback_id传给模块（int或long）
 */
public class CallbackRegistry {

	private static final AtomicInteger nextId = new AtomicInteger(1);
	private static final Map<Long, IDispatcherCallback> callbacks = new ConcurrentHashMap<Long, IDispatcherCallback>();

	public static int registerCallback(IDispatcherCallback callback) {
		int id = nextId.getAndIncrement();
		// Keyed by Long so the long ids given to isCallbackValid and takeCallback match the int
		// ids handed out here.
		callbacks.put(Long.valueOf(id), callback);
		return id;
	}

	public static boolean isCallbackValid(long id) {
		return callbacks.containsKey(Long.valueOf(id));
	}

	/**
	 * 取出并注销回调，每个回调只回传一次结果
	 */
	public static IDispatcherCallback takeCallback(long id) {
		return callbacks.remove(Long.valueOf(id));
	}
}
