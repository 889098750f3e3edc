/*
 * Robolectric tests that creating the game activity runs the SDK's configuration and Unity player
 * set-up. They also check that every lifecycle callback the activity receives is forwarded to
 * listeners registered with DHActivityManager. A Recorder appends one label per callback, so a
 * whole sequence can be compared as a single list. Listeners are registered before the activity is
 * built, because the create callback is seen only by a listener that is already present.
 */
package cn.renberex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import com.dh.framework.DHFramework;
import com.dh.framework.manager.CacheManager;
import com.dh.framework.manager.DHActivityManager;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class M3MainActivityTest {

    /** Records each lifecycle call it hears, in order. */
    static class Recorder implements DHActivityManager.ActivityLifeCycle {
        final List<String> calls = new ArrayList<>();

        public void onCreate(Activity a) { calls.add("create"); }
        public void onStart(Activity a) { calls.add("start"); }
        public void onResume(Activity a) { calls.add("resume"); }
        public void onRestart(Activity a) { calls.add("restart"); }
        public void onPause(Activity a) { calls.add("pause"); }
        public void onStop(Activity a) { calls.add("stop"); }
        public void onDestroy(Activity a) { calls.add("destroy"); }
        public void onConfigurationChanged(Configuration c) { calls.add("configuration"); }
        public void onActivityResult(Activity a, int req, int res, Intent d) { calls.add("result " + req); }
        public void onNewIntent(Activity a, Intent d) { calls.add("intent"); }
        public void onBackPressed(Activity a) { calls.add("back"); }
    }

    @Test
    public void createRunsTheSdkSetUpAndTheUnityPlayer() {
        Recorder recorder = new Recorder();
        DHActivityManager.register(null, recorder);

        M3MainActivity activity = Robolectric.buildActivity(M3MainActivity.class).setup().get();

        // The application loaded dh_config.json, dh_assets_config and its init class.
        assertEquals("renberex", CacheManager.getString("dh_channelName"));
        // Channel ids are read from the framework's configuration bundle, not from the cache.
        assertEquals(101, DHFramework.getInstance().getConf(activity).DATA.getInt("dh_mainchannel"));
        assertEquals(201, DHFramework.getInstance().getConf(activity).DATA.getInt("dh_secochannel"));
        // A device id is expected to be generated and cached during start-up, so it must not be
        // empty.
        assertFalse(CacheManager.getString("dev_uuid").isEmpty());
        // Unity's static currentActivity is expected to point at the activity just created.
        assertSame(activity, UnityPlayer.currentActivity);
        // Only the first entry is checked: create must be the first callback the listener hears.
        assertEquals("create", recorder.calls.get(0));
        boolean channelLogged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CoolPlugin")) {
            // endsWith allows any prefix before the channel text, and |= keeps the flag true once
            // any line has matched.
            channelLogged |= item.msg.endsWith("dh channel name: renberex");
        }
        assertTrue(channelLogged);
    }

    @Test
    public void everyLifecycleCallReachesEachListenerOnceInOrder() {
        Recorder recorder = new Recorder();
        DHActivityManager.register(null, recorder);
        // The same recorder is registered twice, yet the expected list below has no repeats, so
        // each callback must be delivered once.
        DHActivityManager.register(null, recorder);
        ActivityController<M3MainActivity> controller = Robolectric.buildActivity(M3MainActivity.class).setup();
        M3MainActivity activity = controller.get();

        // These callbacks are invoked directly on the activity between resume and pause, which
        // places them at known points in the sequence.
        activity.onActivityResult(7, Activity.RESULT_OK, null);
        activity.onNewIntent(new Intent("next"));
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        activity.onConfigurationChanged(landscape);
        activity.onBackPressed();
        // pause, stop and destroy through the controller add the last three labels; restart never
        // appears because the activity is not restarted.
        controller.pause().stop().destroy();

        assertEquals(Arrays.asList("create", "start", "resume", "result 7", "intent", "configuration", "back",
                "pause", "stop", "destroy"), recorder.calls);
    }
}
