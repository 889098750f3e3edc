/*
 * Tells the help service who the player is, and opens its chat or its FAQ list with options.
 */
package com.dh.plugin.base;

import android.app.Activity;

import java.util.HashMap;

/** FAQ and customer chat. */
public interface IDHFaq {
	void setUid(String uid, HashMap<String, String> info);

	void showChat(Activity activity);

	void showFaqs(Activity activity, HashMap<String, Object> options);
}
