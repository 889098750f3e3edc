/*
 * Holds the heartbeat helpers that HeartbeatAnswersTest also uses, and one test of beats opened
 * from the Unity side. httpsServer starts a loopback HTTPS server, sets the process-wide
 * HttpsURLConnection defaults to trust it, and caches a heartbeat config naming it. answer wraps a
 * data object into a response body, and awaitUnity polls the recorder while running the main
 * looper. The test shows openHeartBeat sending nothing while the cached heartbeatValue is not 1,
 * then sending one GET whose ttl comes from the login, with the answer relayed to Unity.
 */
package com.dh.update;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import cn.renberex.M3MainActivity;

import com.dh.framework.manager.CacheManager;
import com.dh.framework.utils.DHDeviceUtils;
import com.selnenex.unity.DHUnityHelper;

import java.net.InetAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import mockwebserver3.MockResponse;
import mockwebserver3.MockWebServer;
import mockwebserver3.RecordedRequest;
import okhttp3.Headers;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HeartbeatTest {

    /** What reaches Unity through the int overload, by request code. */
    static class Unity implements DHUnityHelper.IDHUnityCallback {
        /**
         * A concurrent map, so the callback's puts and awaitUnity's reads can come from different
         * threads; a later answer with the same code replaces the earlier one.
         */
        final Map<Integer, String> heard = new ConcurrentHashMap<>();
        public void onDHSDKResult(int code, int result, String json) { heard.put(code, json); }
        public void onDHSDKResult(String code, int result, String json) { }
    }

    /** An HTTPS server on loopback that the app trusts, named by the heartbeat config. */
    static MockWebServer httpsServer(String config) throws Exception {
        HeldCertificate cert = new HeldCertificate.Builder().addSubjectAlternativeName("localhost").build();
        MockWebServer server = new MockWebServer();
        server.useHttps(new HandshakeCertificates.Builder().heldCertificate(cert).build().sslSocketFactory());
        // Port 0 lets the system pick a free port, which url reads back through getPort.
        server.start(InetAddress.getByName("localhost"), 0);
        // Replaces the process-wide default, so every HttpsURLConnection made afterwards trusts
        // only this test certificate.
        HttpsURLConnection.setDefaultSSLSocketFactory(new HandshakeCertificates.Builder()
                .addTrustedCertificate(cert.certificate()).build().sslSocketFactory());
        HttpsURLConnection.setDefaultHostnameVerifier((host, session) -> host.equals("localhost"));
        // config is spliced in before the closing brace: with ",\"autoStart\":false" the cached
        // value ends in "\"gamepart\":\"7\",\"autoStart\":false}".
        CacheManager.put("heartbeat", "{\"acptapi\":\"" + url(server) + "\",\"interval\":60,\"gamepart\":\"7\"" + config + "}");
        return server;
    }

    static String url(MockWebServer server) {
        return "https://localhost:" + server.getPort() + "/beat";
    }

    static MockResponse answer(int code, String data) {
        // For example, answer(200, "{\"account_id\":\"a\"}") serves the body
        // {"data":{"account_id":"a"}} with status 200.
        return new MockResponse(code, Headers.of(), "{\"data\":" + data + "}");
    }

    /** Idles the UI thread until Unity hears the code, for up to 5 s. */
    static String awaitUnity(Unity unity, int code) throws InterruptedException {
        // Runs at most 500 rounds of 10 ms; if the code never arrives the method returns null,
        // which the callers' assertEquals then reports.
        for (int i = 0; i < 500 && !unity.heard.containsKey(code); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return unity.heard.get(code);
    }

    @Test
    public void openHeartBeatBeatsWithTheAccountAndAnswersUnity() throws Exception {
        Activity activity = Robolectric.buildActivity(M3MainActivity.class).setup().get();
        // A start before the config is cached schedules nothing, and does not keep a later one from it.
        CacheManager.put("heartbeat", "");
        DHHeartbeatManager.startHeartbeat(activity, "{\"accountid\":\"a\",\"token\":\"t\"}", null);
        try (MockWebServer server = httpsServer(",\"autoStart\":false")) {
            Unity unity = new Unity();
            DHUnityHelper.login(unity);
            JSONObject login = new JSONObject(unity.heard.get(1));
            String account = login.getString("accountid");
            // No beat from the login (autoStart false), nor while heartbeatValue is not 1.
            String loginResult = CacheManager.getString("loginResult");
            // Only the cached copy changes: the replace turns "heartbeatValue":1 into 0 for the
            // first openHeartBeat.
            CacheManager.put("loginResult", loginResult.replace("\"heartbeatValue\":1", "\"heartbeatValue\":0"));
            DHUnityHelper.openHeartBeat(unity);
            // takeRequest returns null when nothing arrives within the second, and that is how the
            // missing beat is shown.
            assertNull(server.takeRequest(1, TimeUnit.SECONDS));

            CacheManager.put("loginResult", loginResult);
            server.enqueue(answer(200, "{\"account_id\":\"" + account + "\"}"));
            DHUnityHelper.openHeartBeat(unity);
            RecordedRequest beat = server.takeRequest(5, TimeUnit.SECONDS);
            assertEquals("GET", beat.getMethod());
            // ttl joins, by commas, the account id, two fixed fields, the login token, the device
            // MD5, the gamepart 7 from the cached config and a final 1.
            assertEquals(account + ",1015,10," + login.getString("token") + ","
                    + DHDeviceUtils.getDeviceMD5(activity) + ",7,1", beat.getUrl().queryParameter("ttl"));
            assertEquals("{\"account_id\":\"" + account + "\"}", awaitUnity(unity, 32));

            DHUnityHelper.closeHeartBeat();
            // closeHeartBeat clears the shared loop flag that HeartbeatAnswersTest also reads.
            assertFalse(DHHeartbeatManager.loop);
        }
    }
}
