/*
 * Loads the SDK's startup configuration from two asset files and passes the class names it lists
 * to InitManager. initApp runs initAppConfig, which either reuses the cached initClass JSON (when
 * the cached isLoadLocal flag is "false") or parses dh_config.json, copies every top-level entry
 * into CacheManager and loads the "application" classes with the given Context. initAppConfig
 * keeps the "activity" array in activityConfigJson, so initActivity must come after initApp; its
 * first call loads those classes with the Activity. initCpsConfig then writes the main and
 * secondary channel IDs into the framework's conf Bundle.
 */
package com.dh.framework.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.dh.framework.DHFramework;
import com.dh.framework.utils.DHDeviceUtils;
import com.dh.logsdk.log.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * - SDK 配置管理器 - 
 * 
 * <br>对应SDK 配置文件读解析<br>
 *
 */
public final class ConfigManager {

    /**SDK 配置文件*/
	public static final String CONFIG_NAME = "dh_config.json";
	
	/**渠道配置文件*/
    public static final String FILENAME = "dh_assets_config";
    
	/** activity 配置*/
	private static String activityConfigJson = "";

	/** 主渠道ID*/
    private static int mainChannel = 0;
    /** 次渠道ID*/ 
    private static int secondaryChannel = 0;
    /**初始化完成标识*/
    private static volatile boolean initDone = false;

    private ConfigManager() {

    }

    /**
     * [初始化application的配置文件]
     * 
     * @param context
     *            已继承Application的类
     */
    public static void initApp(Context context) {
        initAppConfig(context);
        initCpsConfig(context);
    }

    /**
     * Every call starts a background thread for DHDeviceUtils.createGoogleId, even after the
     * first; only the class loading below is guarded by initDone.
     */
    public static void initActivity(final Activity activity) {
        new Thread(new Runnable() {
			@Override
			public void run() {
				DHDeviceUtils.createGoogleId(activity);
			}
		}).start();
        if(initDone){
            return;
        }
        // The flag is set before parsing, so a malformed activity array is not retried on later
        // calls; if initApp has not run yet, activityConfigJson is still empty and the activity
        // classes are never loaded.
        initDone = true;
        if(!TextUtils.isEmpty(activityConfigJson)){
            try {
                JSONArray jsonArray = new JSONArray(activityConfigJson);
                List<String> clss = toStringList(jsonArray);
                InitManager.init(activity, clss);
                activityConfigJson = "";
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public static void initAppConfig(Context context) {
        // With isLoadLocal "false" the asset is skipped and the initClass object saved by an
        // earlier local parse (stored as JSON text by the copy loop below) is reused; any other
        // value falls through to reading dh_config.json.
        String value = CacheManager.getString("isLoadLocal");
        if("false".equals(value)){
            String str = CacheManager.getString("initClass");
            if(!TextUtils.isEmpty(str)){
                try {
                    JSONObject initClass = new JSONObject(str);
                    if(initClass != null){
                        JSONArray  jsonArray = null;
                        try {
                            // A missing or non-array "application" is caught here so the
                            // "activity" array is still read; a missing "activity" reaches the
                            // outer handler and leaves activityConfigJson unchanged.
                            jsonArray = initClass.getJSONArray("application");
                            List<String> clss = toStringList(jsonArray);
                            InitManager.init(context,clss);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        activityConfigJson = initClass.getJSONArray("activity").toString();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return;
        }
        try {
            // 读取assert下的全局配置文件
            String config = readAssetFile(context, CONFIG_NAME);

            //解析json数据
            JSONObject configObject = new JSONObject(config);
            //保存配置信息
            Iterator<String> keys = configObject.keys();
            String key;
            Object obj;
            // Each top-level value is cached as its string form, so
            // {"dh_mode":0,"initClass":{...}} caches "0" under dh_mode and the initClass object's
            // JSON text under initClass.
            while (keys.hasNext()) {
                key = keys.next();
                obj = configObject.get(key);
                CacheManager.put(key, String.valueOf(obj));
            }
            //获取初始类
            JSONObject initClass = configObject.getJSONObject("initClass");
            JSONArray jsonArray;
            if(initClass != null){
                try {
                    jsonArray = initClass.getJSONArray("application");
                    List<String> clss = toStringList(jsonArray);
                    InitManager.init(context, clss);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                //预加载Activity载入初始类
                activityConfigJson = initClass.getJSONArray("activity").toString();
            }
        } catch (JSONException e) {
            Log.e(e.toString());
        }
    }

    /**
     * Turns each element into its String.valueOf text; a null or empty array yields an empty list,
     * and an element that cannot be read is skipped.
     */
    private static List<String> toStringList(JSONArray jsonArray) {
        List<String> list = new ArrayList<String>();
        if(jsonArray == null){
            return list;
        }
        if(jsonArray.length() == 0){
            return list;
        }
        for(int i=0;i<jsonArray.length();i++){
            try {
                list.add(String.valueOf(jsonArray.get(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Channel IDs in dh_assets_config win over the conf Bundle's values, which act as defaults:
     * with the asset {"dh_mainchannel":5} and a Bundle secondary of 3, mainChannel becomes 5 and
     * secondaryChannel 3, and both are written back into the Bundle. Bundle.getInt gives 0 for an
     * absent key. A missing or unreadable asset yields an empty string, which fails to parse and
     * is only logged.
     */
    public static void initCpsConfig(Context context) {
        try {
            // 读取assets下的配置文件
            String assetContent = readAssetFile(context, FILENAME);

            JSONObject resultObject = new JSONObject(assetContent);
            Bundle data = DHFramework.getInstance().getConf(context).DATA;
            Log.d("dh_mainchannel:"+data.getInt("dh_mainchannel"));
            Log.d("dh_secochannel:"+data.getInt("dh_secochannel"));
            mainChannel = resultObject.optInt("dh_mainchannel", data.getInt("dh_mainchannel"));
            secondaryChannel = resultObject.optInt("dh_secochannel", data.getInt("dh_secochannel"));
            Log.d("初始化");
            Log.d("dh_mainchannel:"+mainChannel);
            Log.d("dh_secochannel:"+secondaryChannel);
            DHFramework.getInstance().getConf(context).DATA.putInt("dh_mainchannel", mainChannel);
            DHFramework.getInstance().getConf(context).DATA.putInt("dh_secochannel", secondaryChannel);
            Log.d("更改后");
            data = DHFramework.getInstance().getConf(context).DATA;
            Log.d("dh_mainchannel:"+data.getInt("dh_mainchannel"));
            Log.d("dh_secochannel:"+data.getInt("dh_secochannel"));
        } catch (JSONException e) {
            Log.i("主次渠道配置文件格式错误");
        }
    }

    /**
     * Reads the asset as UTF-8 and joins its lines with the line breaks removed; on an open or
     * read error the error is logged and whatever text was read so far is returned.
     */
    private static String readAssetFile(Context context, String assetFileName) {
        StringBuilder stringBuilder = new StringBuilder();

        InputStreamReader streamReader;
        BufferedReader bufferedReader;

        try {
            streamReader = new InputStreamReader(context.getAssets().open(
                    assetFileName), "UTF-8");

            bufferedReader = new BufferedReader(streamReader);

            String read;
            while ((read = bufferedReader.readLine()) != null) {
                stringBuilder.append(read);
            }

            bufferedReader.close();
            streamReader.close();

        } catch (UnsupportedEncodingException e) {
            Log.e(e.toString());
        } catch (IOException e) {
            Log.e(e.toString());
        }
        String result = stringBuilder.toString();
        Log.d(assetFileName + " " + result);
        return result;
    }
}
