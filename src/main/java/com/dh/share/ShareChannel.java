/*
 * Gives each channel one surface: subclasses must supply sdkVersion and init and may override any
 * share, like or invite call, and the defaults answer through the fail helper. rate goes to
 * ShareHelper, and onActivityResult does nothing unless overridden.
 */
package com.dh.share;

import android.app.Activity;
import android.content.Intent;

import com.dh.DHSDKConst;
import com.dh.callback.IDHSDKCallback;
import com.dh.share.helper.ShareHelper;

import java.util.HashMap;
import java.util.IdentityHashMap;

/**
 * Base of every share channel. What a channel does not override answers its callback with a
 * failure.
 */
public abstract class ShareChannel {
	public abstract String sdkVersion();

	public abstract void init(Activity activity, IDHSDKCallback callback);

	public void shareLinks(Activity activity, HashMap<String, String> data, IDHSDKCallback callback) {
		fail(callback, DHSDKConst.REQ_SHARE);
	}

	public void sharePhoto(Activity activity, HashMap<String, Object> data, IDHSDKCallback callback) {
		fail(callback, DHSDKConst.REQ_SHARE);
	}

	public void shareVideo(Activity activity, HashMap<String, String> data, IDHSDKCallback callback) {
		fail(callback, DHSDKConst.REQ_SHARE);
	}

	/**
	 * An IdentityHashMap compares keys by reference, so the same key text can appear more than
	 * once, each with its own value.
	 */
	public void shareMultiMedia(Activity activity, IdentityHashMap<String, String> data, IDHSDKCallback callback) {
		fail(callback, DHSDKConst.REQ_SHARE);
	}

	public void like(Object view, String objectId, int objectType, IDHSDKCallback callback) {
		fail(callback, DHSDKConst.REQ_LIKE);
	}

	public void gameInvite(Activity activity, HashMap<String, String> data, IDHSDKCallback callback) {
		fail(callback, DHSDKConst.REQ_INVITE);
	}

	public void gameInviteBestowal(Activity activity, HashMap<String, String> data, IDHSDKCallback callback) {
		// Answers under REQ_INVITE, the same code as gameInvite, so callers tell the two apart
		// only by which call they made.
		fail(callback, DHSDKConst.REQ_INVITE);
	}

	/** Results of activities the channel started; the base has none. */
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
	}

	/** The store rating dialog of ShareHelper. */
	public void rate(Activity activity, HashMap<String, String> map) {
		ShareHelper.rate(activity, map);
	}

	/**
	 * A null callback is skipped; otherwise the answer is (requestCode, 1, "not supported"), so
	 * shareVideo on a channel without it gives (REQ_SHARE, 1, "not supported").
	 */
	private static void fail(IDHSDKCallback callback, int requestCode) {
		if (callback != null) {
			callback.onDHSDKResult(requestCode, 1, "not supported");
		}
	}
}
