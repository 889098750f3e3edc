/*
 * A share channel for tests: getInstance makes a new object on each call, sdkVersion reports "0",
 * and init at once answers its callback with result 1 and "no sdk".
 */
package com.dh.share.channel.broken;

import android.app.Activity;

import com.dh.callback.IDHSDKCallback;
import com.dh.share.ShareChannel;

/** The channel "broken": its init fails (ShareTest). */
public class DHShare2broken extends ShareChannel {
    public static DHShare2broken getInstance() { return new DHShare2broken(); }

    public String sdkVersion() { return "0"; }

    public void init(Activity activity, IDHSDKCallback callback) { callback.onDHSDKResult(0, 1, "no sdk"); }
}
