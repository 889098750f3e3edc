/*
 * Each DHLogJson fills one JSONObject through log and data, and toJson prints it; a key set twice
 * keeps its last value.
 */
package com.dh.log.base.util;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the JSON body of an event log entry.
 */
public class DHLogJson {
	private final JSONObject json = new JSONObject();

	public static DHLogJson Json() {
		return new DHLogJson();
	}

	public DHLogJson log(String log) {
		return put("log", log);
	}

	/**
	 * new JSONObject(data) copies the map's entries, so later changes to data do not reach the
	 * entry.
	 */
	public DHLogJson data(Map<String, String> data) {
		return put("data", new JSONObject(data));
	}

	public String toJson() {
		return json.toString();
	}

	private DHLogJson put(String key, Object value) {
		try {
			json.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return this;
	}
}
