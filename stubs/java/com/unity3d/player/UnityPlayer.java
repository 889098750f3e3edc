/*
 * Stand-in for the Unity engine's player (not served as a package): an empty view where Unity
 * would render, and the activity that Unity scripts reach the Android side through.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    /** The activity running the player; set when it is created. */
    public static Activity currentActivity;

    public UnityPlayer(Context context) {
        super(context);
    }
}
