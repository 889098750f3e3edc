/*
 * Each getter asks Resources.getIdentifier for the name under one resource type in the app's own
 * package; a misspelt name, or one from another package, yields 0.
 */
package com.dh.framework.utils;

import android.content.Context;

/**
 * Resources looked up by name in the app's package; 0 when there is none.
 */
public class DHResourceUtils {
	public static int getLayout(String name, Context context) {
		return getIdentifier(name, "layout", context);
	}

	public static int getId(String name, Context context) {
		return getIdentifier(name, "id", context);
	}

	public static int getDrawable(String name, Context context) {
		return getIdentifier(name, "drawable", context);
	}

	public static int getStyle(String name, Context context) {
		return getIdentifier(name, "style", context);
	}

	/**
	 * An unknown name gives id 0, which Context.getString rejects with
	 * Resources.NotFoundException.
	 */
	public static String getString(String name, Context context) {
		return context.getString(getIdentifier(name, "string", context));
	}

	private static int getIdentifier(String name, String type, Context context) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
