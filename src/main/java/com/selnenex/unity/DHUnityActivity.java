/*
 * Extends Unity's player activity so that each lifecycle event, activity result, new intent,
 * configuration change and back press also reaches the SDK through DHUnityHelper. Every override
 * runs the superclass method first and forwards afterwards, so the SDK sees each event after Unity
 * has handled it.
 */
package com.selnenex.unity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;

public class DHUnityActivity extends UnityPlayerActivity {
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // The SDK gets this activity only after the superclass onCreate has finished.
        DHUnityHelper.onCreate(this);
    }


    public void onStart() {
        super.onStart();
        DHUnityHelper.onStart(this);
    }


    public void onResume() {
        super.onResume();
        DHUnityHelper.onResume(this);
    }


    public void onPause() {
        super.onPause();
        DHUnityHelper.onPause(this);
    }


    public void onStop() {
        super.onStop();
        DHUnityHelper.onStop(this);
    }


    public void onDestroy() {
        super.onDestroy();
        DHUnityHelper.onDestroy(this);
    }


    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DHUnityHelper.onActivityResult(this, requestCode, resultCode, data);
    }


    public void onNewIntent(Intent data) {
        super.onNewIntent(data);
        DHUnityHelper.onNewIntent(this, data);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Unlike the other forwards, this one passes no activity; only the new configuration goes
        // to the SDK.
        DHUnityHelper.onConfigurationChanged(newConfig);
    }

    public void onBackPressed() {
        // Default back handling runs before the SDK is told about the press.
        super.onBackPressed();
        DHUnityHelper.onBackPressed(this);
    }
}
