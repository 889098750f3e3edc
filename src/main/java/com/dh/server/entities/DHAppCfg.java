package com.dh.server.entities;

import android.content.Context;

import com.dh.framework.manager.CacheManager;

/**
 * The app parameters the server last sent, kept in the cache as "server_app_param".
 */
public class DHAppCfg {
	public static String getCurrentServerAppParam(Context context) {
		return CacheManager.getString("server_app_param");
	}
}
