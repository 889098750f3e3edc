/*
 * Robolectric tests for configuration loading. They cover which init classes ConfigManager loads
 * from the cached initClass JSON and when, how missing asset files leave cached values alone, and
 * how the cached dh_mode drives the region helpers. The init classes record themselves in the
 * shared loaded list from their static initialisers, so a class appears at most once however often
 * it is named. ApplicationInit also registers observers of each init type, which shows which of
 * them run.
 */
package com.dh.framework.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;

import cn.renberex.M3MainActivity;

import com.dh.framework.DHFramework;
import com.dh.framework.utils.DHAPPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConfigManagerTest {
    /** What the init classes below and their observers did, in order. */
    static final List<String> loaded = new ArrayList<>();

    /**
     * Builds an observer that reports the given init type and records its name when initialised.
     */
    static CacheManager.Observer observer(final String name, final int type) {
        return new CacheManager.Observer() {
            public int initType() { return type; }
            public void init(Context context) { loaded.add(name); }
        };
    }

    public static class ActivityInit {
        static { loaded.add("activity"); }
    }

    public static class LateActivityInit {
        static { loaded.add("late activity"); }
    }

    public static class ApplicationInit {
        static {
            loaded.add("application");
            // This ONCE_INIT observer is registered before start_type becomes restart, and it is
            // expected to run.
            InitManager.registerObserver(observer("once", InitManager.ONCE_INIT));
            CacheManager.put("start_type", "restart");
            // This one is registered after start_type is set to restart, and the final list shows
            // it is expected not to run.
            InitManager.registerObserver(observer("once after a start", InitManager.ONCE_INIT));
            // A NOW_INIT observer, expected to run in this process.
            InitManager.registerObserver(observer("now", InitManager.NOW_INIT));
        }
    }

    @Test
    public void cachedInitClassesRunAndActivityClassesLoadOnce() {
        Application app = RuntimeEnvironment.getApplication();
        // With isLoadLocal set to false, the test expects the cached initClass JSON to be used.
        CacheManager.put("isLoadLocal", "false");
        CacheManager.put("initClass", "{\"activity\":[\"" + ActivityInit.class.getName() + "\"]}");
        // This JSON has only an activity list, so nothing is expected to load at application init.
        ConfigManager.initAppConfig(app);

        // The activity classes load with the game activity, even without an "application" list.
        Robolectric.buildActivity(M3MainActivity.class).setup();
        // The second JSON adds an application list and a different activity class; ApplicationInit
        // loads here, and its static block registers the observers.
        CacheManager.put("initClass", "{\"application\":[\"" + ApplicationInit.class.getName()
                + "\"],\"activity\":[\"" + LateActivityInit.class.getName() + "\"]}");
        ConfigManager.initAppConfig(app);
        // Activity init adds nothing: LateActivityInit is absent from the expected list, and so is
        // a second activity entry.
        ConfigManager.initActivity(Robolectric.buildActivity(M3MainActivity.class).get());

        assertEquals(java.util.Arrays.asList("activity", "application", "once", "now"), loaded);
    }

    @Test
    public void missingAssetFilesChangeNothing() {
        Application app = RuntimeEnvironment.getApplication();
        // Returning the system AssetManager hides the app's own assets, so no configuration file
        // can be found.
        Context noAssets = new ContextWrapper(app) {
            @Override
            public AssetManager getAssets() {
                return Resources.getSystem().getAssets();
            }
        };
        // A value is cached first so the test can show it survives the failed loads.
        CacheManager.put("dh_channelName", "kept");

        ConfigManager.initAppConfig(noAssets);
        ConfigManager.initCpsConfig(noAssets);

        // The cached channel name and the bundle's main channel are both expected unchanged.
        assertEquals("kept", CacheManager.getString("dh_channelName"));
        assertEquals(101, DHFramework.getInstance().getConf(app).DATA.getInt("dh_mainchannel"));
    }

    @Test
    public void regionFollowsDhMode() {
        Application app = RuntimeEnvironment.getApplication();
        // With the dh_mode from dh_config.json ("0"), the app counts as oversea and not as China.
        assertTrue(DHAPPUtils.isOversea(app));
        assertFalse(DHAPPUtils.isChina(app));
        CacheManager.put("dh_mode", "1");
        assertFalse(DHAPPUtils.isOversea(app));
        assertTrue(DHAPPUtils.isChina(app));
        // A null dh_mode also counts as China.
        CacheManager.put("dh_mode", null);
        assertTrue(DHAPPUtils.isChina(app));
        // isGlobal reads the manifest's dh_mode (2), not the cache.
        assertTrue(DHAPPUtils.isGlobal(Robolectric.buildActivity(M3MainActivity.class).get()));
    }
}
