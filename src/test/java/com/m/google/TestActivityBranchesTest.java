/*
 * Runs the asset pack launcher twice over a pack source kept in a temporary folder. At first only
 * NewAssets is offered, so the other pack fails and is logged, and the launcher still starts the
 * next activity and finishes. Then both packs are offered on a mobile connection with a zero
 * cellular limit, and the launcher starts nothing until the positive button of the consent dialog
 * is pressed.
 */
package com.m.google;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.util.Log;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

@RunWith(RobolectricTestRunner.class)
public class TestActivityBranchesTest {
    @Rule
    public TemporaryFolder source = new TemporaryFolder();

    private void offer(String pack) throws Exception {
        Path from = new File("stubs/assetpacks", pack).toPath();
        Path to = new File(source.getRoot(), pack).toPath();
        // Files.walk lists each directory before its contents, so target directories exist before
        // files are copied into them; the first path is the pack folder itself.
        for (Path p : (Iterable<Path>) Files.walk(from)::iterator) {
            Files.copy(p, to.resolve(from.relativize(p).toString()), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    private static boolean failureLogged() {
        // Matches only error-level lines under tag dh whose whole message is "-2".
        return ShadowLog.getLogsForTag("dh").stream().anyMatch(l -> l.type == Log.ERROR && l.msg.equals("-2"));
    }

    @Test
    public void failedPackIsLoggedAndPassedAndAWifiWaitAsksFirst() throws Exception {
        // Points the pack source property at the temporary folder that offer fills.
        System.setProperty("assetpacks.source", source.getRoot().getPath());
        offer("NewAssets");

        // NewAssets2 is unknown to the store: its failure is logged and the launcher goes on.
        ActivityController<TestActivity> firstRun = Robolectric.buildActivity(TestActivity.class).setup();
        TestActivity first = firstRun.get();
        assertNotNull(TestActivityTest.nextStarted(first));
        assertTrue(failureLogged());
        assertTrue(first.isFinishing());
        // The first launcher is destroyed here, so the final check can show it got no start from
        // the second run.
        firstRun.pause().stop().destroy();

        // Now offered but larger than mobile data may fetch: NewAssets, in place, is skipped,
        // and NewAssets2 waits for the user's consent.
        offer("NewAssets2");
        System.setProperty("assetpacks.cellularLimit", "0");
        Context app = first.getApplicationContext();
        // Makes the active network a connected mobile one, so the cellular limit comes into play.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE,
                        0, true, NetworkInfo.State.CONNECTED));
        TestActivity second = Robolectric.buildActivity(TestActivity.class).setup().get();
        // Polls up to 500 rounds of 10 ms for the consent dialog, running the main looper each
        // round.
        for (int i = 0; i < 500 && ShadowDialog.getLatestDialog() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNull(shadowOf(second).getNextStartedActivity());

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button gives consent, after which the launcher goes on and starts the next
        // activity.
        Intent next = TestActivityTest.nextStarted(second);

        assertNotNull(next);
        assertTrue(second.isFinishing());
        // The destroyed launcher heard none of it.
        assertNull(shadowOf(first).getNextStartedActivity());
    }
}
