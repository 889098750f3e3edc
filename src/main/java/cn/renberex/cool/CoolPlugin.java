/*
 * Static entry points for memory stats, permission checks, exit and debug crash tests. The
 * permission methods go through MainActivity, which M3MainActivity.onCreate sets; called earlier,
 * they would dereference null. Each permission check returns the current state at once and, when
 * it is missing, starts an asynchronous request, so a grant the user makes later only shows up on
 * a later call.
 */
package cn.renberex.cool;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;
import android.util.Log;

import cn.renberex.M3MainActivity;

import com.tencent.bugly.crashreport.CrashReport;

public class CoolPlugin
{
    // 主界面入口
    public static M3MainActivity MainActivity;

    public static float GetMemory(Activity currentActivity){
        float totalPrivateDirty = 0;
        try {
            int pid = Process.myPid();
            ActivityManager mActivityManager = (ActivityManager) currentActivity.getSystemService(Context.ACTIVITY_SERVICE);
            // Queries only this process's pid, so element 0 is its entry.
            android.os.Debug.MemoryInfo memoryInfo = mActivityManager.getProcessMemoryInfo(new int[]{pid})[0];
            totalPrivateDirty = memoryInfo.getTotalPrivateDirty();
            // The private dirty total is reported in kilobytes; dividing by 1024 gives megabytes,
            // for example 204800 becomes 200.0. On any exception the result stays 0.
            totalPrivateDirty = totalPrivateDirty / 1024;
        } catch (Exception e) {
            Log.e("CoolPlugin", e.toString());
        }
        return totalPrivateDirty;
    }

    /**
     * 权限管理，检测麦克风权限
     * @return
     */
    public static boolean HasAudioPermission()
    {
        boolean hasPermission = MainActivity.permissionsUtil.hasPermission(Manifest.permission.RECORD_AUDIO);
        // Returns false right away even though a request has just started; the caller must check
        // again later.
        if( hasPermission == false )
            MainActivity.CheckPermisstion(Manifest.permission.RECORD_AUDIO);

        return hasPermission;
    }

    /**
     * 权限管理，检测地点权限
     * @return
     */
    public static boolean HasLocationPermission()
    {
        boolean hasPermission = MainActivity.permissionsUtil.hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
        // Fine location is checked only when coarse is granted. If either is missing, both are
        // requested together.
        if( hasPermission )
            hasPermission = MainActivity.permissionsUtil.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION);

        if( hasPermission == false )
            MainActivity.CheckPermisstion(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);

        return hasPermission;
    }

    /**
     * 权限管理：检测相应权限授予情况
     * @param permission
     * @return
     */
    public static boolean HasPermission(String permission)
    {
        boolean hasPermission = MainActivity.permissionsUtil.hasPermission(permission);
        if( hasPermission == false )
            MainActivity.CheckPermisstion(permission);

        return hasPermission;
    }

    public static void Exit()
    {
        // Ends the process immediately with status 0, skipping normal activity teardown.
        System.exit(0); //正常退出
    }

    /**
     * 测试接口，用于调试
     */
    public static void TestLog()
    {
        Log.d("CoolPlugin", "TestLog");
    }

    /**
     * Bugly测试接口，用于调试
     */
    public static void TestNativeCrash() {
        // Deliberately crashes native code through the crash reporter, to check that reporting
        // works.
        CrashReport.testNativeCrash();
    }
}
