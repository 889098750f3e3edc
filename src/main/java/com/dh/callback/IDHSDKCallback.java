package com.dh.callback;

/**
 * Answer of an SDK call: the request code of the call (DHSDKConst), 0 for success or 1 for
 * failure, and the call's data.
 */
public interface IDHSDKCallback {
	void onDHSDKResult(int requestCode, int resultCode, String data);
}
