/*
 * Keeps a login session reporting to a server on a fixed schedule and passes matching responses
 * back to the caller. initConfig reads the endpoint, the interval in minutes, the game part and
 * the autoStart flag once from the cached "heartbeat" JSON. startHeartbeat, called directly or
 * through autoStart, stores the account data from its JSON argument in static fields and schedules
 * the task once. Each run builds a comma-separated string with getHeartbeatParam and sends it as a
 * GET through getHTTPServer, which posts matching responses to the main thread as REQ_ADDICTED
 * results. The volatile loop flag gates every run: stopHeartbeat or a logout action clears it, and
 * startHeartbeat sets it again.
 */
package com.dh.update;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dh.DHSDKConst;
import com.dh.callback.IDHSDKCallback;
import com.dh.framework.manager.CacheManager;
import com.dh.framework.manager.ExecutorManager;
import com.dh.framework.utils.DHDeviceUtils;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.log.DHLogger;
import com.dh.log.base.util.DHLogJson;
import com.dh.logsdk.log.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class DHHeartbeatManager {
	/**
	 * Loaded once by initConfig. It stays null while no usable config is cached, and start then
	 * schedules nothing.
	 */
	static HeartbeatItem mHeartbeat;
	private static IDHSDKCallback mDhsdkCallback;
	/**
	 * Set only by start, and it keeps a second task from being scheduled.
	 */
	private static boolean isStart = false;
	private static String logintype = "";
	/**
	 * The login type code sent to the server. It starts from optInt and is replaced in
	 * getHeartbeatParam when logintype is a known name.
	 */
	private static int type = 0;
	private static String accountid = "";
	private static String dev_uuid = "";
	private static String token = "";
	/**
	 * Read by the scheduled task and written by start, stop and the response handler, hence
	 * volatile.
	 */
	static volatile boolean loop = false;

	public static void startHeartbeat(Context context, String data,
			IDHSDKCallback callback) {
		initConfig(context);

		Log.d("dh heartbeat start");
		try {
			// getString throws when accountid or token is missing. The exception is caught, and
			// any field not yet assigned keeps the value earlier calls left.
			JSONObject jobject = new JSONObject(data);
			accountid = jobject.getString("accountid");
			token = jobject.getString("token");
			logintype = jobject.optString("logintype");
			// optInt reads the same key as a number. For a name such as "LoginType_Kd" it gives 0,
			// which getHeartbeatParam then replaces with 5.
			type = jobject.optInt("logintype");
			dev_uuid = jobject.optString("mobileinfo");
			// Responses are matched against this value. Without mobileinfo it is the device hash,
			// which is also what each request sends.
			if (TextUtils.isEmpty(dev_uuid)) {
				dev_uuid = DHDeviceUtils.getDeviceMD5(context);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (TextUtils.isEmpty(accountid)) {
			Log.d("dh heartbeat accountid isNull");
			return;
		} else {
			mDhsdkCallback = callback;
			// loop is switched back on at every call. A task is scheduled only once, so a restart
			// after stopHeartbeat reuses the existing task and its interval.
			loop = true;
			if (!isStart) {
				Log.d("dh heartbeat begin start");
				// start() sets isStart once it schedules; without a config, a later call tries again.
				start(context);
			}
		}
	}

	/**
	 * Loads only while mHeartbeat is null, so a config cached later is picked up on the next call
	 * and a loaded config is never refreshed.
	 */
	private static void initConfig(Context context) {
		if (mHeartbeat == null) {
			String gameConfig = CacheManager.getString("heartbeat");
			if (TextUtils.isEmpty(gameConfig)) {
				Log.d("dh mHeartbeat gameConfig  is null");
				return;
			}
			Log.d("gameConfig:" + gameConfig);
			
			DHLogger.d("000000::SDK_CLIENT_LOGIN_HEARTBEAT",
					"401", DHLogJson.Json().log(gameConfig).toJson());
			
			HeartbeatItem item = DHJsonUtils.fromJson(gameConfig,
					HeartbeatItem.class);
			if (item != null) {
				try {
					JSONObject jobject = new JSONObject(gameConfig);
					// A config with no autoStart key counts as auto-start enabled.
					if (!jobject.has("autoStart")) {
						item.setAutoStart(true);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				mHeartbeat = item;
			}
			if (item != null) {
				Log.d("auto : " + item.isAutoStart());
			}
			// This check only logs. A config with an empty acptapi is still kept, and start
			// declines to schedule it.
			if (mHeartbeat == null
					|| TextUtils.isEmpty(mHeartbeat.getAcptapi())) {
				Log.d("dh heartbeat  is null");
				return;
			}
		}
		Log.d("dh heartbeat init config ");
	}

	@SuppressLint({ "InlinedApi", "NewApi" })
	private static void start(final Context context) {
		if (mHeartbeat == null) {
			Log.d("dh heartbeat mHeartbeat isNull ");
			return;
		}
		if (TextUtils.isEmpty(mHeartbeat.getAcptapi())) {
			Log.d("dh heartbeat mHeartbeat acptapi isNull ");
			return;
		}
		
		// Set before scheduling so that a repeat call never adds a second task. The interval is
		// read from the config only at this point.
		isStart = true;
		// Asks ExecutorManager for an initial delay of 0 and a delay of getInterval() minutes.
		ExecutorManager.scheduleWithFixedDelay(new Runnable() {

			@Override
			public void run() {
				// While stopped, the task keeps firing but returns without sending a request.
				if (!loop) {
					return;
				}

				String param = getHeartbeatParam(context);
				
				getHTTPServer(context, mHeartbeat.getAcptapi(), param, null);
			}
		}, 0, mHeartbeat.getInterval(), TimeUnit.MINUTES);
	}

	/**
	 * Does not cancel the scheduled task. Each run simply returns until loop is set again.
	 */
	public static void stopHeartbeat() {

		loop = false;
		
	}

	/**
	 * Starts only when a config is cached and its autoStart flag is true. startHeartbeat calls
	 * initConfig again but finds the config already set.
	 */
	public static void autoStart(Context context, String data,
			IDHSDKCallback callback) {
		initConfig(context);
		if (mHeartbeat != null) {
			if (mHeartbeat.isAutoStart()) {
				startHeartbeat(context, data, callback);
			}
		}
	}

	// Comma-separated: account, app id, login type, token, device id, game part, channel
	static String getHeartbeatParam(Context context) {
 
		// A known name overrides the type set in startHeartbeat; for example,
		// "LoginType_Quick_History" gives 11. Any other value keeps the number that optInt read.
		switch (logintype) {
		case "LoginType_Reg":
			type = 9;
			break;
		case "LoginType_Kd":
			type = 5;
			break;
		case "LoginType_Quick_Tjl":
			type = 2;
			break;
		case "LoginType_Quick_History":
			type = 11;
			break;
		case "LoginType_Quick_Visitor":
			type = 10;
			break;	
		case "LoginType_Common":
			type = 1;
			break;

		}

		// The device hash is computed here rather than taken from dev_uuid, so a mobileinfo value
		// is never sent. For example, account a1, app id 7, type 5, token t, hash h, game part g
		// and channel c give "a1,7,5,t,h,g,c".
		String param = accountid + "," + CacheManager.getString("dh_appId")
				+ "," + type + "," + token + ","
				+ DHDeviceUtils.getDeviceMD5(context) + ","
				+ mHeartbeat.getGamepart() + ","
				+ CacheManager.getString("dh_channelId");
		return param;
	}

	@SuppressLint("NewApi")
	static void getHTTPServer(final Context context, String url,
			final String json, AjaxCallBack callBack) {
		HttpsURLConnection conn = null;
		try {
			// The parameter string is the ttl value, URL-encoded.
			String requestUrl = url + "?ttl=" + URLEncoder.encode(json, "UTF-8");
			Log.d(url);
			// The cast needs the URL to open an HTTPS connection.
			conn = (HttpsURLConnection) new URL(requestUrl).openConnection();
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(5000);

			// Reading the status code sends the request, and the connect timeout is 5000 ms.
			int code = conn.getResponseCode();
			if (HttpURLConnection.HTTP_OK == code) {
				// The callback is null when called from the heartbeat task. When present, it is
				// told of success before the body is read.
				if (callBack != null) {
					callBack.onSuccess("post json success");
				}
				InputStream in = conn.getInputStream();
				if (in != null) {
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(in));
					StringBuilder result = new StringBuilder();
					String line = null;
					while ((line = reader.readLine()) != null) {
						result.append(line);
					}
					String data = result.toString();
					if (!TextUtils.isEmpty(data)) {
						Log.d(data);
						try {
							JSONObject jObject = new JSONObject(data);
							// The body must hold a "data" object. Without one, getJSONObject
							// throws and the whole response is ignored.
							final JSONObject dataObject = jObject.getJSONObject("data");
							if (dataObject.has("action")) {
								String action = dataObject.getString("action");
								if ("logout".equals(action)) {
									// Stops later runs, but this response is still checked below,
									// so a logout answer can also reach the callback.
									loop = false;	
									
									DHLogger.d("000000::SDK_CLIENT_LOGIN_HEARTBEAT_LOGOUT",
											"401", DHLogJson.Json().log("user logout").toJson());
									
								}
							}

							boolean answered = false;
							if (dataObject.has("dev_uuid")) {
								String repdev_uuid = dataObject.getString("dev_uuid");
								// The answer is posted to the main thread, whatever the context.
								// When both the device and the account match, it is sent once.
								if (dev_uuid.equals(repdev_uuid)) {
									answered = true;
									new Handler(Looper.getMainLooper()).post(new Runnable() {
										@Override
										public void run() {
											String dhinfo = dataObject.toString();
											// mDhsdkCallback is the one passed to the latest
											// startHeartbeat call that had an account id. Result 0
											// carries the whole data object as a JSON string.
											mDhsdkCallback.onDHSDKResult(
													DHSDKConst.REQ_ADDICTED,
													0, dhinfo);
										}
									});
								}

							}

							if (dataObject.has("account_id")) {
								String account_id = dataObject
										.getString("account_id");
								if (!answered && accountid.equals(account_id)) {
									new Handler(Looper.getMainLooper()).post(new Runnable() {
										@Override
										public void run() {
											String dhinfo = dataObject.toString();
											mDhsdkCallback.onDHSDKResult(
													DHSDKConst.REQ_ADDICTED,
													0, dhinfo);
										}
									});
								}

							}

						} catch (JSONException e) {
							e.printStackTrace();

							
						}
					}

				}

			} else {
				if (callBack != null) {
					callBack.onFailure(null, 0,
							"post json error " + String.valueOf(code));
				}
			}

		} catch (MalformedURLException e) {
			if (callBack != null) {
				callBack.onFailure(e, 0, "post json error " + e.toString());
			}
		} catch (IOException e) {
			e.printStackTrace();
			if (callBack != null) {
				callBack.onFailure(e, 0, "post json error " + e.toString());
			}
		} finally {
			// Disconnecting in finally covers the success path and both exception paths.
			if (conn != null) {
				conn.disconnect();
			}
		}

	}

	/**
	 * The shape DHJsonUtils reads from the cached "heartbeat" JSON: acptapi is the request URL,
	 * interval is in minutes, and gamepart is sent with every request.
	 */
	class HeartbeatItem {
		String acptapi;
		int interval;
		String gamepart;
		/**
		 * Defaults to true, and initConfig also sets it when the JSON lacks the key.
		 */
		boolean autoStart = true;

		public int getInterval() {
			return interval;
		}

		public void setInterval(int interval) {
			this.interval = interval;
		}

		public String getAcptapi() {
			return acptapi;
		}

		public void setAcptapi(String acptapi) {
			this.acptapi = acptapi;
		}

		public String getGamepart() {
			return gamepart;
		}

		public void setGamepart(String gamepart) {
			this.gamepart = gamepart;
		}

		public boolean isAutoStart() {
			return autoStart;
		}

		public void setAutoStart(boolean autoStart) {
			this.autoStart = autoStart;
		}

	}
}
