/*
 * Robolectric tests of the plugin's permission checks and memory query against a freshly set-up
 * game activity. Each test calls a CoolPlugin check, idles the main looper so any permission
 * request is issued, and reads the last request from the activity's shadow. It then feeds results
 * back through onRequestPermissionsResult and watches the toasts. The basic-permission test
 * switches the cached dh_mode and walks the dialog through its positive button, answering the
 * system's request-permissions activity by hand. A shadow of ActivityManager supplies fixed memory
 * figures for the memory test.
 */
package cn.renberex;

import static android.Manifest.permission.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Debug;
import android.os.Looper;

import cn.renberex.cool.CoolPlugin;

import com.dh.framework.manager.CacheManager;
import com.dh.framework.utils.DHPermissionUtils;
import com.dh.framework.widget.DHPermissionDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CoolPluginTest {
    M3MainActivity activity;
    ShadowApplication app;

    @Before
    public void start() {
        // setup() drives the activity through create, start and resume before each test.
        activity = Robolectric.buildActivity(M3MainActivity.class).setup().get();
        // The application shadow is kept so tests can grant and deny permissions part way through.
        app = shadowOf(activity.getApplication());
    }

    /** The permissions last requested, once the UI thread has run; fails unless with code 111. */
    List<String> requested() {
        shadowOf(Looper.getMainLooper()).idle();
        // Only the most recent request is returned, so each call to requested() must directly
        // follow the check it observes.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(111, request.requestCode);
        return Arrays.asList(request.requestedPermissions);
    }

    @Test
    public void missingAudioIsRequestedAndItsDenialToasted() {
        // With no audio grant the check answers false and also requests RECORD_AUDIO alone.
        assertFalse(CoolPlugin.HasAudioPermission());
        assertEquals(Arrays.asList(RECORD_AUDIO), requested());
        // -1 is PackageManager.PERMISSION_DENIED; a denial under code 111 is what produces the
        // toast checked next.
        activity.onRequestPermissionsResult(111, new String[] {RECORD_AUDIO}, new int[] {-1});
        assertTrue(ShadowToast.getTextOfLatestToast().contains("【麥克風權限】"));

        // Once granted through the shadow, the same check answers true.
        app.grantPermissions(RECORD_AUDIO);
        assertTrue(CoolPlugin.HasAudioPermission());
    }

    @Test
    public void aLaterRequestListsOnlyWhatItAsksAboutAndMisses() {
        assertFalse(CoolPlugin.HasAudioPermission());
        assertEquals(Arrays.asList(RECORD_AUDIO), requested());
        activity.onRequestPermissionsResult(111, new String[] {RECORD_AUDIO}, new int[] {-1});
        // Fine location is held but coarse is missing, so the next request names only
        // ACCESS_COARSE_LOCATION. It lists neither the audio permission denied earlier nor the
        // fine permission already held.
        app.grantPermissions(ACCESS_FINE_LOCATION);
        assertFalse(CoolPlugin.HasLocationPermission());
        assertEquals(Arrays.asList(ACCESS_COARSE_LOCATION), requested());
    }

    @Test
    public void denialToastsOnlyForTheLatestRequestAndDropAudioBesideOthers() {
        // Any permission name takes the same path and is requested under code 111.
        assertFalse(CoolPlugin.HasPermission(READ_PHONE_STATE));
        assertEquals(Arrays.asList(READ_PHONE_STATE), requested());
        // Code 112 is not the code the plugin requested with, so no toast is expected.
        activity.onRequestPermissionsResult(112, new String[] {READ_PHONE_STATE}, new int[] {-1});
        assertEquals(0, ShadowToast.shownToastCount());

        // Under code 111 both entries are denied, yet exactly one toast appears and it names the
        // phone permission; audio is expected to be left out when it is reported beside others.
        activity.onRequestPermissionsResult(111, new String[] {RECORD_AUDIO, READ_PHONE_STATE}, new int[] {-1, -1});
        assertEquals(1, ShadowToast.shownToastCount());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("【電話權限】"));
    }

    @Test
    public void locationNeedsBothPermissions() {
        // Location counts as held only when fine and coarse are both granted; revoking either one
        // turns the check false again.
        app.grantPermissions(ACCESS_FINE_LOCATION);
        assertFalse(CoolPlugin.HasLocationPermission());
        assertTrue(requested().contains(ACCESS_COARSE_LOCATION));
        app.grantPermissions(ACCESS_COARSE_LOCATION);
        assertTrue(CoolPlugin.HasLocationPermission());
        app.denyPermissions(ACCESS_FINE_LOCATION);
        assertFalse(CoolPlugin.HasLocationPermission());
    }

    @Test
    public void missingBasicPermissionsOpenTheDialogOutsideOverseaMode() {
        // Listener calls are recorded in order so the test can check that onShow comes before
        // onGranted and that each fires once.
        final List<String> heard = new ArrayList<>();
        DHPermissionDialog.IPermissionListener listener = new DHPermissionDialog.IPermissionListener() {
            public void onGranted() { heard.add("granted"); }
            public void onShow() { heard.add("show"); }
        };
        // dh_config.json's dh_mode "0" is oversea mode: no check at all.
        assertTrue(DHPermissionUtils.hasBasicPermission(activity, listener));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());

        // Caching dh_mode 2 leaves oversea mode, so the missing phone and storage permissions now
        // fail the check and show the dialog.
        CacheManager.put("dh_mode", "2");
        assertFalse(DHPermissionUtils.hasBasicPermission(activity, listener));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(Arrays.asList("show"), heard);

        // Accepting asks the system for the three basic permissions in this order; once they are
        // granted, onGranted fires, the dialog closes and the check passes.
        String[] asked = accept(dialog);
        assertEquals(Arrays.asList(READ_PHONE_STATE, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE), Arrays.asList(asked));
        assertEquals(Arrays.asList("show", "granted"), heard);
        assertFalse(dialog.isShowing());
        assertTrue(DHPermissionUtils.hasBasicPermission(activity, listener));

        // Without a listener the grant still ends the check.
        app.denyPermissions(asked);
        // Denying them again reopens the dialog; with a null listener it must still show and
        // complete.
        assertFalse(DHPermissionUtils.hasBasicPermission(activity, null));
        shadowOf(Looper.getMainLooper()).idle();
        accept((AlertDialog) ShadowDialog.getLatestDialog());
        assertTrue(DHPermissionUtils.hasBasicPermission(activity, null));
    }

    /** Accepts the dialog, and the system grants what it asks for; answers what was asked. */
    String[] accept(AlertDialog dialog) {
        // The positive button is expected to start the system request-permissions activity for a
        // result, which is picked up next.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        String[] asked = request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        app.grantPermissions(asked);
        // -1 is Activity.RESULT_OK. The new int array is all zeros, which is PERMISSION_GRANTED
        // for each asked permission.
        shadowOf(activity).receiveResult(request.intent, -1, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[asked.length]));
        // Idling runs the activity's result handling so the listener and dialog state are updated
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return asked;
    }

    /** The system's answer: 200 MB (204800 kB) of private dirty memory. */
    @Implements(ActivityManager.class)
    public static class MemoryShadow extends ShadowActivityManager {
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo info = new Debug.MemoryInfo();
            // Both fields are in kilobytes: 102400 + 102400 = 204800 kB, which the test expects
            // back as 200 (204800 / 1024).
            info.dalvikPrivateDirty = 102400;
            info.nativePrivateDirty = 102400;
            return new Debug.MemoryInfo[] {info};
        }
    }

    /**
     * Config installs MemoryShadow for this test only, so the other tests keep the default
     * ActivityManager shadow.
     */
    @Test
    @Config(shadows = MemoryShadow.class)
    public void memoryInMegabytesAndTestLog() {
        assertEquals(200f, CoolPlugin.GetMemory(activity), 0f);
        CoolPlugin.TestLog();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("CoolPlugin");
        // Only the latest CoolPlugin-tagged entry is checked, so earlier lines logged during
        // activity setup do not interfere.
        assertEquals("TestLog", logs.get(logs.size() - 1).msg);
    }
}
