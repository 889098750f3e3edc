/*
 * Collects device, app and cached SDK values for request headers and runs a few device actions.
 * tool maps a key name, with several aliases per value, to a string and falls back to the
 * CacheManager entry of the same name. allHeader applies tool to every name in the cached
 * "headers" array and returns a JSON object text, sdkVersion reads SDK_NAME and SDK_VERSION from
 * the classes named in the cached plugin_version array, and toolExtend copies text to the
 * clipboard or adds an image to MediaStore.
 */
package com.dh.framework.utils;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;

import com.dh.framework.manager.CacheManager;
import com.dh.logsdk.log.Log;

import java.lang.reflect.Field;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Android取值
 */
public class DHAndroidUtils {

	public static boolean isPackegeInstalled(Context context, String packageName) {
		return getInstallPackageInfo(context, packageName) != null;
	}

	public static boolean isInstalled(Context context, String packageName) {
		return getInstallPackageInfo(context, packageName) != null;
	}

	/**
	 * Flags 0 request basic package info; an uninstalled package yields null, which both install
	 * checks above test for.
	 */
	public static PackageInfo getInstallPackageInfo(Context context, String packageName) {
		try {
			return context.getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * Any exception, including one from a null action or from a null context in package_name, is
	 * swallowed and the empty string is returned; cases that need a Context also return an empty
	 * string when it is null.
	 */
	@SuppressLint({ "NewApi", "InlinedApi" })
	public static String tool(Context context, String action) {
		String result = "";
		try {
			switch (action) {
			case "app_verCode":
				if (context != null) {
					PackageManager packageManager = context.getPackageManager();
					String version = "";
					PackageInfo packInfo;
					try {
						packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
						// versionCode is the integer build number turned into text; if the lookup
						// fails the result stays empty.
						version = packInfo.versionCode + "";
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
					result = version;
				}

				break;
			case "dev_os":
			case "system_type":
				result = "android";
				break;
			case "device_brand":
			case "dev_brand":
			case "brand":
				result = Build.BRAND;
				break;
			case "device_model":
			case "dev_model":
			case "model":
				result = Build.MODEL;
				break;
			case "imei":
				if (context != null) {
					result = DHDeviceUtils.GetPhoneIEMI(context);
				}
				break;
			case "dev_mac":
				if (context != null) {
					result = DHDeviceUtils.getWifiMac(context, 0);
				}
				break;
			case "android_id":
				if (context != null) {
					result = Settings.Secure.getString(context.getContentResolver(),
							Settings.Secure.ANDROID_ID);
				}
				break;
			case "dev_serial":
				String serial = Build.SERIAL.trim();
				Log.d("serial:"+serial);
				result = serial + "";
				break;
			case "country":
				if (context != null) {
					result = DHDeviceUtils.getCountry(context);
				}
				break;
			case "system_version":
			case "release":
				result = Build.VERSION.RELEASE;
				break;
			case "plugin_version":
				result = sdkVersion();
				break;
			case "device_id":
				result = CacheManager.getString("dev_uuid");
				break;
			case "battery":
				if (context != null) {
					BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
					// BATTERY_PROPERTY_CAPACITY gives the remaining charge as a percentage, so the
					// result looks like "87".
					result = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)+"";
				}
				break;
			case "network_type":
				if (context != null) {
					result = DHDeviceUtils.GetNetTypeName(context);
				}
				break;
			case "session_id":
				result = DHDeviceUtils.getStringRandom(32);
				break;
			case "language":
				if (context != null) {
					result = DHDeviceUtils.getLanguage(context);
				}
				break;
			case "product_id":
				result = CacheManager.getString("dh_appId");
				break;
			case "from_ch":
				result = CacheManager.getString("dh_channelId");
				break;
			case "package_name":
				result = context.getPackageName();
				break;
			// Unknown keys are looked up in CacheManager under the key itself, so a header name
			// such as dh_appId returns its cached value unchanged.
			default:
				result = CacheManager.getString(action);
				break;
			}
		} catch (Exception e) {
		}
		return result;
	}
	
	/**
	 * Returns null when the cached headers value is not a JSON array.
	 */
	public static JSONArray headers(){
		JSONArray list = null;
		String string = CacheManager.getString("headers");
		try {
			list = new JSONArray(string);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Each header name becomes a key holding tool's result: cached headers ["brand","product_id"]
	 * give {"brand":Build.BRAND,"product_id":cached dh_appId}; if the cached value is not an
	 * array, "{}" is returned.
	 */
	public static String allHeader(Context context){
		JSONObject object = new JSONObject();
		String string = CacheManager.getString("headers");
		JSONArray list = null;
		try {
			list = new JSONArray(string);
			if(list != null && list.length() > 0){
				for(int i=0;i<list.length();i++){
					try {
						string = list.getString(i);
						object.put(string, DHAndroidUtils.tool(context, string));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return object.toString();
	}

	/**
	 * Each listed class must declare public static String fields SDK_NAME and SDK_VERSION, because
	 * getField finds only public fields and get(null) reads a static one; missing classes or
	 * fields are skipped. A class with SDK_NAME "pay" and SDK_VERSION "1.2" adds "pay":"1.2", and
	 * a later class with the same name overwrites it. Empty or unparsable input returns "{}".
	 */
	public static String sdkVersion(){
		String plugins = CacheManager.getString("plugin_version");
		JSONArray array = null;
		try {
			array = new JSONArray(plugins);
			if(array.length() > 0){
				Log.d("plugin_version : size "+array.length());
				JSONObject object = new JSONObject();
				Class<?> clazz = null;
				String className = null;
				Field SDK_VERSION = null;
				Field SDK_NAME = null;
				String version = null;
				String name = null;
				for(int i=0;i<array.length();i++){
					className = array.getString(i);
					try {
						clazz = Class.forName(className);
						SDK_VERSION = clazz.getField("SDK_VERSION");
						SDK_NAME = clazz.getField("SDK_NAME");
						version = (String) SDK_VERSION.get(null);
						name = (String) SDK_NAME.get(null);
						object.put(name, version);
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					} catch (NoSuchFieldException e) {
						e.printStackTrace();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					}
				}
				return object.toString();
			}else{
				return "{}";
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "{}";
	}

	/**
	 * Returns "success" after a clipboard copy, "true" or "false" from insert_photo, and "false"
	 * for an unknown action, null params, a blank file name or path, or any exception.
	 */
	public static String toolExtend(Context context, String action, HashMap<String, String> params) {
		String result = "false";
		try {
			switch (action) {
			case "clip_text":
				if(params != null){
					String text = params.get("text");
					String label = params.get("label");
					ClipboardManager cb = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
					ClipData textCd = ClipData.newPlainText(label,text);
					cb.setPrimaryClip(textCd);
					result = "success";
				}
				break;
			case "insert_photo":
				if(params != null){
					String fileName = params.get("fileName");
					String filePath = params.get("filePath");
					if(!TextUtils.isEmpty(fileName) && !TextUtils.isEmpty(filePath)){
						result = String.valueOf(saveSignImage(context, fileName, filePath));
					}
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
		}
		return result;
	}
	/**
	 * Copies the image at filePath into MediaStore with fileName as its title; the result is true
	 * once insertImage returns without throwing.
	 */
	public static boolean saveSignImage(Context context,String fileName,String filePath){
		boolean flag = false;
		try {
		    MediaStore.Images.Media.insertImage(context.getContentResolver(), filePath, fileName, null);
		    flag = true;
		} catch (Exception e) {
		}
		return flag;
	}
}
