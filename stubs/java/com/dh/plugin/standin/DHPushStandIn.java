/*
 * Stand-in for the push service behind the SDK (not served as a package): it keeps whether push
 * is on, the alias and the tags in memory, logs under "PushStandIn", and answers through the
 * callback with REQ_PUSH.
 */
package com.dh.plugin.standin;

import android.app.Activity;
import android.util.Log;

import com.dh.DHSDKConst;
import com.dh.callback.IDHSDKCallback;
import com.dh.plugin.base.IDHPush;

import java.util.ArrayList;

import org.json.JSONArray;

public class DHPushStandIn implements IDHPush {
    private static final String TAG = "PushStandIn";
    private boolean started = false;
    private String alias = "";

    @Override
    public void startPush(Activity activity) {
        started = true;
        Log.i(TAG, "push on");
    }

    @Override
    public void closePush(Activity activity) {
        started = false;
        Log.i(TAG, "push off");
    }

    @Override
    public void setAlias(Activity activity, String alias, IDHSDKCallback callback) {
        this.alias = alias;
        Log.i(TAG, "alias " + alias);
        if (callback != null) {
            callback.onDHSDKResult(DHSDKConst.REQ_PUSH, 0, alias);
        }
    }

    @Override
    public void delAlias(Activity activity, String alias) {
        if (this.alias.equals(alias)) {
            this.alias = "";
        }
        Log.i(TAG, "alias removed " + alias + ", now \"" + this.alias + "\"");
    }

    @Override
    public void setTags(Activity activity, ArrayList<String> tags, IDHSDKCallback callback) {
        callback.onDHSDKResult(DHSDKConst.REQ_PUSH, started ? 0 : 1, new JSONArray(tags).toString());
    }
}
