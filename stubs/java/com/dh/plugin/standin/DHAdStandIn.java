/*
 * Stand-in for the ad network behind the SDK (not served as a package): no ad is shown; each
 * call answers through its callback with REQ_AD, or for isReady with the JSON the bridge reads.
 * An ad type below 0 is unknown and fails; for isReady, one that is not a number fails.
 */
package com.dh.plugin.standin;

import android.app.Activity;

import com.dh.DHSDKConst;
import com.dh.callback.IDHSDKCallback;
import com.dh.callback.IDHUnionSDKCallback;
import com.dh.plugin.base.IDHAd;

import org.json.JSONException;
import org.json.JSONObject;

public class DHAdStandIn implements IDHAd {

    @Override
    public void playAd(Activity activity, String uid, int adType, IDHSDKCallback callback) {
        callback.onDHSDKResult(DHSDKConst.REQ_AD, adType < 0 ? 1 : 0,
                "{\"uid\":" + JSONObject.quote(uid) + ",\"adType\":" + adType + ",\"played\":" + (adType >= 0) + "}");
    }

    @Override
    public void couldPlayAd(Activity activity, String uid, int adType, IDHSDKCallback callback) {
        callback.onDHSDKResult(DHSDKConst.REQ_AD, adType < 0 ? 1 : 0,
                "{\"uid\":" + JSONObject.quote(uid) + ",\"adType\":" + adType + ",\"ready\":" + (adType >= 0) + "}");
    }

    @Override
    public void exec(Activity activity, String param, IDHUnionSDKCallback<String> callback) {
        try {
            JSONObject json = new JSONObject(param);
            if (!"isReady".equals(json.optString("event_type"))) {
                callback.onFailure(null, 1, "unknown event_type: " + json.optString("event_type"));
                return;
            }
            boolean ready = Integer.parseInt(json.optString("adType", "0")) >= 0;
            callback.onSuccess(new JSONObject()
                    .put("requestCode", DHSDKConst.REQ_AD_READY)
                    .put("resultCode", ready ? 0 : 1)
                    .put("resultData", String.valueOf(ready))
                    .toString());
        } catch (JSONException | NumberFormatException e) {
            callback.onFailure(e, 1, e.toString());
        }
    }
}
