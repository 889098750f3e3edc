/*
 * Sends one named analytics event with its values, tied to an activity.
 */
package com.dh.plugin.base;

import android.app.Activity;

import java.util.Map;

public interface IDHAnalysis {
	void trackEvent(Activity activity, String eventName, Map<String, Object> eventValue);
}
