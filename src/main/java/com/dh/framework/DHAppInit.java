package com.dh.framework;

import android.content.Context;

import com.dh.framework.manager.CacheManager;
import com.dh.framework.manager.InitManager;
import com.dh.framework.utils.DHAPPUtils;

/**
 * Named in initClass.application of dh_config.json: loading it registers the SDK's own start-up
 * (the device id) with InitManager.
 */
public class DHAppInit implements CacheManager.Observer {
	static {
		InitManager.registerObserver(new DHAppInit());
	}

	@Override
	public int initType() {
		return InitManager.NOW_INIT;
	}

	@Override
	public void init(Context context) {
		DHAPPUtils.init(context);
	}
}
