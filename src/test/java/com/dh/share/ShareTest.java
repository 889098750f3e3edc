/*
 * Robolectric tests for the share SDK as Unity reaches it through DHUnityHelper. start() builds
 * the game activity, installs the named packages and runs DHUnityHelper.init; answers arrive
 * through the unity callback and are kept in heard. Share tests pass JSON to DHUnityHelper.share,
 * inspect the dialog, tap grid items and answer the started chooser with RESULT_OK to see the
 * result reach the callback. Other tests cover init failures, Facebook like and invite, the rate
 * dialog, and ShareHelper's channel lookups.
 */
package com.dh.share;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.content.pm.*;
import android.net.Uri;
import android.os.*;
import android.view.View;
import android.widget.*;

import cn.renberex.M3MainActivity;
import com.dh.callback.IDHSDKCallback;
import com.dh.framework.DHFramework;
import com.dh.framework.manager.CacheManager;
import com.dh.framework.utils.DHResourceUtils;
import com.dh.share.channel.line.DHShare2line;
import com.dh.share.channel.multiple.DHShare2multiple;
import com.dh.share.helper.ShareHelper;
import com.selnenex.unity.DHUnityHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.io.File;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    /**
     * Package names the tests install so the channels find their apps; MSG is the package invites
     * are sent to.
     */
    static final String LINE = "jp.naver.line.android", FB = "com.facebook.katana", MSG = "com.facebook.orca";
    /**
     * Single-quoted JSON for a link share with platform 0 and type 0; linkUrl is expected to
     * become the shared text.
     */
    static final String LINK = "{'platform':'0','type':'0','linkUrl':'http://127.0.0.1/m3'}";
    final List<String> heard = new ArrayList<>();
    /**
     * Each answer is stored as result,code,json, so assertions compare whole strings such as
     * 5,0,success.
     */
    final IDHSDKCallback sdk = (r, c, j) -> heard.add(r + "," + c + "," + j);
    final DHUnityHelper.IDHUnityCallback unity = new DHUnityHelper.IDHUnityCallback() {
        public void onDHSDKResult(int r, int c, String j) { sdk.onDHSDKResult(r, c, j); }
        // The string-result overload records nothing, so only integer results appear in heard.
        public void onDHSDKResult(String r, int c, String j) { }
    };
    Activity act;
    ActivityController<M3MainActivity> game;

    /** The game activity up, these apps installed, the SDK initialised. */
    void start(String... apps) {
        // setup() creates, starts and resumes the activity; the controller is kept so a test can
        // recreate the activity.
        game = Robolectric.buildActivity(M3MainActivity.class).setup();
        act = game.get();
        for (String app : apps) {
            PackageInfo p = new PackageInfo();
            p.packageName = app;
            shadowOf(act.getPackageManager()).installPackage(p);
        }
        DHUnityHelper.init(unity);
        // Idling runs queued UI work so the init answer is in heard before a test reads it.
        idle();
    }

    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    /**
     * Throws IndexOutOfBoundsException if nothing has been heard yet.
     */
    String last() { return heard.get(heard.size() - 1); }

    <T extends View> T view(Object in, String id) {
        // Ids are looked up by resource name at run time, then searched under either a dialog or a
        // view, whichever is passed.
        int i = DHResourceUtils.getId(id, act);
        return in instanceof Dialog ? ((Dialog) in).findViewById(i) : ((View) in).findViewById(i);
    }

    Dialog share(String json) {
        DHUnityHelper.share(json, unity);
        idle();
        // Returns the latest dialog Robolectric recorded, which may be an older one if this share
        // showed none.
        return ShadowDialog.getLatestDialog();
    }

    Intent pick(Dialog d, int pos) {
        GridView grid = view(d, "dh_share_list");
        // Passing the child at pos, with pos as both position and id, fires the grid's item-click
        // listener as a tap would.
        grid.performItemClick(grid.getChildAt(pos), pos, pos);
        idle();
        // Null when the tap started no activity, as when the app is missing.
        return shadowOf(act).getNextStartedActivity();
    }

    void answer(Intent started) {
        // The started intent selects which pending request receives RESULT_OK; no data intent is
        // passed.
        shadowOf(act).receiveResult(started, Activity.RESULT_OK, null);
        idle();
    }

    AlertDialog clickRate(HashMap<String, String> texts) {
        // The positive button is clicked at once, and the returned dialog still holds its title,
        // message and button texts for checking.
        ShareHelper.rate(act, texts);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        d.getButton(BUTTON_POSITIVE).performClick();
        idle();
        return d;
    }

    @Test
    public void linksAndPhotoGoThroughTheDialogToLineAndTheResultReachesUnity() {
        start(LINE);
        // Init reports each configured channel; both succeed here even though only LINE is
        // installed.
        assertEquals("0,0,init ok: { [line : operation ok] [facebook : operation ok] }", last());
        Dialog d = share(LINK);
        GridView grid = view(d, "dh_share_list");
        String[] channels = {"line", "facebook"};
        // The grid lists channels in configured order, and each item names its channel and shows
        // the dh_share_<name> drawable.
        for (int i = 0; i < 2; i++) {
            TextView name = view(grid.getChildAt(i), "dh_share_item");
            ImageView icon = view(grid.getChildAt(i), "dh_share_img");
            assertEquals(channels[i], name.getText().toString());
            assertEquals(DHResourceUtils.getDrawable("dh_share_" + channels[i], act),
                    shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        // Item 0 is line: its share is wrapped in a chooser whose EXTRA_INTENT targets the LINE
        // package and carries the link as text.
        Intent chooser = pick(d, 0);
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(LINE, sent.getPackage());
        assertEquals("http://127.0.0.1/m3", sent.getStringExtra(Intent.EXTRA_TEXT));
        // Answering the chooser yields 5,0,success and closes the dialog.
        answer(chooser);
        assertEquals("5,0,success", last());
        assertFalse(d.isShowing());

        File photo = new File(act.getFilesDir(), "shot.png");
        // Type 1 shares an image: the file path is expected as a FileProvider content URI under
        // the app's files root, with read permission granted.
        chooser = pick(share("{'platform':'0','type':'1','imageUrl':'" + photo + "'}"), 0);
        sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.parse("content://com.mess.test.fileprovider/files/shot.png"),
                sent.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue((sent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        answer(chooser);
        assertEquals("5,0,success", last());
    }

    @Test
    public void cancelButtonOutsideTapAndBackAnswerUserCancel() {
        start(LINE);
        // The three ways out are the cancel button, a tap on the list container, and cancel() as
        // the back key does; each must answer 5,1,user cancel exactly once.
        for (String way : new String[] {"dh_share_cancel_btn", "dh_share_list_container", null}) {
            // heard is cleared each round, so exactly one answer is asserted for each way out.
            heard.clear();
            Dialog d = share(LINK);
            if (way == null) d.cancel(); else view(d, way).performClick();
            idle();
            assertEquals(List.of("5,1,user cancel"), heard);
            assertFalse(d.isShowing());
        }
    }

    @Test
    public void theDialogOutlivesARecreatedActivityAndStillAnswers() {
        start(LINE);
        share(LINK);
        // recreate() destroys and rebuilds the activity; act is updated so later lookups use the
        // new instance.
        act = game.recreate().get();
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        heard.clear();
        // Cancelling the dialog that survived still reaches the unity callback with user cancel.
        d.cancel();
        idle();
        assertEquals(List.of("5,1,user cancel"), heard);
    }

    @Test
    public void missingLineAnswersNotInstalledAndMissingFacebookOnlyToasts() {
        // No apps are installed for this test.
        start();
        Dialog d = share(LINK);
        // Tapping line with no app installed starts nothing, shows a toast, answers 5,1 with the
        // not-installed text and closes the dialog.
        assertNull(pick(d, 0));
        assertEquals("未安装Line", ShadowToast.getTextOfLatestToast());
        assertEquals("5,1,not intalled", last());
        assertFalse(d.isShowing());

        heard.clear();
        d = share(LINK);
        // Tapping facebook with no app installed only shows a toast: no answer is heard and the
        // dialog stays open.
        assertNull(pick(d, 1));
        assertEquals("facebook no installed", ShadowToast.getTextOfLatestToast());
        assertTrue(heard.isEmpty() && d.isShowing());
    }

    @Test
    public void badShareJsonOrNoTypeAnswersFiveOneWithoutADialog() {
        start(LINE);
        heard.clear();
        // Each input (null, unparsable JSON, no type, no platform) must answer a 5,1 result whose
        // text starts with shareJson:, and no dialog may appear.
        for (String json : new String[] {null, "{oops", "{'platform':'0'}", "{'type':'0'}"}) {
            DHUnityHelper.share(json, unity);
        }
        idle();
        assertEquals(4, heard.size());
        for (String h : heard) assertTrue(h, h.startsWith("5,1,shareJson:"));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void initReportsNoShareTypeAndAFailedChannelInTheMergedResult() {
        start(LINE);
        // The test changes the shared configuration bundle, and the finally block restores
        // dh_share_type to line|facebook for whatever runs next.
        Bundle conf = DHFramework.getInstance().getConf(act).DATA;
        try {
            // With no dh_share_type, init answers 5,1 instead of a merged init result.
            conf.remove("dh_share_type");
            DHUnityHelper.init(unity);
            idle();
            assertEquals("5,1,no share type defined", last());
            // Channel names are separated by |; one failing channel turns the merged answer into
            // 0,1,init fail, which still lists each channel's own outcome.
            conf.putString("dh_share_type", "line|broken");
            DHUnityHelper.init(unity);
            idle();
            assertEquals("0,1,init fail: { [line : operation ok] [broken : no sdk] }", last());
            conf.putString("dh_share_type", "line|twitter");
            DHUnityHelper.init(unity);
            idle();
            assertEquals("0,1,init fail: { [line : operation ok] [twitter : not found] }", last());
        } finally {
            conf.putString("dh_share_type", "line|facebook");
        }
    }

    @Test
    public void likeAndInviteGoThroughFacebookAndBestowalAnswers() {
        // Both the Facebook app and the invite target are installed.
        start(FB, MSG);
        DHShare2multiple multiple = DHShare2multiple.getInstance();
        // like is expected to open the named page under facebook.com in the Facebook app and
        // answer 19,0 with the page name.
        multiple.like(act, "m3game", 0, sdk);
        Intent page = shadowOf(act).getNextStartedActivity();
        assertEquals(FB, page.getPackage());
        assertEquals("https://www.facebook.com/m3game", page.getDataString());
        assertEquals("19,0,m3game", last());

        HashMap<String, String> invite = new HashMap<>(Map.of("contentURL", "http://127.0.0.1/m3"));
        // The invite sends contentURL as text to the MSG package, and after RESULT_OK it answers
        // 21,0,success.
        multiple.gameInvite(act, invite, sdk);
        Intent sent = shadowOf(act).getNextStartedActivity();
        assertEquals(MSG, sent.getPackage());
        assertEquals("http://127.0.0.1/m3", sent.getStringExtra(Intent.EXTRA_TEXT));
        answer(sent);
        assertEquals("21,0,success", last());

        // With the invite target removed, the invite answers 21,1,not installed, and the Unity
        // bestowal call answers 21,1,not supported.
        shadowOf(act.getPackageManager()).deletePackage(MSG);
        multiple.gameInvite(act, invite, sdk);
        assertEquals("21,1,not installed", last());
        DHUnityHelper.gameInviteBestowal(invite, unity);
        assertEquals("21,1,not supported", last());
    }

    @Test
    public void rateShowsGivenOrDefaultTextsAndOpensTheStoreElseFailUriElseToasts() {
        start();
        // The given texts replace the title, message and both button labels; with no failUri the
        // positive button opens the store page for the app's own package.
        AlertDialog d = clickRate(new HashMap<>(Map.of("title", "Rate M3", "positiveTxt", "Yes",
                "negativeTxt", "No", "msg", "Please")));
        assertEquals("Rate M3", shadowOf(d).getTitle());
        assertEquals("Please", shadowOf(d).getMessage());
        assertEquals("Yes", d.getButton(BUTTON_POSITIVE).getText());
        assertEquals("No", d.getButton(BUTTON_NEGATIVE).getText());
        assertEquals("market://details?id=com.mess.test",
                shadowOf(act).getNextStartedActivity().getDataString());

        // checkActivities(true) makes starting an activity that nothing resolves throw, so from
        // here only intents with a resolver can start.
        shadowOf(act.getApplication()).checkActivities(true);
        String fail = "http://127.0.0.1/rate";
        // Only the failUri view intent is registered as resolvable, so the market intent cannot
        // start and the rate falls back to failUri.
        shadowOf(act.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(fail)), new ResolveInfo());
        d = clickRate(new HashMap<>(Map.of("failUri", fail)));
        // Missing texts fall back to a default title and default button text.
        assertEquals("Enjoying M3?", shadowOf(d).getTitle());
        assertEquals("Rate now", d.getButton(BUTTON_POSITIVE).getText());
        assertEquals(fail, shadowOf(act).getNextStartedActivity().getDataString());
        // With no texts and no failUri, neither intent resolves, so nothing starts and a toast
        // reports that no store was found.
        clickRate(null);
        assertNull(shadowOf(act).getNextStartedActivity());
        assertEquals("No app store found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void channelHelpersFindRemoveAndLoadChannels() {
        start(LINE);
        // findChannel returns the channel singleton for a name, and null for a name with no
        // channel.
        assertSame(DHShare2line.getInstance(), ShareHelper.findChannel("line"));
        assertNull(ShareHelper.findChannel("twitter"));
        // findChannelByClass must match both the name and the class name; a wrong class name gives
        // null.
        assertSame(DHShare2line.getInstance(), ShareHelper.findChannelByClass("line", "DHShare2line"));
        assertNull(ShareHelper.findChannelByClass("line", "DHShare2twitter"));
        String[] both = {"line", "facebook"};
        // If the package is not installed, the named channel is dropped into a new array; if it is
        // installed, the very same array comes back.
        assertArrayEquals(new String[] {"line"}, ShareHelper.removeUninstalledChannel(act, both, FB, "facebook"));
        assertSame(both, ShareHelper.removeUninstalledChannel(act, both, LINE, "line"));
        // The shares list in server_app_param becomes the channel array, while an empty, missing,
        // empty-list or unparsable value gives null.
        CacheManager.put("server_app_param", "{'shares':['line','facebook']}");
        assertArrayEquals(both, ShareHelper.loadServerShareChannels(act));
        for (String bad : new String[] {"", "{}", "{'shares':[]}", "{oops"}) {
            CacheManager.put("server_app_param", bad);
            assertNull(bad, ShareHelper.loadServerShareChannels(act));
        }
    }
}
