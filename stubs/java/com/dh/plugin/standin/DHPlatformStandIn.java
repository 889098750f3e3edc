/*
 * Stand-in for the sign-in and billing service behind the SDK's platform (not served as a
 * package). It signs in a guest account of this device, keeps the account, phone binding and
 * real-name state in memory, and answers every call through its callback with the DHSDKConst
 * code of the call. Billing always answers unpaid, unless a test calls setPaid(true).
 */
package com.dh.plugin.standin;

import android.app.Activity;
import android.util.Log;

import com.dh.DHSDKConst;
import com.dh.callback.IDHSDKCallback;
import com.dh.callback.IDHUnionSDKCallback;
import com.dh.framework.manager.CacheManager;
import com.dh.framework.utils.DHDeviceUtils;
import com.dh.plugin.base.IDHPlatform;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DHPlatformStandIn implements IDHPlatform {
    private static final String TAG = "PlatformStandIn";
    private static boolean paid = false;
    /** The anti-addiction heartbeat setting that the service gives a guest. */
    private static final int HEARTBEAT_VALUE = 1;

    private String accountId = "";
    private boolean realName = false;
    private String smsPhone = "";
    private String smsCode = "";
    private String boundPhone = "";

    /** For tests only: makes payments succeed. */
    public static void setPaid(boolean value) {
        paid = value;
    }

    @Override
    public void login(Activity activity, IDHSDKCallback callback) {
        accountId = "guest_" + DHDeviceUtils.getDeviceMD5(activity).substring(0, 12);
        try {
            JSONObject result = new JSONObject()
                    .put("accountid", accountId)
                    .put("token", UUID.randomUUID().toString())
                    .put("logintype", "LoginType_Quick_Visitor")
                    .put("mobileinfo", CacheManager.getString("dev_uuid"))
                    .put("userinfo", new JSONObject().put("indulge",
                            new JSONObject().put("heartbeatValue", HEARTBEAT_VALUE)));
            callback.onDHSDKResult(DHSDKConst.REQ_LOGIN, 0, result.toString());
        } catch (JSONException e) {
            callback.onDHSDKResult(DHSDKConst.REQ_LOGIN, 1, e.toString());
        }
    }

    @Override
    public void logout(Activity activity, IDHSDKCallback callback) {
        if (accountId.isEmpty()) {
            callback.onDHSDKResult(DHSDKConst.REQ_LOGIN_OUT, 1, "not logged in");
            return;
        }
        String old = accountId;
        accountId = "";
        callback.onDHSDKResult(DHSDKConst.REQ_LOGIN_OUT, 0, old);
    }

    @Override
    public void pay(Activity activity, String payInfoJson, IDHSDKCallback callback) {
        try {
            JSONObject order = new JSONObject(payInfoJson).put("status", paid ? "paid" : "unpaid");
            callback.onDHSDKResult(DHSDKConst.REQ_PAY, paid ? 0 : 1, order.toString());
        } catch (JSONException e) {
            callback.onDHSDKResult(DHSDKConst.REQ_PAY, 1, "bad pay info: " + e.getMessage());
        }
    }

    @Override
    public void querySkus(Activity activity, ArrayList<String> skus, IDHSDKCallback callback) {
        JSONArray result = new JSONArray();
        try {
            for (String sku : skus) {
                result.put(new JSONObject().put("productId", sku).put("purchased", paid));
            }
        } catch (JSONException e) {
            callback.onDHSDKResult(DHSDKConst.REQ_SKUS, 1, e.toString());
            return;
        }
        callback.onDHSDKResult(DHSDKConst.REQ_SKUS, 0, result.toString());
    }

    @Override
    public void setGameUserInfo(Activity activity, String gameUserType, String gameUserInfo) {
        Log.d(TAG, "game user " + gameUserType + ": " + gameUserInfo);
    }

    @Override
    public void showFloat(Activity activity) {
        Log.d(TAG, "float shown");
    }

    @Override
    public void hideFloat(Activity activity) {
        Log.d(TAG, "float hidden");
    }

    @Override
    public void checkRealName(Activity activity, IDHSDKCallback callback) {
        callback.onDHSDKResult(DHSDKConst.REQ_ADDICT_CHEK_REAL, realName ? 0 : 1,
                realName ? "real name verified" : "real name missing");
    }

    @Override
    public void realNameAuth(Activity activity, IDHSDKCallback callback) {
        if (accountId.isEmpty()) {
            callback.onDHSDKResult(DHSDKConst.REQ_ADDICT, 1, "not logged in");
            return;
        }
        realName = true;
        callback.onDHSDKResult(DHSDKConst.REQ_ADDICT, 0, accountId);
    }

    @Override
    public void link(Activity activity, IDHSDKCallback callback) {
        link(activity, "", callback);
    }

    @Override
    public void link(Activity activity, String param, IDHSDKCallback callback) {
        if (accountId.isEmpty()) {
            callback.onDHSDKResult(DHSDKConst.REQ_LINK, 1, "not logged in");
            return;
        }
        callback.onDHSDKResult(DHSDKConst.REQ_LINK, 0, accountId + (param.isEmpty() ? "" : " linked " + param));
    }

    @Override
    public void openUserCenter(Activity activity) {
        Log.d(TAG, "user center " + CacheManager.getString("openUserCenter"));
    }

    /** event_type queryBindPhone, sendSMS (phone), bindPhone (phone, code) or facebookFriends. */
    @Override
    public void exec(Activity activity, String param, IDHUnionSDKCallback<String> callback) {
        try {
            JSONObject json = new JSONObject(param);
            switch (json.optString("event_type")) {
                case "queryBindPhone":
                    callback.onSuccess(new JSONObject().put("phone", boundPhone).toString());
                    break;
                case "sendSMS":
                    smsPhone = json.getString("phone");
                    smsCode = String.format(Locale.ROOT, "%06d", new Random().nextInt(1000000));
                    Log.d(TAG, "SMS to " + smsPhone + ": " + smsCode);
                    callback.onSuccess(new JSONObject().put("phone", smsPhone).toString());
                    break;
                case "bindPhone":
                    if (smsCode.isEmpty() || !smsPhone.equals(json.getString("phone"))
                            || !smsCode.equals(json.getString("code"))) {
                        callback.onFailure(null, 1, "wrong phone or code");
                        break;
                    }
                    boundPhone = smsPhone;
                    smsCode = "";
                    callback.onSuccess(new JSONObject().put("phone", boundPhone).toString());
                    break;
                case "facebookFriends":
                    // A guest has no Facebook account, so no friends.
                    callback.onSuccess(new JSONObject().put("friends", new JSONArray()).toString());
                    break;
                default:
                    callback.onFailure(null, 1, "unknown event_type: " + json.optString("event_type"));
                    break;
            }
        } catch (JSONException e) {
            callback.onFailure(e, 1, e.toString());
        }
    }
}
