/*
 * Shares links and photos by sending ACTION_SEND intents limited to the package
 * jp.naver.line.android, through one singleton share channel. Each share call first stores its
 * activity and callback in shared fields and checks that the package is installed. If it is
 * missing, the call reports result 1 through the callback. Otherwise it starts a chooser with
 * request code 333. The outcome later arrives in onActivityResult, which answers on whichever
 * callback the most recent call stored.
 */
package com.dh.share.channel.line;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.dh.DHSDKConst;
import com.dh.callback.IDHSDKCallback;
import com.dh.framework.utils.DHAndroidUtils;
import com.dh.framework.utils.DHUIHelper;
import com.dh.logsdk.log.Log;
import com.dh.share.ShareChannel;

import java.io.File;
import java.util.HashMap;

public class DHShare2line extends ShareChannel {
	/**
	 * Single shared instance returned by getInstance, so every init or share call overwrites the
	 * fields below, and they hold only the latest activity and callback.
	 */
	private static DHShare2line INSTANCE = new DHShare2line();
	private Activity mActivity;
	private IDHSDKCallback mDhsdkCallback;
	/**
	 * Request code given to startActivityForResult; onActivityResult reacts only to results that
	 * carry this value.
	 */
	private static final int REQUEST_CODE_SHARE = 333;

	private DHShare2line() {
	}

	public static DHShare2line getInstance() {
		return INSTANCE;
	}

	@Override
	public String sdkVersion() {
		return "1.0.0";
	}

	@Override
	public void init(Activity activity, IDHSDKCallback callback) {
		mActivity = activity;
		mDhsdkCallback = callback;

		// Reports success at once with request code 0 and result 0; nothing is set up beyond
		// storing the two arguments.
		callback.onDHSDKResult(0, 0, "operation ok");
	}

	@Override
	public void shareLinks(Activity activity, HashMap<String, String> data,
			IDHSDKCallback callback) {
		mActivity = activity;
		mDhsdkCallback = callback;

		if (!DHAndroidUtils.isInstalled(activity, "jp.naver.line.android")) {
			DHUIHelper.ShowToast(activity, "未安装Line");
			if (mDhsdkCallback != null)
				mDhsdkCallback.onDHSDKResult(DHSDKConst.REQ_SHARE, 1, "not intalled");
			return;
		}

		// A missing key gives null, which is put into the intent extras as it is.
		String url = data.get("contentURL");
		String contentTitle = data.get("contentTitle");

		String targetLine = "jp.naver.line.android";

		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, contentTitle);
		intent.putExtra(Intent.EXTRA_TEXT, url);
		// Limiting the intent to one package makes the chooser list only that app's share targets.
		intent.setPackage(targetLine);

		activity.startActivityForResult(Intent.createChooser(intent, ""),
				REQUEST_CODE_SHARE);
	}

	@Override
	public void sharePhoto(Activity activity, HashMap<String, Object> data,
			IDHSDKCallback callback) {
		mActivity = activity;
		mDhsdkCallback = callback;

		if (!DHAndroidUtils.isInstalled(activity, "jp.naver.line.android")) {
			DHUIHelper.ShowToast(activity, "未安装Line");
			if (mDhsdkCallback != null)
				mDhsdkCallback.onDHSDKResult(DHSDKConst.REQ_SHARE, 1, "not intalled");
			return;
		}

		String contentTitle = (String) data.get("contentTitle");
		String imagePath = (String) data.get("imageUrl");
		String contentDescription = (String) data.get("contentDescription");

		try {
			String targetLine = "jp.naver.line.android";

			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_SEND);

			// The "imageUrl" entry is treated as a local file path, not as a web address.
			File file = new File(imagePath);

			Uri uri;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				uri = FileProvider.getUriForFile(activity,
						activity.getPackageName() + ".fileprovider", file);
			} else {
				uri = Uri.fromFile(file);
			}

			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_STREAM, uri);
			intent.putExtra(Intent.EXTRA_SUBJECT, contentTitle);

			// Gives the receiving app read access to the content URI; this is only needed when a
			// FileProvider URI was built.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			}

			if (!TextUtils.isEmpty(contentDescription))
				intent.putExtra(Intent.EXTRA_TEXT, contentDescription);
			intent.setPackage(targetLine);
			activity.startActivityForResult(Intent.createChooser(intent, ""),
					REQUEST_CODE_SHARE);
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception, such as FileProvider rejecting a path outside its configured roots,
			// is reported as result 1 with the exception text.
			mDhsdkCallback.onDHSDKResult(DHSDKConst.REQ_SHARE, 1, e.toString());
		}
	}

	@Override
	public void shareVideo(Activity activity, HashMap<String, String> data,
			IDHSDKCallback callback) {
		mActivity = activity;
		mDhsdkCallback = callback;
	}

	@Override
	public void onActivityResult(Activity activity, int requestCode,
			int resultCode, Intent data) {
		// Success is reported whatever resultCode the chooser returns.
		if (REQUEST_CODE_SHARE == requestCode) {

			Log.d("onActivityResult: line share ");
			mDhsdkCallback.onDHSDKResult(DHSDKConst.REQ_SHARE, 0, "success");
		}
	}
}
