package com.dh.framework.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public class DHJsonUtils {
	private static final Gson GSON = new Gson();

	/** null when the JSON does not fit the class. */
	public static <T> T fromJson(String json, Class<T> clazz) {
		try {
			return GSON.fromJson(json, clazz);
		} catch (JsonParseException e) {
			e.printStackTrace();
			return null;
		}
	}
}
