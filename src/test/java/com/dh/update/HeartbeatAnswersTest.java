/*
 * Drives the heartbeat answers against a loopback HTTPS server set up with HeartbeatTest's
 * helpers: a login starts the beats, and direct getHTTPServer calls then feed chosen answers.
 * Three kinds of answer are checked. A non-200 one goes to the caller's onFailure and leaves loop
 * set. A logout naming another device and account clears loop without reaching Unity. An answer
 * naming this account is posted to Unity under code 32, even when the call gets the application
 * instead of the activity.
 */
package com.dh.update;

import static com.dh.update.HeartbeatTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import cn.renberex.M3MainActivity;

import com.dh.framework.manager.CacheManager;
import com.selnenex.unity.DHUnityHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import mockwebserver3.MockWebServer;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Its own class: the manager schedules its beats once per process. */
@RunWith(RobolectricTestRunner.class)
public class HeartbeatAnswersTest {

    @Test
    public void loginStartsTheBeatsAndTheAnswersReachUnityOrStopThem() throws Exception {
        Activity activity = Robolectric.buildActivity(M3MainActivity.class).setup().get();
        try (MockWebServer server = httpsServer("")) {
            String device = CacheManager.getString("dev_uuid");
            // Carries this device's dev_uuid, so unlike the x/y answer below it is handed on to
            // Unity.
            server.enqueue(answer(200, "{\"dev_uuid\":\"" + device + "\"}"));
            Unity unity = new Unity();
            DHUnityHelper.login(unity);
            assertNotNull(server.takeRequest(5, TimeUnit.SECONDS));
            assertEquals("{\"dev_uuid\":\"" + device + "\"}", awaitUnity(unity, 32));
            // Cleared so the null check after the logout answer sees only what that answer posts.
            unity.heard.remove(32);

            // The answers of later beats: a non-200 one is not read.
            String account = new JSONObject(unity.heard.get(1)).getString("accountid");
            server.enqueue(answer(500, "{\"action\":\"logout\",\"account_id\":\"" + account + "\"}"));
            final List<String> told = new ArrayList<>();
            DHHeartbeatManager.getHTTPServer(activity, url(server), "p", new AjaxCallBack<Object>() {
                public void onSuccess(Object o) { told.add("success"); }
                public void onFailure(Throwable t, int no, String msg) { told.add(msg); }
            });
            // told is read right after the call, so the test relies on the callback having run
            // before getHTTPServer returned; the message carries the status code.
            assertEquals(Arrays.asList("post json error 500"), told);
            assertTrue(DHHeartbeatManager.loop);
            // logout stops the beats; another device or account does not reach Unity.
            server.enqueue(answer(200, "{\"action\":\"logout\",\"dev_uuid\":\"x\",\"account_id\":\"y\"}"));
            DHHeartbeatManager.getHTTPServer(activity, url(server), "p", null);
            assertFalse(DHHeartbeatManager.loop);
            // Runs anything the logout answer posted to the main thread before checking that code
            // 32 stayed empty.
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(unity.heard.get(32));

            // Any context will do: the answer is posted to the main thread.
            server.enqueue(answer(200, "{\"account_id\":\"" + account + "\"}"));
            DHHeartbeatManager.getHTTPServer(activity.getApplication(), url(server), "p", null);
            assertEquals("{\"account_id\":\"" + account + "\"}", awaitUnity(unity, 32));
        }
    }
}
