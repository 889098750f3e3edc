package com.dh.framework.manager;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide string store of the SDK's settings (dh_config.json and what the SDK learns later).
 */
public final class CacheManager {
	private static final Map<String, String> cache = new ConcurrentHashMap<String, String>();

	private CacheManager() {
	}

	/** A null value removes the key. */
	public static void put(String key, String value) {
		if (value == null) {
			cache.remove(key);
		} else {
			cache.put(key, value);
		}
	}

	/** "" when the key is absent. */
	public static String getString(String key) {
		String value = key == null ? null : cache.get(key);
		return value == null ? "" : value;
	}

	/**
	 * An SDK part that InitManager starts: initType is one of InitManager's *_INIT values.
	 */
	public interface Observer {
		int initType();

		void init(Context context);
	}
}
