/*
 * Each instance wraps one JSONObject that put fills in place and toString prints.
 */
package com.dh.framework.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the JSON parameters of an SDK call: Builder().put(k, v)...toString().
 */
public class SelneNexParam {
	private final JSONObject json = new JSONObject();

	public static SelneNexParam Builder() {
		return new SelneNexParam();
	}

	/**
	 * A null value removes the key; a value JSONObject rejects, such as NaN, is logged and
	 * skipped.
	 */
	public SelneNexParam put(String key, Object value) {
		try {
			json.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return this;
	}

	@Override
	public String toString() {
		return json.toString();
	}
}
