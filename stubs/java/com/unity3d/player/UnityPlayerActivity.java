/*
 * Stand-in for the Unity engine's player activity (not served as a package): it shows the empty
 * player view and sets UnityPlayer.currentActivity; the game itself does not run.
 */
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class UnityPlayerActivity extends Activity {
    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
        UnityPlayer.currentActivity = this;
        Log.i("UnityPlayer", "player up in " + getLocalClassName());
    }
}
