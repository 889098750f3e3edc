/*
 * Keeps one DHFramework whose getConf, synchronized so that racing first calls build only one
 * Conf, copies the app's manifest meta-data into a fresh Bundle that the Conf then holds.
 */
package com.dh.framework;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.dh.logsdk.log.Log;

public class DHFramework {
	private static final DHFramework INSTANCE = new DHFramework();
	private Conf conf;

	private DHFramework() {
	}

	public static DHFramework getInstance() {
		return INSTANCE;
	}

	/**
	 * The application's manifest meta-data, read once; later writes to DATA are seen by every
	 * reader.
	 */
	public synchronized Conf getConf(Context context) {
		if (conf == null) {
			Bundle data = new Bundle();
			try {
				ApplicationInfo info = context.getPackageManager().getApplicationInfo(
						context.getPackageName(), PackageManager.GET_META_DATA);
				if (info.metaData != null) {
					data.putAll(info.metaData);
				}
			} catch (PackageManager.NameNotFoundException e) {
				Log.e(e.toString());
			}
			// Reached even after NameNotFoundException, so getConf never returns null; an app
			// without meta-data gets an empty Bundle.
			conf = new Conf(data);
		}
		return conf;
	}

	public static class Conf {
		public final Bundle DATA;

		Conf(Bundle data) {
			DATA = data;
		}
	}
}
