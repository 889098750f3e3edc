package com.dh.log;

import android.util.Log;

/**
 * The SDK's event log: one line per event, "event code json", at the level it is written.
 */
public class DHLogger {
	private static final String TAG = "DHLogger";

	public static void d(String event, String code, String json) {
		Log.d(TAG, event + " " + code + " " + json);
	}

	public static void e(String event, String code, String json) {
		Log.e(TAG, event + " " + code + " " + json);
	}
}
