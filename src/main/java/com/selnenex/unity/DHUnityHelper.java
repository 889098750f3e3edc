/*
 * Static bridge between Unity script calls and the DH SDK. Each public method takes string, map or
 * JSON input from Unity, resolves the current activity from UnityPlayer.currentActivity, and hands
 * the request to a DHSDKHelper module (platform, ad, share, analysis, push, faq) or to
 * DHHeartbeatManager. Results come back through the shared mSdkCallback or through per-call
 * IDHUnionSDKCallback objects, and callbackUnity passes them to mUnityCallback, the one static
 * Unity callback that most request methods overwrite on entry. Because that field is shared, a
 * result reaches whichever callback was stored last, not necessarily the one that made the
 * request. DHUnityActivity drives the lifecycle methods, which forward to DHSDKHelper.
 */
package com.selnenex.unity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.dh.DHSDKConst;
import com.dh.DHSDKHelper;
import com.dh.callback.IDHSDKCallback;
import com.dh.callback.IDHUnionSDKCallback;
import com.dh.framework.DHFramework;
import com.dh.framework.manager.CacheManager;
import com.dh.framework.utils.DHAndroidUtils;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.framework.utils.SelneNexParam;
import com.dh.log.DHLogger;
import com.dh.log.base.util.DHLogJson;
import com.dh.logsdk.log.Log;
import com.dh.update.DHHeartbeatManager;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DHUnityHelper {
    public static final float VERSION = 1.62F;
    /**
     * Single shared receiver for all results sent back to Unity; replaced by each request method
     * that takes a callback.
     */
    public static IDHUnityCallback mUnityCallback;

    /**
     * Looks up UnityPlayer.currentActivity on every call rather than caching it, so each request
     * uses whatever activity Unity holds at that moment.
     */
    private static Activity getCurrentActivity() {
        Log.d("currentActivity:" + UnityPlayer.currentActivity);
        return UnityPlayer.currentActivity;
    }

    /**
     * The assert only throws AssertionError when Java assertions are enabled; otherwise only the
     * log line runs and the caller goes on with the activity it has.
     */
    private static void checkActivity() {
        Log.d("activity:" + (getCurrentActivity() != null));
        assert getCurrentActivity() != null : "Activity is null in com.selnenex.unity.DHUnityHelper";
    }

    /**
     * Each result is delivered twice, once to the int overload and once to the String overload
     * with the same code as text; for example code 7 arrives as 7 and as "7". With no callback
     * stored, the result is dropped.
     */
    public static void callbackUnity(int requestCode, int responseCode, String msg) {
        if (null != mUnityCallback) {
            mUnityCallback.onDHSDKResult(requestCode, responseCode, msg);
            mUnityCallback.onDHSDKResult(String.valueOf(requestCode), responseCode, msg);
        }
    }

    /**
     * Stores the callback before init so that results from init already reach it; unlike most
     * requests, this one does not run checkActivity first.
     */
    public static void init(IDHUnityCallback callback) {
        mUnityCallback = callback;
        DHSDKHelper.getInstance().init(getCurrentActivity(), mSdkCallback);
    }

    public static void login(IDHUnityCallback callback) {
        checkActivity();
        mUnityCallback = callback;
        DHSDKHelper.getInstance().getPlatform().login(getCurrentActivity(), mSdkCallback);
    }

    public static void setUid(String uid) {

    }

    public static String query(String key) {
        return CacheManager.getString(key);
    }


    public static void requireChannelId(final IDHUnityCallback callback) {
        checkActivity();
        mUnityCallback = callback;
        // The channel id is read as an int from the "dh_channelId" entry of the framework's
        // configuration for the current activity.
        final int channelId = DHFramework.getInstance().getConf(getCurrentActivity()).DATA.getInt(
                "dh_channelId");
        Log.d("requireChannelId", String.valueOf(channelId));
        // Answered at once on the calling thread with request code 6 and result 0, without going
        // through the SDK callback.
        mUnityCallback.onDHSDKResult(6, 0, String.valueOf(channelId));
    }

    public static void couldPlayAd(String typeId, int adType, IDHUnityCallback callback) {
        checkActivity();
        DHUnityHelper.mUnityCallback = callback;
    }

    public static void playAd(Map<String, String> adRequest, IDHUnityCallback callback) {
        checkActivity();
        DHUnityHelper.mUnityCallback = callback;
        // A null request is rejected with code 7 and result 1 before any SDK call.
        if (null == adRequest) {
            callbackUnity(7, 1, " json is null");
            return;
        }
        Log.d(adRequest.toString());
        try {
            String uid = adRequest.get("uid");
            // adType defaults to "0" when absent; uid is read without a default, so it is null
            // when the map has no "uid".
            String adType = "0";
            if (adRequest.containsKey("adType")) {
                adType = adRequest.get("adType");
            }
            String event_type = "";
            if (adRequest.containsKey("event_type")) {
                event_type = adRequest.get("event_type");
            }

            // An empty or absent event_type means a plain playAd.
            if (TextUtils.isEmpty(event_type)) {
                DHSDKHelper.getInstance().getAd().playAd(getCurrentActivity(), uid, Integer.parseInt(adType), mSdkCallback);
            } else {
                Log.d(event_type);
                // An event_type other than the three listed cases makes no SDK call and sends no
                // result.
                switch (event_type) {
                    case "couldPlayAd":
                        DHSDKHelper.getInstance().getAd().couldPlayAd(getCurrentActivity(), uid, Integer.parseInt(adType), mSdkCallback);
                        break;
                    case "playAd":
                        DHSDKHelper.getInstance().getAd().playAd(getCurrentActivity(), uid, Integer.parseInt(adType), mSdkCallback);
                        break;
                    case "isReady":
                        // The SDK's string must be JSON with requestCode, resultCode and
                        // resultData. These go straight to the int overload of mUnityCallback,
                        // bypassing the remap in mSdkCallback. A parse error is only printed; a
                        // failure answers 7 with result 1.
                        IDHUnionSDKCallback<String> readyCallback = new IDHUnionSDKCallback<String>() {
                            @Override
                            public void onSuccess(String s) {
                                try {
                                    JSONObject json = new JSONObject(s);
                                    mUnityCallback.onDHSDKResult(json.getInt("requestCode"), json.getInt("resultCode"), json.getString("resultData"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(Throwable throwable, int i, String s) {
                                callbackUnity(7, 1, s);
                            }
                        };

                        // The whole request map, event_type included, is sent to the SDK as one
                        // JSON string.
                        DHSDKHelper.getInstance().getAd().exec(getCurrentActivity(), new JSONObject(adRequest).toString(), readyCallback);

                }
            }
        } catch (Exception e) {
            // A non-numeric adType fails in Integer.parseInt and lands here, so Unity gets code 7,
            // result 1 and a message that contains the request map.
            DHUnityHelper.callbackUnity(7, 1, "playAd " + adRequest.toString() + " error  " + e.toString());
        }
    }

    public static void share(String shareJson, IDHUnityCallback callback) {
        checkActivity();
        mUnityCallback = callback;
        if (!TextUtils.isEmpty(shareJson)) {
            try {
                HashMap<String, String> shareParam = new HashMap<>();
                HashMap<String, Object> shareParamObject = new HashMap<>();
                JSONObject json = new JSONObject(shareJson);
                // A missing "platform" key makes json.get throw JSONException, which the catch
                // below reports as code 5, result 1.
                String platform = (String) json.get("platform");
                // Numeric platform codes from Unity are turned into SDK platform names; "0" drops
                // the key, and any other value is passed on unchanged.
                switch (platform) {
                    case "1":
                        json.put("platform", "qq");
                        break;
                    case "0":
                        json.remove("platform");
                        break;
                    case "2":
                        json.put("platform", "wechat");
                        break;
                    case "3":
                        json.put("platform", "wechat_circle");
                        break;
                    case "4":
                        json.put("platform", "sina");
                        break;
                }
                // Copies every JSON key into two maps, one with values as strings and one with the
                // raw objects, renaming keys to the names the SDK share module reads.
                Iterator<String> keys = json.keys();
                while (keys.hasNext()) {
                    String k = keys.next();
                    Object value = json.get(k);
                    String androidKey;
                    if (k.equals("title")) {
                        androidKey = "contentTitle";
                    } else if (k.equals("desc")) {
                        androidKey = "contentDescription";
                        // "desc" is written under both "text" and "contentDescription".
                        shareParam.put("text", String.valueOf(json.get(k)));
                        shareParamObject.put("text", json.get(k));
                    } else if (k.equals("linkUrl")) {
                        androidKey = "contentURL";
                    } else if (k.equals("image")) {
                        // Four source keys all map to "imageUrl", so when more than one is
                        // present, the one iterated last wins.
                        androidKey = "imageUrl";
                    } else if (k.equals("imageUrl")) {
                        androidKey = "imageUrl";
                    } else if (k.equals("thumbImage")) {
                        androidKey = "imageUrl";
                    } else if (k.equals("thumbImageUrl")) {
                        androidKey = "imageUrl";
                    } else {
                        androidKey = k;
                    }
                    if (null != value) {
                        shareParam.put(androidKey, String.valueOf(json.get(k)));
                        shareParamObject.put(androidKey, json.get(k));
                    }
                }

                if (json.has("type")) {
                    String type = json.getString("type");
                    Log.d("type:  " + type);
                    // Only "0" (link) and "1" (photo) start a share; any other type value sends
                    // nothing to the SDK and no result to Unity.
                    switch (type) {
                        // 分享链接
                        case "0":
                            shareParamObject.put("imageURL", (String) shareParamObject.get("imageUrl"));
                            Log.d("type:0 shareLinks" + shareParam.toString());
                            // Links are shared with the all-string map.
                            DHSDKHelper.getInstance().getShare().shareLinks(getCurrentActivity(), shareParam, mSdkCallback);
                            break;
                        // 分享图片
                        case "1":
                            Log.d("type:1 sharePhoto" + shareParamObject.toString());
                            File file = new File((String) shareParamObject.get("imageUrl"));
                            shareParamObject.put("imageURI", Uri.fromFile(file).toString());
                            DHSDKHelper.getInstance().getShare().sharePhoto(getCurrentActivity(), shareParamObject, mSdkCallback);
                            break;
                    }
                } else {
                    // Every share failure answers code 5 with result 1 and includes the original
                    // JSON in the message.
                    DHUnityHelper.callbackUnity(5, 1, "shareJson:" + shareJson + " type is null");
                }
            } catch (JSONException e) {
                Log.e("share:  error " + e.toString());
                DHUnityHelper.callbackUnity(5, 1, "shareJson:" + shareJson + " error" + e.toString());
            }
        } else {
            DHUnityHelper.callbackUnity(5, 1, "shareJson:" + shareJson + " is null or empty");
        }
    }

    public static void pay(String payInfoJson, IDHUnityCallback callback) {
        checkActivity();
        mUnityCallback = callback;
        Log.d("jsonStr:" + payInfoJson);
        // An empty or null payload never reaches the SDK; it is answered with DHSDKConst.REQ_PAY
        // and result 1 right away.
        if (!TextUtils.isEmpty(payInfoJson)) {
            DHSDKHelper.getInstance().getPlatform().pay(getCurrentActivity(), payInfoJson, mSdkCallback);
        } else {
            DHUnityHelper.callbackUnity(DHSDKConst.REQ_PAY, 1, "payInfoJson:" + payInfoJson + " is null or empty");
        }
    }

    public static void logout(IDHUnityCallback callback) {
        checkActivity();
        mUnityCallback = callback;
        DHSDKHelper.getInstance().getPlatform().logout(getCurrentActivity(), mSdkCallback);
    }

    public static void setGameUserInfo(String gameUserType, String gameUserInfo) {
        checkActivity();
        DHSDKHelper.getInstance().getPlatform().setGameUserInfo(getCurrentActivity(), gameUserType, gameUserInfo);
    }

    public static void showFloat() {
        checkActivity();
        DHSDKHelper.getInstance().getPlatform().showFloat(getCurrentActivity());
    }

    public static void hideFloat() {
        checkActivity();
        DHSDKHelper.getInstance().getPlatform().hideFloat(getCurrentActivity());
    }

    public static void querySkus(String skuJson, IDHUnityCallback callback) {
        checkActivity();
        mUnityCallback = callback;
        Log.d("skuJson:" + skuJson);
        // skuJson must be a JSON array, for example ["a","b"], which becomes a two-element list.
        ArrayList<String> skuList = DHJsonUtils.fromJson(skuJson, ArrayList.class);
        Log.d(skuList.toString());
        DHSDKHelper.getInstance().getPlatform().querySkus(getCurrentActivity(), skuList, mSdkCallback);
    }

    public static void track(String eventName, Map<String, String> eventValue) {
        Log.d("trackEvent name : " + eventName + ", value : " + eventValue.toString());
        // Copies the string map into an Object-valued map, sized to the input, because trackEvent
        // takes Map<String, Object>.
        Map<String, Object> dataMap = new HashMap<>(eventValue.size());
        dataMap.putAll(eventValue);
        DHSDKHelper.getInstance().getAnalysis().trackEvent(getCurrentActivity(), eventName, dataMap);
    }

    public static void log(String event, HashMap<String, String> params) {
        Log.d("log : " + event + ", value : " + params.toString());
        // Any log_level other than "e", including a missing one, is logged at debug level.
        String logLevel = params.get("log_level");
        if (params.containsKey("log")) {
            String logStr = params.get("log");
            if (!TextUtils.isEmpty(logStr)) {
                try {
                    params.remove("log");
                    // Replaces the "log" entry in the caller's own map with its Base64 form,
                    // encoded from the platform-default byte encoding; Base64.DEFAULT also inserts
                    // line breaks into long output.
                    params.put("log", new String(Base64.encode(logStr.getBytes(), Base64.DEFAULT), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        if ("e".equals(logLevel)) {
            DHLogger.e(event, "401", DHLogJson.Json().data(params).toJson());
        } else {
            DHLogger.d(event, "401", DHLogJson.Json().data(params).toJson());
        }
    }


    public static void gameInviteBestowal(HashMap<String, String> params, IDHUnityCallback callback) {
        checkActivity();
        mUnityCallback = callback;
        DHSDKHelper.getInstance().getShare().gameInviteBestowal(getCurrentActivity(), params, mSdkCallback);
    }

    public static void facebookFriends(String params, IDHUnityCallback callback) {
        checkActivity();
        mUnityCallback = callback;
        Log.d(params);
        IDHUnionSDKCallback<String> friendsCallback = new IDHUnionSDKCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Log.d("facebookFriends  onSuccess  " + s);
                // Results go straight to the int overload of mUnityCallback with code 61, skipping
                // callbackUnity, so the String overload is not called.
                mUnityCallback.onDHSDKResult(61, 0, s);
            }

            @Override
            public void onFailure(Throwable throwable, int i, String s) {
                Log.d("facebookFriends  onFailure  " + s);
                mUnityCallback.onDHSDKResult(61, 1, s);
            }
        };

        DHSDKHelper.getInstance().getPlatform().exec(getCurrentActivity(), params, friendsCallback);

    }

    public static void onCreate(Activity activity) {
        DHSDKHelper.getInstance().onCreate(activity);
    }

    public static void onStart(Activity activity) {
        DHSDKHelper.getInstance().onStart(activity);
    }

    public static void onResume(Activity activity) {
        DHSDKHelper.getInstance().onResume(activity);
    }

    public static void onPause(Activity activity) {
        DHSDKHelper.getInstance().onPause(activity);
    }

    public static void onStop(Activity activity) {
        DHSDKHelper.getInstance().onStop(activity);
    }

    public static void onDestroy(Activity activity) {
        DHSDKHelper.getInstance().onDestroy(activity);
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        DHSDKHelper.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    public static void onNewIntent(Activity activity, Intent data) {
        DHSDKHelper.getInstance().onNewIntent(activity, data);
    }

    public static void onConfigurationChanged(Configuration newConfig) {
        DHSDKHelper.getInstance().onConfigurationChanged(newConfig);
    }

    public static void onBackPressed(Activity activity) {
        DHSDKHelper.getInstance().onBackPressed(activity);
    }

    public static void exit(IDHUnityCallback callback) {
        mUnityCallback = callback;
        DHSDKHelper.getInstance().exit(getCurrentActivity(), mSdkCallback);
    }


    /**
     * Every value is converted to a string with getString, so {"a":1} yields "a" -> "1". On a
     * parse error the exception is only printed, and the map is returned as it stands, possibly
     * empty.
     */
    public static Map<String, String> parseJSONToMap(String param) {
        Map<String, String> map = new HashMap<>();
        try {
            JSONObject json = new JSONObject(param);
            Iterator<String> it = json.keys();
            while (it.hasNext()) {
                String str = it.next();
                map.put(str, json.getString(str));
            }
            return map;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }


    /**
     * Like realNameAuth and both link overloads, this sets the callback and calls the SDK without
     * checkActivity.
     */
    public static void checkRealName(IDHUnityCallback callback) {
        Log.d("checkRealName");
        mUnityCallback = callback;
        DHSDKHelper.getInstance().getPlatform().checkRealName(getCurrentActivity(), mSdkCallback);
    }

    public static void realNameAuth(IDHUnityCallback callback) {
        Log.d("realNameAuth");
        mUnityCallback = callback;
        DHSDKHelper.getInstance().getPlatform().realNameAuth(getCurrentActivity(), mSdkCallback);
    }

    public static void link(IDHUnityCallback callback) {
        Log.d("link");
        mUnityCallback = callback;
        DHSDKHelper.getInstance().getPlatform().link(getCurrentActivity(), mSdkCallback);
    }

    public static void link(String param, IDHUnityCallback callback) {
        Log.d("link");
        mUnityCallback = callback;
        DHSDKHelper.getInstance().getPlatform().link(getCurrentActivity(), param, mSdkCallback);
    }

    public static void setUid(String param, HashMap<String, String> info) {
        Log.d("setUid");
        DHSDKHelper.getInstance().getFaq().setUid(param, info);
    }

    public static void showChat() {
        Log.d("showChat");
        checkActivity();
        DHSDKHelper.getInstance().getFaq().showChat(getCurrentActivity());
    }

    public static void showFaqs(HashMap<String, Object> boolVariables) {
        DHSDKHelper.getInstance().getFaq().showFaqs(getCurrentActivity(), boolVariables);
    }

    public static void startPush() {
        DHSDKHelper.getInstance().getPush().startPush(getCurrentActivity());
    }

    public static void closePush() {
        DHSDKHelper.getInstance().getPush().closePush(getCurrentActivity());
    }

    public static void delAlias(String alias) {
        DHSDKHelper.getInstance().getPush().delAlias(getCurrentActivity(), alias);
    }

    public static void setAlias(String uid) {
        // The push alias is set with null as the third argument.
        DHSDKHelper.getInstance().getPush().setAlias(getCurrentActivity(), uid, null);
    }

    public static void setTags(String param, IDHUnityCallback callback) {
        Log.d("setTags");
        mUnityCallback = callback;
        // param must be a JSON array of tag strings, parsed the same way as in querySkus.
        ArrayList<String> tagList = DHJsonUtils.fromJson(param, ArrayList.class);
        Log.d(tagList.toString());
        DHSDKHelper.getInstance().getPush().setTags(getCurrentActivity(), tagList, mSdkCallback);
    }

    public static void delTags(ArrayList<String> tags) {
        checkActivity();
    }

    public static void queryBindPhone(String param, IDHUnityCallback callback) {
        String temp;
        // The request is built only from fixed routing keys. This method does not store a
        // callback, so its results reach whichever mUnityCallback an earlier call stored.
        temp = SelneNexParam.Builder().put("plugin_type", "renberex").put("unionsdk_type", "platform").put("event_type", "queryBindPhone").toString();
        final IDHUnionSDKCallback<String> sdkCallback = new IDHUnionSDKCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Log.d("onSuccess", s);
                // Routed through mSdkCallback, which passes code 101 unchanged to callbackUnity.
                mSdkCallback.onDHSDKResult(101, 0, s);
            }

            @Override
            public void onFailure(Throwable throwable, int i, String s) {
                Log.e("onFailure", s);
                mSdkCallback.onDHSDKResult(101, 1, s);
            }
        };
        DHSDKHelper.getInstance().getPlatform().exec(getCurrentActivity(), temp, sdkCallback);
    }

    public static void sendSMS(String param, IDHUnityCallback callback) {
        try {
            JSONObject json = new JSONObject(param);
            // The routing keys are written into the caller's JSON and overwrite any entries with
            // the same names.
            json.put("plugin_type", "renberex");
            json.put("unionsdk_type", "platform");
            json.put("event_type", "sendSMS");
            final IDHUnionSDKCallback<String> sdkCallback = new IDHUnionSDKCallback<String>() {
                @Override
                public void onSuccess(String s) {
                    Log.d("onSuccess", s);
                    mSdkCallback.onDHSDKResult(102, 0, s);
                }

                @Override
                public void onFailure(Throwable throwable, int i, String s) {
                    Log.e("onFailure", s);
                    mSdkCallback.onDHSDKResult(102, 1, s);
                }
            };
            DHSDKHelper.getInstance().getPlatform().exec(getCurrentActivity(), json.toString(), sdkCallback);

        } catch (JSONException e) {
            // Malformed param JSON is reported as code 102 with result 1 and the exception text.
            mSdkCallback.onDHSDKResult(102, 1, e.toString());
        }
    }

    public static void bindPhone(String param, IDHUnityCallback callback) {
        try {
            JSONObject json = new JSONObject(param);
            json.put("plugin_type", "renberex");
            json.put("unionsdk_type", "platform");
            json.put("event_type", "bindPhone");
            final IDHUnionSDKCallback<String> sdkCallback = new IDHUnionSDKCallback<String>() {
                @Override
                public void onSuccess(String s) {
                    Log.d("onSuccess", s);
                    mSdkCallback.onDHSDKResult(103, 0, s);
                }

                @Override
                public void onFailure(Throwable throwable, int i, String s) {
                    Log.e("onFailure", s);
                    mSdkCallback.onDHSDKResult(103, 1, s);
                }
            };
            // Same pattern as sendSMS, with code 103; this method also leaves mUnityCallback
            // unchanged.
            DHSDKHelper.getInstance().getPlatform().exec(getCurrentActivity(), json.toString(), sdkCallback);

        } catch (JSONException e) {
            mSdkCallback.onDHSDKResult(103, 1, e.toString());
        }
    }

    public static void openUserCenter(String param) {
        checkActivity();
        // The parameter is cached under "openUserCenter" before the user center is opened, so it
        // is already stored when openUserCenter runs.
        CacheManager.put("openUserCenter", param);
        DHSDKHelper.getInstance().getPlatform().openUserCenter(getCurrentActivity());
    }

    public static void openHeartBeat(IDHUnityCallback callback) {
        mUnityCallback = callback;
        // The cached login result holds "userinfo" as a JSON string, and that in turn holds
        // "indulge" as a JSON string; both are parsed in two steps.
        String result = CacheManager.getString("loginResult");
        try {
            JSONObject userinfo = new JSONObject(new JSONObject(result).getString("userinfo"));
            JSONObject indulge = new JSONObject(userinfo.getString("indulge"));
            // The heartbeat only starts when heartbeatValue is exactly 1; any other value, or any
            // parse error, does nothing and sends no result to Unity.
            if (1 == indulge.getInt("heartbeatValue")) {
                DHHeartbeatManager.startHeartbeat(getCurrentActivity(), result, mSdkCallback);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void closeHeartBeat() {
        DHHeartbeatManager.stopHeartbeat();
    }

    public static void tool(String param, IDHUnityCallback callback) {
        mUnityCallback = callback;
        try {
            JSONObject json = new JSONObject();
            // The result is keyed by the requested name, for example param "x" gives {"x": <value
            // from DHAndroidUtils.tool>}, and is sent with code 104.
            json.put(param, DHAndroidUtils.tool(getCurrentActivity(), param));
            mSdkCallback.onDHSDKResult(104, 0, json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            mSdkCallback.onDHSDKResult(104, 1, "fail");
        }
    }

    public static String toolExtend(String param, HashMap<String, String> paramMap, IDHUnityCallback callback) {
        String ret = "";
        mUnityCallback = callback;
        try {
            JSONObject json = new JSONObject();
            // Besides sending {param: ret} with code 104, the value is returned directly; on a
            // JSON error the return is "" and the result is 1 with "fail".
            ret = DHAndroidUtils.toolExtend(getCurrentActivity(), param, paramMap);
            json.put(param, ret);
            mSdkCallback.onDHSDKResult(104, 0, json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            mSdkCallback.onDHSDKResult(104, 1, "fail");
            ret = "";
        }
        return ret;
    }

    /**
     * Unity-side receiver; callbackUnity calls both overloads for each result, the second with the
     * request code as a string.
     */
    public interface IDHUnityCallback {
        void onDHSDKResult(int requestCode, int resultCode, String json);

        void onDHSDKResult(String requestCode, int resultCode, String json);
    }

    /**
     * Shared SDK callback passed to most requests; it only remaps codes and then forwards through
     * callbackUnity.
     */
    public static IDHSDKCallback mSdkCallback = new IDHSDKCallback() {
        @Override
        public void onDHSDKResult(int code, int resultCode, String msg) {
            // SDK share and ad results are reported to Unity as 5 and 7
            if (code == DHSDKConst.REQ_SHARE) {
                DHUnityHelper.callbackUnity(5, resultCode, msg);
            } else if (code == DHSDKConst.REQ_AD) {
                DHUnityHelper.callbackUnity(7, resultCode, msg);
            } else {
                // All other codes, including 101 to 104 from the calls above, pass through
                // unchanged.
                DHUnityHelper.callbackUnity(code, resultCode, msg);
            }
        }
    };

    public static void exec(String param,IDHUnityCallback callback){
        // The callback is stored before checkActivity, the reverse of most other requests; the
        // generic SDK exec call receives param as given.
        mUnityCallback = callback;
        checkActivity();
        DHSDKHelper.getInstance().exec(getCurrentActivity(), param, mSdkCallback);
    }

}
