/*
 * Starts or stops push for the game and sets its alias and tags; only setAlias and setTags answer
 * through a callback.
 */
package com.dh.plugin.base;

import android.app.Activity;

import com.dh.callback.IDHSDKCallback;

import java.util.ArrayList;

public interface IDHPush {
	void startPush(Activity activity);

	void closePush(Activity activity);

	void setAlias(Activity activity, String alias, IDHSDKCallback callback);

	void delAlias(Activity activity, String alias);

	void setTags(Activity activity, ArrayList<String> tags, IDHSDKCallback callback);
}
