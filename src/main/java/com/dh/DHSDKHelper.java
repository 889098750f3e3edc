/*
 * Static facade that creates the SDK plugin once when the class loads and exposes it, cached-value
 * lookup and a pre-create hook.
 */
package com.dh;

import android.app.Activity;

import com.dh.framework.manager.CacheManager;
import com.dh.framework.manager.ConfigManager;
import com.dh.framework.utils.DHAPPUtils;
import com.dh.plugin.SelneNexFactory;
import com.dh.plugin.base.IDHPlugin;

public class DHSDKHelper {
    private static final IDHPlugin sdkPlugin;
    public static final String SDK_NAME = "dhunion";
    public static final String SDK_VERSION = "2.8.2.1";
    public static final float VERSION = 2.81F;

    public DHSDKHelper() {
    }

    public static IDHPlugin getInstance() {
        return sdkPlugin;
    }

    public static String query(String key) {
        return CacheManager.getString(key);
    }

    public static void doOnCreate(Activity activity) {
        System.out.println("dh:called doOnCreate");
        // Activity configuration runs only when the region check reports non-China.
        if (!DHAPPUtils.isChina(activity)) {
            ConfigManager.initActivity(activity);
        }

    }

    static {
        // Runs once at class load, so every getInstance call returns this same plugin.
        sdkPlugin = SelneNexFactory.getPlugin();
    }
}
