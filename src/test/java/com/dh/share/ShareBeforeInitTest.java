/*
 * Checks that calling the multiple-channel share's like and game invite before any share init
 * starts no activity, even while the game activity is running. Both calls pass null callbacks, so
 * the only thing observed is that no activity was started.
 */
package com.dh.share;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import cn.renberex.M3MainActivity;
import com.dh.share.channel.multiple.DHShare2multiple;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Its own class: the share channels are static, and no init may have run here. */
@RunWith(RobolectricTestRunner.class)
public class ShareBeforeInitTest {

    @Test
    public void likeAndInviteBeforeInitFindNoFacebook() {
        Activity act = Robolectric.buildActivity(M3MainActivity.class).setup().get();
        DHShare2multiple.getInstance().like(act, "m3game", 0, null);
        DHShare2multiple.getInstance().gameInvite(act, new HashMap<>(), null);
        assertNull(shadowOf(act).getNextStartedActivity());
    }
}
