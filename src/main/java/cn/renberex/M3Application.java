/*
 * Application subclass that logs two marker lines, runs the base onCreate, then passes itself to
 * ConfigManager.initApp.
 */
package cn.renberex;

import android.app.Application;
import android.util.Log;

import com.dh.framework.manager.ConfigManager;

public class M3Application extends Application
{
    @Override public void onCreate()
    {
        Log.i("Unity","1111111111 init bugly start");
        Log.i("Unity","1111111111 init bugly end");

        super.onCreate();
        ConfigManager.initApp(this);
    }
}
