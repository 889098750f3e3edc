package com.dh.framework.utils;

import android.content.Context;

import com.dh.framework.DHFramework;

public class DHMetaDataUtils {
	/** 0 when the meta-data value is absent or not an int. */
	public static int getInt(Context context, String key) {
		return DHFramework.getInstance().getConf(context).DATA.getInt(key);
	}
}
