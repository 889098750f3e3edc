/*
 * Stand-in for the analytics service behind the SDK (not served as a package): each event is
 * written to the log under "AnalysisStandIn" instead of being sent.
 */
package com.dh.plugin.standin;

import android.app.Activity;
import android.util.Log;

import com.dh.plugin.base.IDHAnalysis;

import java.util.Map;

import org.json.JSONObject;

public class DHAnalysisStandIn implements IDHAnalysis {

    @Override
    public void trackEvent(Activity activity, String eventName, Map<String, Object> eventValue) {
        Log.i("AnalysisStandIn", eventName + " " + new JSONObject(eventValue));
    }
}
