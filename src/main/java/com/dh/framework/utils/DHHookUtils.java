package com.dh.framework.utils;

import com.dh.logsdk.log.Log;

import java.util.List;

public class DHHookUtils {
	/**
	 * Loads and initialises each named class, so its static set-up runs. A class that is missing
	 * or fails is logged and skipped.
	 */
	public static void loadClass(List<String> classNames) {
		for (String className : classNames) {
			try {
				Class.forName(className);
			} catch (Throwable e) {
				Log.e("load class " + className + " failed: " + e);
			}
		}
	}

	/**
	 * The result of the class's static getInstance(), or null when the class or the method is
	 * missing.
	 */
	public static Object getClassSingleton(String className) {
		try {
			return Class.forName(className).getMethod("getInstance").invoke(null);
		} catch (Exception e) {
			Log.d("no singleton " + className + ": " + e);
			return null;
		}
	}
}
