/*
 * Shares through the apps named by FACEBOOK and MESSENGER: each call checks that the app is
 * installed, builds an intent and starts it. Share and invite results come back through
 * onActivityResult under REQUEST_CODE_SHARE or REQUEST_CODE_INVITE. Every call first stores its
 * callback in mDhsdkCallback, and both installed and onActivityResult answer through that field.
 */
package com.dh.share.channel.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;

import com.dh.DHSDKConst;
import com.dh.callback.IDHSDKCallback;
import com.dh.framework.utils.DHAndroidUtils;
import com.dh.logsdk.log.Log;
import com.dh.share.ShareChannel;

import java.io.File;
import java.util.HashMap;

/**
 * The "facebook" channel: shares through the Facebook app, and invites through Messenger.
 */
public class DHShare2facebook extends ShareChannel {
	private static DHShare2facebook INSTANCE = new DHShare2facebook();
	private static final String FACEBOOK = "com.facebook.katana";
	private static final String MESSENGER = "com.facebook.orca";
	private static final int REQUEST_CODE_SHARE = 334;
	private static final int REQUEST_CODE_INVITE = 335;
	/**
	 * Shared by all calls and replaced by each; with two calls in flight, the first call's result
	 * goes to the second call's callback.
	 */
	private IDHSDKCallback mDhsdkCallback;

	private DHShare2facebook() {
	}

	public static DHShare2facebook getInstance() {
		return INSTANCE;
	}

	@Override
	public String sdkVersion() {
		return "1.0.0";
	}

	@Override
	public void init(Activity activity, IDHSDKCallback callback) {
		mDhsdkCallback = callback;
		callback.onDHSDKResult(0, 0, "operation ok");
	}

	@Override
	public void shareLinks(Activity activity, HashMap<String, String> data,
			IDHSDKCallback callback) {
		// Set before installed(), which reports a missing app through this field rather than
		// through its parameter.
		mDhsdkCallback = callback;
		if (!installed(activity, FACEBOOK, DHSDKConst.REQ_SHARE)) {
			return;
		}
		// Success is not sent here; it arrives in onActivityResult when the chooser returns under
		// REQUEST_CODE_SHARE.
		activity.startActivityForResult(Intent.createChooser(linkIntent(FACEBOOK, data), ""), REQUEST_CODE_SHARE);
	}

	@Override
	public void sharePhoto(Activity activity, HashMap<String, Object> data,
			IDHSDKCallback callback) {
		mDhsdkCallback = callback;
		if (!installed(activity, FACEBOOK, DHSDKConst.REQ_SHARE)) {
			return;
		}
		try {
			// imageUrl must be a local file path; a null or non-String value throws here, and the
			// catch reports it as a REQ_SHARE failure.
			File file = new File((String) data.get("imageUrl"));
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("image/*");
			// From API 24 a file URI in an intent throws FileUriExposedException, so a
			// FileProvider content URI with read permission is sent instead; a file outside the
			// provider's paths throws into the catch.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity,
						activity.getPackageName() + ".fileprovider", file));
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			} else {
				intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
			}
			intent.putExtra(Intent.EXTRA_SUBJECT, (String) data.get("contentTitle"));
			String description = (String) data.get("contentDescription");
			if (!TextUtils.isEmpty(description))
				intent.putExtra(Intent.EXTRA_TEXT, description);
			intent.setPackage(FACEBOOK);
			activity.startActivityForResult(Intent.createChooser(intent, ""), REQUEST_CODE_SHARE);
		} catch (Exception e) {
			e.printStackTrace();
			callback.onDHSDKResult(DHSDKConst.REQ_SHARE, 1, e.toString());
		}
	}

	/**
	 * Opens the object's page in the Facebook app, where it is liked. view is the View or the
	 * Context the like button sits in.
	 */
	@Override
	public void like(Object view, String objectId, int objectType,
			IDHSDKCallback callback) {
		mDhsdkCallback = callback;
		// Any type other than View or Context fails this cast with a ClassCastException, which is
		// not caught.
		Context context = view instanceof View ? ((View) view).getContext() : (Context) view;
		if (!installed(context, FACEBOOK, DHSDKConst.REQ_LIKE)) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/" + objectId));
		intent.setPackage(FACEBOOK);
		// Starting an activity from a context that isn't an Activity needs FLAG_ACTIVITY_NEW_TASK,
		// or startActivity throws.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
		// Success is sent once the page is opened, with objectId as data; whether the user then
		// likes it is not known here.
		callback.onDHSDKResult(DHSDKConst.REQ_LIKE, 0, objectId);
	}

	/** Sends the invitation text and link through Messenger. */
	@Override
	public void gameInvite(Activity activity, HashMap<String, String> data,
			IDHSDKCallback callback) {
		mDhsdkCallback = callback;
		if (!installed(activity, MESSENGER, DHSDKConst.REQ_INVITE)) {
			return;
		}
		// No chooser here: the intent goes straight to the app named by MESSENGER.
		activity.startActivityForResult(linkIntent(MESSENGER, data), REQUEST_CODE_INVITE);
	}

	/** The title and link of data, sent as text to the app. */
	private static Intent linkIntent(String packageName, HashMap<String, String> data) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		// Absent contentTitle or contentURL keys give null extras rather than an error.
		intent.putExtra(Intent.EXTRA_SUBJECT, data.get("contentTitle"));
		intent.putExtra(Intent.EXTRA_TEXT, data.get("contentURL"));
		intent.setPackage(packageName);
		return intent;
	}

	@Override
	public void onActivityResult(Activity activity, int requestCode,
			int resultCode, Intent data) {
		Log.d("onActivityResult: facebook " + requestCode);
		if (REQUEST_CODE_SHARE == requestCode) {
			// Share results count as success whatever resultCode is; request codes other than the
			// two are ignored.
			mDhsdkCallback.onDHSDKResult(DHSDKConst.REQ_SHARE, 0, "success");
		} else if (REQUEST_CODE_INVITE == requestCode) {
			// Example: the user backs out of the invite, resultCode is RESULT_CANCELED, and the
			// game hears (REQ_INVITE, 1, "user cancel"); any other code gives 0 and "success".
			mDhsdkCallback.onDHSDKResult(DHSDKConst.REQ_INVITE, resultCode == Activity.RESULT_CANCELED ? 1 : 0,
					resultCode == Activity.RESULT_CANCELED ? "user cancel" : "success");
		}
	}

	/** When the app is missing, the callback hears (requestCode, 1) and false is returned. */
	private boolean installed(Context context, String packageName, int requestCode) {
		if (DHAndroidUtils.isInstalled(context, packageName)) {
			return true;
		}
		if (mDhsdkCallback != null)
			mDhsdkCallback.onDHSDKResult(requestCode, 1, "not installed");
		return false;
	}
}
