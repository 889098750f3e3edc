package com.dh.framework.utils;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.widget.Toast;

import com.dh.framework.manager.CacheManager;

import java.util.Locale;

public class DHUIHelper {
	/** Shown on the UI thread, so any thread may call it. */
	public static void ShowToast(final Activity activity, final String text) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Applies the SDK's language (cache "dh_language", such as "ja" or "zh-TW") to the activity's
	 * resources. Without one, the device's language stays.
	 */
	@SuppressWarnings("deprecation")
	public static void setLanguage(Activity activity) {
		String language = CacheManager.getString("dh_language");
		if (activity == null || DHTextUtils.isEmpty(language)) {
			return;
		}
		Resources resources = activity.getResources();
		Configuration config = resources.getConfiguration();
		config.setLocale(Locale.forLanguageTag(language));
		resources.updateConfiguration(config, resources.getDisplayMetrics());
	}
}
