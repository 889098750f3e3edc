/*
 * Fans out Activity lifecycle events to a process-wide list of ActivityLifeCycle listeners.
 * Listeners join through register and leave through unRegister; each static dispatch method then
 * calls the matching interface method on every registered listener in registration order, and does
 * nothing when the list is empty. The list is a static, unsynchronized ArrayList shared by all
 * callers.
 */
package com.dh.framework.manager;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import java.util.ArrayList;
import java.util.List;

public class DHActivityManager {

	/**
	 * Registration order is dispatch order, and a listener registered from one activity also
	 * receives events forwarded for any other activity.
	 */
	private static List<ActivityLifeCycle> lifeCycles = new ArrayList<ActivityLifeCycle>();

	public static void register(Activity activity, ActivityLifeCycle lifeCycle) {
		// Duplicates are detected by equals, so a listener added twice is still called once per
		// event.
		if (!lifeCycles.contains(lifeCycle)) {
			lifeCycles.add(lifeCycle);
		}
	}

	public static void unRegister(Activity activity, ActivityLifeCycle lifeCycle) {
		if (lifeCycles.contains(lifeCycle)) {
			lifeCycles.remove(lifeCycle);
		}
	}

	public static void onCreate(Activity activity) {
		if (lifeCycles.size() > 0) {
			// A listener must not register or unregister from inside a callback: changing the
			// ArrayList during this for-each makes its iterator throw
			// ConcurrentModificationException, and the same holds for every dispatch method below.
			for (ActivityLifeCycle life : lifeCycles) {
				life.onCreate(activity);
			}
		} else {
			return;
		}
	}

	public static void onStart(Activity activity) {
		if (lifeCycles.size() > 0) {
			for (ActivityLifeCycle life : lifeCycles) {
				life.onStart(activity);
			}
		} else {
			return;
		}
	}

	public static void onResume(Activity activity) {
		if (lifeCycles.size() > 0) {
			for (ActivityLifeCycle life : lifeCycles) {
				life.onResume(activity);
			}
		} else {
			return;
		}
	}

	public static void onRestart(Activity activity) {
		if (lifeCycles.size() > 0) {
			for (ActivityLifeCycle life : lifeCycles) {
				life.onRestart(activity);
			}
		} else {
			return;
		}
	}

	public static void onPause(Activity activity) {
		if (lifeCycles.size() > 0) {
			for (ActivityLifeCycle life : lifeCycles) {
				life.onPause(activity);
			}
		} else {
			return;
		}
	}

	public static void onStop(Activity activity) {
		if (lifeCycles.size() > 0) {
			for (ActivityLifeCycle life : lifeCycles) {
				life.onStop(activity);
			}
		} else {
			return;
		}
	}

	public static void onDestroy(Activity activity) {
		if (lifeCycles.size() > 0) {
			for (ActivityLifeCycle life : lifeCycles) {
				life.onDestroy(activity);
			}
		} else {
			return;
		}
	}

	/**
	 * Unlike the other events this one carries no Activity, so listeners receive only the new
	 * Configuration.
	 */
	public static void onConfigurationChanged(Configuration newConfig) {
		if (lifeCycles.size() > 0) {
			for (ActivityLifeCycle life : lifeCycles) {
				life.onConfigurationChanged(newConfig);
			}
		} else {
			return;
		}
	}

	public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		if (lifeCycles.size() > 0) {
			for (ActivityLifeCycle life : lifeCycles) {
				life.onActivityResult(activity, requestCode, resultCode, data);
			}
		} else {
			return;
		}
	}

	public static void onNewIntent(Activity activity, Intent data) {
		if (lifeCycles.size() > 0) {
			for (ActivityLifeCycle life : lifeCycles) {
				life.onNewIntent(activity, data);
			}
		} else {
			return;
		}
	}

	public static void onBackPressed(Activity activity) {
		if (lifeCycles.size() > 0) {
			for (ActivityLifeCycle life : lifeCycles) {
				life.onBackPressed(activity);
			}
		} else {
			return;
		}
	}

	/**
	 * Implementers must define all eleven callbacks, since the interface has no default methods.
	 */
	public interface ActivityLifeCycle {

		public void onCreate(Activity activity);

		public void onStart(Activity activity);

		public void onResume(Activity activity);

		public void onRestart(Activity activity);

		public void onPause(Activity activity);

		public void onStop(Activity activity);

		public void onDestroy(Activity activity);

		public void onConfigurationChanged(Configuration newConfig);

		public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

		public void onNewIntent(Activity activity, Intent data);
		
		public void onBackPressed(Activity activity);

	}
}
