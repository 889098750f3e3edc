/*
 * Calls each DHUnityHelper bridge method the way the game's scripts do and checks what comes back:
 * the answers recorded by a callback, and the lines logged under the tags that the wired services
 * write to. Most answers arrive twice, through the int and the String overload with the same code,
 * so both builds that pair of expected lines. Each test starts a fresh M3MainActivity and clears
 * the recorded answers; heard then runs the main looper and hands over what arrived since the last
 * look. Some codes are remapped on the way, such as share result 6 reaching Unity as 5.
 */
package com.selnenex.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.MediaStore;

import cn.renberex.M3MainActivity;
import cn.renberex.cool.CoolPlugin;
import com.dh.framework.manager.CacheManager;

import java.io.File;
import java.io.FileOutputStream;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/** The bridge jobs, called as the game's Unity scripts call them. */
@RunWith(RobolectricTestRunner.class)
public class DHUnityHelperTest {
    /**
     * Static so the anonymous UNITY callback can share it; it is cleared before each test and on
     * every call to heard.
     */
    private static final List<String> got = new ArrayList<>();
    /** Unity: records each answer; the String overload's code is quoted. */
    private static final DHUnityHelper.IDHUnityCallback UNITY = new DHUnityHelper.IDHUnityCallback() {
        public void onDHSDKResult(int code, int result, String json) { got.add(code + " " + result + " " + json); }
        public void onDHSDKResult(String code, int result, String json) { got.add("'" + code + "' " + result + " " + json); }
    };
    private M3MainActivity activity;

    @Before
    public void startGame() {
        activity = Robolectric.buildActivity(M3MainActivity.class).setup().get();
        DHUnityHelper.mUnityCallback = null; // each call registers its own
        got.clear();
    }

    /** What Unity heard since the last look, after the UI thread ran. */
    private static List<String> heard() {
        // Runs queued main-thread work first, so answers posted there are recorded before the
        // copy.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> r = new ArrayList<>(got);
        got.clear();
        return r;
    }

    /** One answer as callbackUnity gives it: through both overloads. */
    private static List<String> both(int code, int result, String json) {
        // For example, both(5, 1, "no") gives "5 1 no" and "'5' 1 no".
        return Arrays.asList(code + " " + result + " " + json, "'" + code + "' " + result + " " + json);
    }

    /** The lines logged under tag, each led by its level letter. */
    private static List<String> logs(String tag) {
        List<String> r = new ArrayList<>();
        // Android's log levels run from VERBOSE 2 to ERROR 6, so type minus 2 indexes the letters:
        // DEBUG 3 gives index 1, "D".
        for (ShadowLog.LogItem i : ShadowLog.getLogsForTag(tag)) r.add("VDIWE".charAt(i.type - 2) + " " + i.msg);
        return r;
    }

    @Test
    public void initAnswersTheMergedInitOfTheShareChannels() {
        DHUnityHelper.init(UNITY);
        // The init results of the two listed channels are merged into one message under code 0.
        assertEquals(both(0, 0, "init ok: { [line : operation ok] [facebook : operation ok] }"), heard());
    }

    @Test
    public void accountCallsReachSignInAndLoginIsCachedAndBeats() throws Exception {
        DHUnityHelper.login(UNITY);
        List<String> login = heard();
        // Strips the four-character "1 0 " prefix, leaving the login data that is then checked
        // against both overloads and the cache.
        String data = login.get(0).substring(4);
        assertEquals(both(1, 0, data), login);
        assertEquals(data, CacheManager.getString("loginResult"));
        // The login also starts the heartbeat, seen as its debug line under tag dhsdk.
        assertTrue(logs("dhsdk").contains("D dh heartbeat start"));
        String account = new JSONObject(data).getString("accountid");
        // realNameAuth answers 22 with the bare account id, checkRealName 31 with fixed text, and
        // link 23.
        DHUnityHelper.realNameAuth(UNITY);
        assertEquals(both(22, 0, account), heard());
        DHUnityHelper.checkRealName(UNITY);
        assertEquals(both(31, 0, "real name verified"), heard());
        DHUnityHelper.link(UNITY);
        assertEquals(both(23, 0, account), heard());
        DHUnityHelper.link("google", UNITY);
        assertEquals(both(23, 0, account + " linked google"), heard());
        DHUnityHelper.openUserCenter("{\"page\":\"me\"}");
        DHUnityHelper.setGameUserInfo("enterGame", "r1");
        DHUnityHelper.showFloat();
        DHUnityHelper.hideFloat();
        // These four calls send nothing to Unity; their effects show as debug lines under their
        // log tag, in call order.
        assertEquals(Arrays.asList("D user center {\"page\":\"me\"}", "D game user enterGame: r1",
                "D float shown", "D float hidden"), logs("PlatformStandIn"));
        DHUnityHelper.logout(UNITY);
        assertEquals(both(4, 0, account), heard());
    }

    @Test
    public void phoneBindingAndFriendsAnswerAs101To103And61() {
        DHUnityHelper.login(UNITY); // the next four answer the callback registered last
        heard();
        DHUnityHelper.sendSMS("{\"phone\":\"5550100\"}", null);
        assertEquals(both(102, 0, "{\"phone\":\"5550100\"}"), heard());
        String sms = logs("PlatformStandIn").get(0);
        // bindPhone is given the last six characters of the first log line under that tag as its
        // code.
        DHUnityHelper.bindPhone("{\"phone\":\"5550100\",\"code\":\"" + sms.substring(sms.length() - 6) + "\"}", null);
        assertEquals(both(103, 0, "{\"phone\":\"5550100\"}"), heard());
        DHUnityHelper.queryBindPhone("", null);
        assertEquals(both(101, 0, "{\"phone\":\"5550100\"}"), heard());
        DHUnityHelper.facebookFriends("{\"unionsdk_type\":\"platform\",\"event_type\":\"facebookFriends\"}", UNITY);
        // facebookFriends answers through the int overload alone, under 61.
        assertEquals(Arrays.asList("61 0 {\"friends\":[]}"), heard());
        DHUnityHelper.sendSMS("not json", null);
        List<String> bad = heard();
        // substring(6) drops "102 1 ", leaving the exception text; the String overload carries the
        // same text with result 1.
        assertEquals(both(102, 1, bad.get(0).substring(6)), bad);
        assertTrue(bad.get(0).startsWith("102 1 org.json.JSONException"));
    }

    @Test
    public void execRoutesByUnionSdkType() {
        // In these three cases exec answers 99, and an unknown unionsdk_type gets result 1 with
        // its name in the message.
        DHUnityHelper.exec("{\"unionsdk_type\":\"platform\",\"event_type\":\"facebookFriends\"}", UNITY);
        assertEquals(both(99, 0, "{\"friends\":[]}"), heard());
        DHUnityHelper.exec("{\"unionsdk_type\":\"ad\",\"event_type\":\"isReady\"}", UNITY);
        // The ad route's own answer, code 25 with data "true", is wrapped as JSON inside the 99
        // answer.
        assertEquals(both(99, 0, "{\"requestCode\":25,\"resultCode\":0,\"resultData\":\"true\"}"), heard());
        DHUnityHelper.exec("{\"unionsdk_type\":\"push\"}", UNITY);
        assertEquals(both(99, 1, "unknown unionsdk_type: push"), heard());
    }

    @Test
    public void billingAnswersUnpaidAndEmptyPayNeverReachesIt() {
        DHUnityHelper.pay("{\"sku\":\"gem100\"}", UNITY);
        // An unpaid purchase comes back as result 1, with status unpaid added to the pay data.
        assertEquals(both(2, 1, "{\"sku\":\"gem100\",\"status\":\"unpaid\"}"), heard());
        DHUnityHelper.querySkus("[\"gem100\"]", UNITY);
        assertEquals(both(20, 0, "[{\"productId\":\"gem100\",\"purchased\":false}]"), heard());
        DHUnityHelper.pay("", UNITY);
        // An empty pay string is answered with result 1 and a message naming payInfoJson, and no
        // billing answer follows.
        assertEquals(both(2, 1, "payInfoJson: is null or empty"), heard());
    }

    @Test
    public void adResultsArriveAsSeven() {
        Map<String, String> ad = new HashMap<>();
        ad.put("uid", "u1");
        ad.put("adType", "3");
        String played = "{\"uid\":\"u1\",\"adType\":3,\"played\":true}"; // REQ_AD 5 arrives as 7
        // With no event_type, playAd answers as a played ad; adType "3" comes back as the number
        // 3.
        DHUnityHelper.playAd(ad, UNITY);
        assertEquals(both(7, 0, played), heard());
        ad.put("event_type", "playAd");
        DHUnityHelper.playAd(ad, UNITY);
        assertEquals(both(7, 0, played), heard());
        ad.put("event_type", "couldPlayAd");
        DHUnityHelper.playAd(ad, UNITY);
        assertEquals(both(7, 0, "{\"uid\":\"u1\",\"adType\":3,\"ready\":true}"), heard());
    }

    @Test
    public void isReadyAnswersItsJsonAndBadAdTypeSevenOne() {
        Map<String, String> ad = new HashMap<>();
        ad.put("event_type", "isReady");
        DHUnityHelper.playAd(ad, UNITY);
        // isReady through playAd answers code 25 with "true", through the int overload alone.
        assertEquals(Arrays.asList("25 0 true"), heard());
        ad.put("adType", "x"); // the SDK fails it
        // With event_type still isReady, the bad adType answers code 7, result 1, with the bare
        // exception text.
        DHUnityHelper.playAd(ad, UNITY);
        assertEquals(both(7, 1, "java.lang.NumberFormatException: For input string: \"x\""), heard());
        ad.clear();
        ad.put("adType", "x");
        // Without event_type, the same bad adType fails in playAd itself, whose message names the
        // map before the exception.
        DHUnityHelper.playAd(ad, UNITY);
        assertEquals(both(7, 1, "playAd {adType=x} error  java.lang.NumberFormatException: For input string: \"x\""), heard());
    }

    @Test
    public void sdkShareResultsReachUnityAsFive() {
        // No bridge call runs here, so the callback is set directly for mSdkCallback to forward
        // to.
        DHUnityHelper.mUnityCallback = UNITY;
        DHUnityHelper.mSdkCallback.onDHSDKResult(6, 1, "no");
        // Code 6 from the SDK side reaches Unity as 5, with result and text unchanged.
        assertEquals(both(5, 1, "no"), heard());
    }

    @Test
    public void trackReachesAnalyticsAndLogWritesTheEventAtItsLevel() {
        Map<String, String> value = new HashMap<>();
        value.put("level", "5");
        DHUnityHelper.track("level_up", value);
        // track writes one info line: the event name and the value map as JSON.
        assertEquals(Arrays.asList("I level_up {\"level\":\"5\"}"), logs("AnalysisStandIn"));
        HashMap<String, String> error = new HashMap<>();
        error.put("log", "hi");
        error.put("log_level", "e");
        DHUnityHelper.log("crash", error);
        HashMap<String, String> debug = new HashMap<>();
        debug.put("log", "hi");
        DHUnityHelper.log("note", debug);
        // log_level e gives an error line and no level gives a debug one; each line carries 401
        // and the data object, whose log text is not passed raw.
        assertEquals(Arrays.asList("E crash 401 {\"data\":{\"log\":\"aGk=\\n\",\"log_level\":\"e\"}}",
                "D note 401 {\"data\":{\"log\":\"aGk=\\n\"}}"), logs("DHLogger"));
    }

    @Test
    public void faqCallsReachTheFaqService() {
        HashMap<String, String> info = new HashMap<>();
        info.put("name", "Ann");
        DHUnityHelper.setUid("u42", info);
        DHUnityHelper.showChat();
        HashMap<String, Object> options = new HashMap<>();
        options.put("showContact", true);
        DHUnityHelper.showFaqs(options);
        // showChat and showFaqs log the uid that setUid stored.
        assertEquals(Arrays.asList("I user u42 {name=Ann}", "I chat for u42", "I faqs for u42 {showContact=true}"),
                logs("FaqStandIn"));
    }

    @Test
    public void pushCallsReachThePushServiceAndSetTagsAnswers() {
        DHUnityHelper.startPush();
        DHUnityHelper.setAlias("u42");
        DHUnityHelper.delAlias("u42");
        DHUnityHelper.setTags("[\"a\",\"b\"]", UNITY);
        // setTags is the only push call here that answers, with code 7 and the tags as given.
        assertEquals(both(7, 0, "[\"a\",\"b\"]"), heard());
        DHUnityHelper.closePush();
        assertEquals(Arrays.asList("I push on", "I alias u42", "I alias removed u42, now \"\"", "I push off"),
                logs("PushStandIn"));
    }

    @Test
    public void toolAnswers104FromTheDeviceTheCacheAndTheConfig() {
        DHUnityHelper.tool("app_verCode", UNITY);
        // Each tool key answers 104 with a one-field object: the version code, the cached
        // dev_uuid, and the plugin versions as JSON text held in a string.
        assertEquals(both(104, 0, "{\"app_verCode\":\"15\"}"), heard());
        DHUnityHelper.tool("device_id", UNITY);
        assertEquals(both(104, 0, "{\"device_id\":\"" + CacheManager.getString("dev_uuid") + "\"}"), heard());
        DHUnityHelper.tool("plugin_version", UNITY);
        assertEquals(both(104, 0, "{\"plugin_version\":\"{\\\"dhunion\\\":\\\"2.8.2.1\\\"}\"}"), heard());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the legacy mode cannot decode the photo
    public void toolExtendCopiesTextAndInsertsThePhoto() throws Exception {
        HashMap<String, String> clip = new HashMap<>();
        clip.put("text", "copy me");
        // toolExtend returns its result and also answers it to Unity under 104.
        assertEquals("success", DHUnityHelper.toolExtend("clip_text", clip, UNITY));
        assertEquals(both(104, 0, "{\"clip_text\":\"success\"}"), heard());
        ClipboardManager board = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("copy me", board.getPrimaryClip().getItemAt(0).getText().toString());
        File png = new File(activity.getFilesDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // A real 4 by 4 PNG file, so the photo insert has an image to decode.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        HashMap<String, String> photo = new HashMap<>();
        photo.put("fileName", "shot");
        photo.put("filePath", png.getPath());
        assertEquals("true", DHUnityHelper.toolExtend("insert_photo", photo, UNITY));
        assertEquals(both(104, 0, "{\"insert_photo\":\"true\"}"), heard());
        // The inserted media row takes its display name from fileName.
        assertEquals("shot", shadowOf(activity.getContentResolver()).getInsertStatements().get(0)
                .getContentValues().getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
    }

    @Test
    public void queriesReadTheCacheAndTheMetaData() {
        assertEquals("renberex", DHUnityHelper.query("dh_channelName"));
        DHUnityHelper.requireChannelId(UNITY);
        assertEquals(Arrays.asList("6 0 1"), heard()); // not remapped, int overload only
        // parseJSONToMap turns each value into a string, so the nested object comes back as its
        // JSON text.
        Map<String, String> map = DHUnityHelper.parseJSONToMap("{\"a\":1,\"b\":{\"c\":2}}");
        assertEquals("1", map.get("a"));
        assertEquals("{\"c\":2}", map.get("b"));
        // Text that is not JSON gives an empty map instead of an exception.
        assertTrue(DHUnityHelper.parseJSONToMap("not json").isEmpty());
    }

    @Test
    public void exitAnswersAndCoolPluginExitEndsTheProcess() {
        DHUnityHelper.exit(UNITY);
        // exit answers code 3 but does not itself end the process, since the test goes on.
        assertEquals(both(3, 0, "exit"), heard());
        final int[] status = {-1};
        // A security manager turns System.exit into an exception that records the status, so the
        // JVM running the tests survives CoolPlugin.Exit.
        System.setSecurityManager(new SecurityManager() {
            // Every other permission check passes, so the test can still remove the manager in
            // finally.
            public void checkPermission(Permission p) { }
            public void checkExit(int s) {
                status[0] = s;
                throw new SecurityException("exit");
            }
        });
        try {
            CoolPlugin.Exit();
            fail("still running");
        } catch (SecurityException e) {
            assertEquals(0, status[0]);
        } finally {
            System.setSecurityManager(null);
        }
    }
}
