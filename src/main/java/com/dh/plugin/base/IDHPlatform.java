package com.dh.plugin.base;

import android.app.Activity;

import com.dh.callback.IDHSDKCallback;
import com.dh.callback.IDHUnionSDKCallback;

import java.util.ArrayList;

/** Sign-in, account and billing. */
public interface IDHPlatform {
	void login(Activity activity, IDHSDKCallback callback);

	void logout(Activity activity, IDHSDKCallback callback);

	void pay(Activity activity, String payInfoJson, IDHSDKCallback callback);

	void querySkus(Activity activity, ArrayList<String> skus, IDHSDKCallback callback);

	void setGameUserInfo(Activity activity, String gameUserType, String gameUserInfo);

	void showFloat(Activity activity);

	void hideFloat(Activity activity);

	void checkRealName(Activity activity, IDHSDKCallback callback);

	void realNameAuth(Activity activity, IDHSDKCallback callback);

	void link(Activity activity, IDHSDKCallback callback);

	void link(Activity activity, String param, IDHSDKCallback callback);

	/** Reads its parameter from the cache key "openUserCenter". */
	void openUserCenter(Activity activity);

	/** param is a JSON object whose "event_type" names the call. */
	void exec(Activity activity, String param, IDHUnionSDKCallback<String> callback);
}
