/*
 * Static helpers for the share channels. They resolve a channel id to its singleton class by a
 * naming rule, filter and load lists of channel ids, and show a rate-this-app dialog. findChannel
 * and findChannelByClass build a fully qualified class name from the id and ask DHHookUtils for
 * that class's singleton. Both return null when the result is not a ShareChannel. rate fills any
 * missing dialog texts from string resources before showRateDialog builds and shows the dialog.
 */
package com.dh.share.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Window;

import com.dh.framework.exception.DHException;
import com.dh.framework.utils.DHAndroidUtils;
import com.dh.framework.utils.DHHookUtils;
import com.dh.framework.utils.DHResourceUtils;
import com.dh.framework.utils.DHTextUtils;
import com.dh.framework.utils.DHUIHelper;
import com.dh.logsdk.log.Log;
import com.dh.server.entities.DHAppCfg;
import com.dh.share.ShareChannel;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareHelper {
	public static ShareChannel findChannel(String channelId) {
		// Example: id "line" resolves to com.dh.share.channel.line.DHShare2line, so every channel
		// class must follow this package and name pattern.
		String className = "DHShare2" + channelId;
		Object obj = DHHookUtils.getClassSingleton("com.dh.share.channel."
				+ channelId + "." + className);
		return obj instanceof ShareChannel ? (ShareChannel) obj : null;
	}
	
	public static ShareChannel findChannelByClass(String channelId, String className) {
		String classPath = "com.dh.share.channel." + channelId + "." + className;
		Log.d(classPath);
		Object obj = DHHookUtils.getClassSingleton(classPath);
		// Falls back to the same id and class name under com.dh.platform.channel when the share
		// package has no matching singleton.
		if (!(obj instanceof ShareChannel)) {
			obj = DHHookUtils.getClassSingleton("com.dh.platform.channel."
					+ channelId + "." + className);
		}
		return obj instanceof ShareChannel ? (ShareChannel) obj : null;
	}
	
	/**
	 * Returns oldList unchanged unless channelId is in it and packageName is not installed. In
	 * that case it returns a new array one entry shorter, with channelId left out. Null or empty
	 * input comes back as it is.
	 */
	public static String[] removeUninstalledChannel(Activity activity, String[] oldList, String packageName, String channelId) {
        String[] result = oldList;
        if ((oldList != null) && (oldList.length > 0)) {
        	boolean needReturn = false;
        	for (String s : oldList) {
        		// The install check runs only for entries equal to channelId, so the package is
        		// looked up only when that channel is listed.
        		if (s.equals(channelId) && !DHAndroidUtils.isInstalled(activity, packageName)) {
        			needReturn = true;
        			break;
        		}
        	}
            if (needReturn) {
            	// The new length assumes channelId appears exactly once in the list.
            	result = new String[oldList.length - 1];
            	int index = 0;
            	for (String s : oldList) {
            		if (!s.equals(channelId)) {
            			result[index] = s;
            			index++;
            		}
            	}
            	oldList = result;
            }

            result = oldList;
        }
        return result;
	}
	
	public static String[] loadServerShareChannels(Activity context) {
		// Reads the current server app parameter string, which is expected to be a JSON object
		// with a "shares" array of channel ids.
		String result = DHAppCfg.getCurrentServerAppParam(context);

		String[] chs = null;
		if (!TextUtils.isEmpty(result)) {
			try {
				JSONObject jo = new JSONObject(result);
				if (jo != null) {
					// getJSONArray throws when "shares" is missing or is not an array; the
					// exception is caught below, and null is returned.
					JSONArray ja = jo.getJSONArray("shares");
					// An empty array also yields null, so callers get null whenever there are no
					// channels, whether from an empty parameter, a parse error or an empty list.
					if (ja.length() != 0) {
						String[] values = new String[ja.length()];

						for (int i = 0; i < ja.length(); i++)
							values[i] = ja.getString(i);
						chs = values;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Log.e("load server_app_param  shares " + e.getMessage() + " "
						+ e.getStackTrace());
			}

		}

		return chs;
	}
	
	public static void rate(final Activity activity, HashMap<String, String> data){
		String title = "";
		String positiveTxt = "";
		String negativeTxt = "";
		String msg = "";
		String failUri = "";
		
		if (data != null) {
			title = data.get("title");
			positiveTxt = data.get("positiveTxt");
			negativeTxt = data.get("negativeTxt");
			msg = data.get("msg");
			failUri = data.get("failUri");
		}
		
		// A missing title becomes the dh_rate_title resource formatted with the app's label; if
		// the label lookup fails, the empty string is used as the name.
		if (DHTextUtils.isEmpty(title)) {
            String appname = "";
            try {
                PackageManager packMgr = activity.getPackageManager();
                PackageInfo packageinfo = packMgr.getPackageInfo(activity.getPackageName(), 0);
                appname = packageinfo.applicationInfo.loadLabel(packMgr).toString().trim();
            } catch (PackageManager.NameNotFoundException e) {
                new DHException(e).log();
            }
			title = String.format(DHResourceUtils.getString("dh_rate_title", activity), appname);
		}
		
		if (DHTextUtils.isEmpty(positiveTxt)) {
			positiveTxt = DHResourceUtils.getString("dh_rate_positive", activity);
		}
		
		if (DHTextUtils.isEmpty(negativeTxt)) {
			negativeTxt = DHResourceUtils.getString("dh_rate_negative", activity);
		}
		
		// msg and failUri are normalized to the empty string, which showRateDialog reads as no
		// message and no fallback link.
		if (DHTextUtils.isEmpty(msg)) {
			msg = "";
		}
		
		if (DHTextUtils.isEmpty(failUri)) {
			failUri = "";
		}
		
		showRateDialog(activity, title, positiveTxt, negativeTxt, msg, failUri);
		
	}
	
	private static void showRateDialog(final Activity activity, final String title, final String positive, final String negative, final String msg, final String failUri) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		builder.setTitle(title);
		if (!DHTextUtils.isEmpty(msg)) {
			builder.setMessage(msg);
		}
		builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				final Intent intent = new Intent(Intent.ACTION_VIEW);
				try {
					Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
					intent.setData(uri);
					activity.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					if (!DHTextUtils.isEmpty(failUri)) {
						intent.setData(Uri.parse(failUri));
						activity.startActivity(intent);
					} else {
						DHUIHelper.ShowToast(activity, DHResourceUtils.getString("dh_rate_not_found", activity));
					}
				}
			}
		});
		builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});

		AlertDialog alertDialog = builder.create();
		Window window = alertDialog.getWindow();
		if (null != window) {
			// A transparent window background leaves only the themed dialog content visible.
			window.setBackgroundDrawableResource(android.R.color.transparent);
		}

		alertDialog.show();
	}
}
