package com.dh.plugin.base;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import com.dh.callback.IDHSDKCallback;
import com.dh.share.ShareChannel;

/**
 * The SDK as the game drives it: its services and the game activity's lifecycle.
 */
public interface IDHPlugin {
	void init(Activity activity, IDHSDKCallback callback);

	IDHPlatform getPlatform();

	IDHAd getAd();

	ShareChannel getShare();

	IDHAnalysis getAnalysis();

	IDHFaq getFaq();

	IDHPush getPush();

	void onCreate(Activity activity);

	void onStart(Activity activity);

	void onResume(Activity activity);

	void onPause(Activity activity);

	void onStop(Activity activity);

	void onDestroy(Activity activity);

	void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

	void onNewIntent(Activity activity, Intent data);

	void onConfigurationChanged(Configuration newConfig);

	void onBackPressed(Activity activity);

	void exit(Activity activity, IDHSDKCallback callback);

	/** Routes param, a JSON object, by its "unionsdk_type". */
	void exec(Activity activity, String param, IDHSDKCallback callback);
}
