/*
 * Loads named SDK classes through DHHookUtils and lets them register as observers, which are
 * initialised with the stored Context either at once or only while the cached start_type is empty.
 */
package com.dh.framework.manager;

import android.content.Context;
import android.util.Log;

import com.dh.framework.utils.DHHookUtils;

import java.util.List;

public final class InitManager {

	private static Context mContext = null;

	private static final int DEFAULT_TIMEOUT = 10000;

	/** 立即 */
	public static final int NOW_INIT = 1001;

	/** 第一次运行时 */
	public static final int ONCE_INIT = 1002;

	/** 延迟 */
	public static final int DELAY_INIT = 1003;

	/** 同步 */
	public static final int SYNC_INIT = 1004;
	
	public static final int ASYNC_INIT = 1005;

	/**
	 * 注册观察者，观察者即为需要初始化的sdk
	 */
	public static void registerObserver(CacheManager.Observer observer) {
		try {
			if (observer.initType() == NOW_INIT) {
				observer.init(mContext);
			} else if (observer.initType() == ONCE_INIT) {
				String start_type = CacheManager.getString("start_type");
				if ("".equals(start_type)) {
					observer.init(mContext);
				}
			}
		} catch (Exception e) {
			Log.e("dhunion",e.toString());
		}
	}

	public static void init(Context context, List<String> classNames) {
		// The Context is stored before the classes load, so any observer that registers while they
		// load is initialised with it.
		mContext = context;
		DHHookUtils.loadClass(classNames);
	}
}
