package com.dh.framework.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.dh.framework.manager.CacheManager;
import com.dh.logsdk.log.Log;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Locale;
import java.util.UUID;

/**
 * Device values, each read through the Android API that gives it; a refused or missing value is
 * "".
 */
public class DHDeviceUtils {
	private static final String CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
	private static final SecureRandom RANDOM = new SecureRandom();

	/**
	 * Blocks on Google Play services, so it runs off the UI thread. The id is cached as
	 * "google_id"; without Play services the failure is logged.
	 */
	public static void createGoogleId(Context context) {
		try {
			AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
			CacheManager.put("google_id", info.getId());
		} catch (Throwable e) {
			Log.e("google id: " + e);
		}
	}

	/** Caches the device id as "dev_uuid": ANDROID_ID, or a new UUID where the device has none. */
	public static void loadDeviceId(Context context) {
		String id = getDeviceId(context);
		CacheManager.put("dev_uuid", DHTextUtils.isEmpty(id) ? UUID.randomUUID().toString() : id);
	}

	@SuppressLint({ "MissingPermission", "HardwareIds" })
	public static String GetPhoneIEMI(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = tm.getDeviceId();
			return imei == null ? "" : imei;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * @param type kept for the callers' form; the MAC is the same for every type
	 */
	@SuppressLint("HardwareIds")
	public static String getWifiMac(Context context, int type) {
		try {
			WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			String mac = wifi.getConnectionInfo().getMacAddress();
			return mac == null ? "" : mac;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getCountry(Context context) {
		return context.getResources().getConfiguration().getLocales().get(0).getCountry();
	}

	/** "WIFI", "MOBILE", … of the active network, or "" when there is none. */
	@SuppressLint("MissingPermission")
	public static String GetNetTypeName(Context context) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			String name = info == null ? null : info.getTypeName();
			return name == null ? "" : name;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getStringRandom(int length) {
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
		}
		return sb.toString();
	}

	public static String getLanguage(Context context) {
		Locale locale = context.getResources().getConfiguration().getLocales().get(0);
		return locale.getLanguage();
	}

	/** MD5 of the device id, as 32 hex digits. */
	public static String getDeviceMD5(Context context) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(getDeviceId(context).getBytes("UTF-8"));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			return "";
		}
	}

	/** The cached id, else ANDROID_ID. */
	@SuppressLint("HardwareIds")
	private static String getDeviceId(Context context) {
		String id = CacheManager.getString("dev_uuid");
		if (DHTextUtils.isEmpty(id)) {
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return id == null ? "" : id;
	}
}
