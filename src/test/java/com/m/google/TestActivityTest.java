/*
 * Runs the asset pack launcher with its default packs and checks where it ends: it starts the game
 * activity and finishes, each pack's assets folder holds google-services.json, and the progress
 * bar shows 100. nextStarted is shared with TestActivityBranchesTest.
 */
package com.m.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.dh.framework.utils.DHResourceUtils;
import com.google.android.play.core.assetpacks.AssetPackManagerFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

    /** Waits, idling the UI thread, until the activity starts another one or the time is up. */
    static Intent nextStarted(android.app.Activity activity) throws InterruptedException {
        Intent next = null;
        // Up to 500 rounds of 10 ms, about 5 seconds, then null.
        for (int i = 0; i < 500 && next == null; i++) {
            // Idles before reading, so starts posted to the main thread have happened;
            // getNextStartedActivity also consumes the intent it returns.
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(activity).getNextStartedActivity();
            Thread.sleep(10);
        }
        return next;
    }

    @Test
    public void fetchesBothPacksThenStartsTheGameActivity() throws Exception {
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();

        Intent next = nextStarted(activity);

        assertNotNull(next);
        assertEquals("cn.renberex.M3MainActivity", next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        for (String pack : activity.assetArr) {
            String assets = AssetPackManagerFactory.getInstance(activity).getPackLocation(pack).assetsPath();
            assertTrue(new File(assets, "google-services.json").isFile());
        }
        DHProgressBar bar = activity.findViewById(DHResourceUtils.getId("dh_flikerbar", activity));
        // Compared with a small tolerance because the progress is a float.
        assertEquals(100f, bar.getProgress(), 0.001f);
    }
}
