/*
 * Answers region-mode questions: isOversea and isChina read the cached dh_mode string, while
 * isGlobal reads dh_mode as an integer from meta-data via DHMetaDataUtils.
 */
package com.dh.framework.utils;

import android.app.Activity;
import android.content.Context;

import com.dh.framework.manager.CacheManager;

/**
 * APP 区域模式判断
 */
public class DHAPPUtils {

    public class Country {
        public static final int OVERSEA = 9999; // 海外版
        public static final int CHINA = 1111; // 国服版
        public static final int GLOBAL = 2; // 国际版
    }

    /**
     * 是否为海外版（dh_mode 为 "0"）
     */
    public static boolean isOversea(Context activity) {
        String value = CacheManager.getString("dh_mode");
        if("0".equals(value)){
            return true;
        }
        return false;
    }

    /**
     * Exact negation of isOversea: any dh_mode other than "0", an absent one included, counts as
     * China.
     */
    public static boolean isChina(Context activity) {
        String value = CacheManager.getString("dh_mode");
        if("0".equals(value)){
            return false;
        }
        return true;
    }

    /**
     *  是否为国际版
     * @return
     */
    public static boolean isGlobal(Activity activity) {
        // The meta-data value must equal Country.GLOBAL, which is 2; the cached dh_mode is not
        // consulted here.
        int mode = DHMetaDataUtils.getInt(activity, "dh_mode");
        if(Country.GLOBAL == mode){
            return true;
        }
        return false;
    }

    /**
     * initlization
     *
     * @param context
     */
    public static void init(Context context) {
        DHDeviceUtils.loadDeviceId(context);
    }

}
