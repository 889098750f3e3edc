package com.dh.plugin.base;

import android.app.Activity;

import com.dh.callback.IDHSDKCallback;
import com.dh.callback.IDHUnionSDKCallback;

public interface IDHAd {
	void playAd(Activity activity, String uid, int adType, IDHSDKCallback callback);

	void couldPlayAd(Activity activity, String uid, int adType, IDHSDKCallback callback);

	/** param is a JSON object whose "event_type" names the call. */
	void exec(Activity activity, String param, IDHUnionSDKCallback<String> callback);
}
