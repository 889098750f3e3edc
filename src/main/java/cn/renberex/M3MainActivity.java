/*
 * Main activity that, before the base onCreate runs, calls the helper's pre-create hook, publishes
 * itself to CoolPlugin, builds the PermissionsUtil that CoolPlugin's static checks use, and starts
 * the crash reporter. Afterwards it only reads and logs the cached channel name. System permission
 * results go to the PermissionsUtil, which acts only on the request code it stored last.
 */
package cn.renberex;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import cn.renberex.cool.CoolPlugin;

import com.dh.DHSDKHelper;
import com.selnenex.unity.DHUnityActivity;
import com.selnenex.unity.DHUnityHelper;
import com.tencent.bugly.crashreport.CrashReport;

public class M3MainActivity extends DHUnityActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
    public PermissionsUtil permissionsUtil;
    private boolean m_bIsOpenTouTiao = false;

    @Override public void onCreate(Bundle savedInstanceState) {
        // Runs first, ahead of super.onCreate, so the helper's activity setup happens before any
        // base initialization.
        DHSDKHelper.doOnCreate(this);

        // 权限管理初始化
        CoolPlugin.MainActivity = this;
        // Must exist before any CoolPlugin permission method is called, because those dereference
        // MainActivity.permissionsUtil without a null check.
        permissionsUtil = new PermissionsUtil(this);

        // 初始化Bugly SDK
        Log.i("Unity","1111111111 init bugly start");
        // The strategy carries only the package name, and the reporter is started before
        // super.onCreate, so it is already active while the base activity initializes.
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(this);
        strategy.setAppPackageName(getPackageName());
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false, strategy);

        Log.i("Unity","1111111111 init bugly end");

        // 正在调用 super.onCreate()
        super.onCreate(savedInstanceState);

        try {
            // Any exception from the lookup or the comparisons below is caught and logged, so
            // onCreate still finishes; this includes a null channel name.
            String channelName = DHUnityHelper.query("dh_channelName");
            Log.i( "CoolPlugin", "11111111111111111111111111111111111111111111 start, dh channel name: " + channelName);
            if (channelName.equals("renberex") || channelName.equals("dhunion")) {
                Log.i("CoolPlugin", "dian hun offical channel");
            }

        } catch (Throwable e) {
            Log.e("CoolPlugin", e.toString());
        }

        Log.i( "Unity", "11111111111111111111111111111111111111111111 oncreate finished");
    }

    @Override public void onResume() {
        super.onResume();
    }

    @Override public void onPause() {
        super.onPause();
    }

    @Override public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forwarded unchanged; results whose code differs from the last stored request id are
        // ignored there.
        permissionsUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void CheckPermisstion(String... permission)
    {
        // Hops to the UI thread so callers on other threads can start the request; the permissions
        // are checked and only the missing ones are requested under code 111.
        runOnUiThread(new Runnable() {
            @Override public void run() {
                Log.i("Unity", "11111111111111111111111111111111111111111111 CheckPermisstion.runOnUIThread, perm request: " + permission);
                permissionsUtil.shouldShowPermissionRationale(111,permission);
            }
        });
    }

    /**
     * 功  能 : 请求存储和电话权限
     */
    private void ProcessPermissions()
    {
        try {
            String[] MyPermissions = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE"};
            // Code 112 is stored in permissionsUtil here, so the matching result is processed when
            // it returns.
            permissionsUtil.requestPermissions(this, MyPermissions, 112);

        } catch (Throwable e) {
            Log.e("Unity", e.toString());
        }
    }
}
