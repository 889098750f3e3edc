/*
 * Builds one SelneNexPlugin on the first getPlugin call from the five service objects imported
 * here, and hands that same instance to every later caller; the class lock keeps two threads from
 * building two.
 */
package com.dh.plugin;

import com.dh.plugin.base.IDHPlugin;
import com.dh.plugin.standin.DHAdStandIn;
import com.dh.plugin.standin.DHAnalysisStandIn;
import com.dh.plugin.standin.DHFaqStandIn;
import com.dh.plugin.standin.DHPlatformStandIn;
import com.dh.plugin.standin.DHPushStandIn;

public class SelneNexFactory {
	private static IDHPlugin plugin;

	/** The SDK, joined to the services behind it (the stand-ins in stubs/). */
	public static synchronized IDHPlugin getPlugin() {
		if (plugin == null) {
			plugin = new SelneNexPlugin(new DHPlatformStandIn(), new DHAdStandIn(),
					new DHAnalysisStandIn(), new DHFaqStandIn(), new DHPushStandIn());
		}
		return plugin;
	}
}
