/*
 * Combines several share channels behind one singleton. init reads a pipe-separated list of
 * channel ids from the "dh_share_type" config entry, then looks up and initializes each channel.
 * Every channel's init answer is posted to a main-looper Handler, whose PluginCallback counts down
 * pendingInits and calls the stored callback once when all have answered. Share calls open a list
 * dialog of the configured channels, and the chosen id is kept in currentChannel so
 * onActivityResult can be forwarded to that channel. like and gameInvite act only when "facebook"
 * is in the list.
 */
package com.dh.share.channel.multiple;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dh.DHSDKConst;
import com.dh.callback.IDHSDKCallback;
import com.dh.framework.DHFramework;
import com.dh.framework.utils.DHTextUtils;
import com.dh.logsdk.log.Log;
import com.dh.share.ShareChannel;
import com.dh.share.helper.ShareHelper;
import com.dh.share.channel.facebook.DHShare2facebook;

import java.util.HashMap;
import java.util.IdentityHashMap;

public class DHShare2multiple extends ShareChannel implements
		ShareListFragment.ChannelSelectCallback {
	private static DHShare2multiple INSTANCE = new DHShare2multiple();
	private IDHSDKCallback mCallback;
	/**
	 * Channel ids from the last init that had a non-empty share type. It is static and shared with
	 * PluginCallback, which looks up an entry by the message's what value.
	 */
	private static String[] channelList = null;
	/**
	 * Bound to the main looper, so every init answer is handled on the main thread one at a time,
	 * whatever thread a channel answers from.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper(),
			new PluginCallback());
	/**
	 * Number of channel init answers still awaited; init sets it to the list length, and each
	 * answer lowers it by one.
	 */
	private static int pendingInits = 0;
	private static final Object LOCK = new Object();
	/**
	 * Id of the channel that should receive activity results; while it is empty, onActivityResult
	 * drops them.
	 */
	private String currentChannel = "";
	private String messengerPackage = "com.facebook.orca";

	private DHShare2multiple() {
	}

	public static DHShare2multiple getInstance() {
		return INSTANCE;
	}

	@Override
	public String sdkVersion() {
		return "1.0";
	}

	@Override
	public void init(Activity activity, IDHSDKCallback callback) {
		mCallback = callback;
		String type = DHFramework.getInstance().getConf(activity).DATA
				.getString("dh_share_type");
		if (!DHTextUtils.isEmpty(type)) {
			// Example: "facebook|line" splits into two ids and pendingInits becomes 2, while
			// "line" alone gives a one-element array. The pipe is escaped because split takes a
			// regex.
			channelList = type.contains("|") ? type.split("\\|")
					: new String[] { type };
			pendingInits = channelList.length;
			for (int i = 0; i < pendingInits; i++) {
				ShareChannel union = ShareHelper.findChannel(channelList[i]);
				if (union != null) {
					// The loop index is copied into a final so the callback can tag its answer
					// with the position of its id in channelList.
					final int index = i;
					union.init(activity, new IDHSDKCallback() {

						@Override
						public void onDHSDKResult(int requestCode,
								int resultCode, String resultData) {
							dispatchResult(index, requestCode, resultCode,
									resultData);
						}
					});
				} else {
					// A channel that cannot be found answers as a failed init, so the round ends.
					dispatchResult(i, 0, 1, "not found");
				}
			}
			// The combined report is sent later by PluginCallback, not here.
			return;
		} else if (this.mCallback != null) {
			this.mCallback.onDHSDKResult(DHSDKConst.REQ_SHARE, 1, "no share type defined");
		}
	}

	private void dispatchResult(int what, int requestCode, int resultCode,
			String resultData) {
		// Packs the channel index into what, requestCode into arg1, resultCode into arg2 and the
		// text into obj, which is the layout handleMessage unpacks.
		Message msg = this.handler.obtainMessage(what, requestCode, resultCode,
				resultData);
		msg.sendToTarget();
	}

	/**
	 * type tells the dialog what kind of share it is: 0 for links, 1 for photo, 2 for video, 3 for
	 * multimedia, as the share methods below pass it.
	 */
	private void showShareDialog(Activity activity, int type, Bundle data) {
		ShareListFragment f = ShareListFragment.newInstance(channelList, type,
				data);
		f.setCallback(this.mCallback);
		// Registers this singleton so the chosen id reaches onChannelSelected, and later activity
		// results are routed to that channel.
		f.setChannelSelectedCallback(INSTANCE);
		f.showDialog(activity);
	}

	@Override
	public void shareLinks(Activity activity, HashMap<String, String> data,
			IDHSDKCallback callback) {
		mCallback = callback;

		Bundle b = new Bundle();
		// The whole map is stored under "data"; HashMap is Serializable, so it can travel in the
		// Bundle.
		b.putSerializable("data", data);
		showShareDialog(activity, 0, b);
	}

	@Override
	public void sharePhoto(Activity activity, HashMap<String, Object> data,
			IDHSDKCallback callback) {
		mCallback = callback;
		Bundle b = new Bundle();
		b.putSerializable("data", data);
		showShareDialog(activity, 1, b);
	}

	@Override
	public void shareVideo(Activity activity, HashMap<String, String> data,
			IDHSDKCallback callback) {
		mCallback = callback;
		Bundle b = new Bundle();
		b.putSerializable("data", data);
		showShareDialog(activity, 2, b);
	}

	@Override
	public void shareMultiMedia(Activity activity,
			IdentityHashMap<String, String> data, IDHSDKCallback callback) {
		mCallback = callback;
		Bundle b = new Bundle();
		b.putSerializable("data", data);
		showShareDialog(activity, 3, b);
	}

	@Override
	public void like(Object view, String objectId, int objectType,
			IDHSDKCallback callback) {
		mCallback = callback;
		boolean findFacebook = false;
		// Until an init has found a share type there is no list to look in.
		for (String s : channelList == null ? new String[0] : channelList) {
			if (s.equals("facebook")) {
				findFacebook = true;
				break;
			}
		}
		if (findFacebook) {
			// Set before the call so activity results raised during the like flow go to the
			// facebook channel; the wrapper clears it when that channel answers.
			currentChannel = "facebook";

			DHShare2facebook.getInstance().like(view, objectId, objectType,
					new IDHSDKCallback() {

						@Override
						public void onDHSDKResult(int request, int result,
								String data) {
							currentChannel = "";
							if (callback != null)
								callback.onDHSDKResult(request, result, data);
						}
					});
		}
	}

	@Override
	public void gameInvite(Activity activity, HashMap<String, String> data,
			IDHSDKCallback callback) {
		mCallback = callback;
		boolean findFacebook = false;
		// Until an init has found a share type there is no list to look in.
		for (String s : channelList == null ? new String[0] : channelList) {
			if (s.equals("facebook")) {
				findFacebook = true;
				break;
			}
		}
		if (findFacebook) {
			currentChannel = "facebook";
			DHShare2facebook.getInstance().gameInvite(activity, data,
					new IDHSDKCallback() {

						@Override
						public void onDHSDKResult(int request, int result,
								String data) {
							currentChannel = "";
							if (callback != null)
								callback.onDHSDKResult(request, result, data);
						}
					});
		}
	}

	@Override
	public void onActivityResult(Activity activity, int requestCode,
			int resultCode, Intent data) {
		// Forwards only while a channel is selected or a like or gameInvite is running; the
		// channel is looked up again by id each time.
		if (!DHTextUtils.isEmpty(this.currentChannel)) {
			ShareChannel channel = ShareHelper.findChannel(this.currentChannel);
			if (channel != null) {
				channel.onActivityResult(activity, requestCode, resultCode,
						data);
			}
		}
	}

	@Override
	public void onChannelSelected(String channelId) {
		this.currentChannel = channelId;
	}

	@Override
	public void rate(Activity activity, HashMap<String, String> map) {

	}

	private class PluginCallback implements Handler.Callback {
		/**
		 * hasFailed and failLog build up over one round of init answers and are reset when the
		 * round ends, so a later init starts fresh.
		 */
		private boolean hasFailed = false;
		private String failLog = "";

		private PluginCallback() {
		}

		@Override
		public boolean handleMessage(Message msg) {
			synchronized (DHShare2multiple.LOCK) {
				int index = msg.what;
				String moduleName = DHShare2multiple.channelList[index];
				int resultCode = msg.arg2;
				String resultData = (String) msg.obj;

				Log.d("what:" + moduleName + ", requestCode:" + msg.arg1
						+ ", resultCode:" + resultCode + ", resultData:"
						+ resultData);

				if (!this.hasFailed) {
					// Once any channel answers 1, the round stays failed; other nonzero codes are
					// not counted as failure.
					this.hasFailed = (resultCode == 1);
				}
				this.failLog = this.failLog + "[" + moduleName + " : "
						+ resultData + "] ";

				// report once every configured channel has answered its init
				DHShare2multiple.pendingInits -= 1;
				// Example: with two channels, the first answer lowers the count to 1 and is only
				// logged. The second lowers it to 0 and reports "init ok: { [a : ...] [b : ...] }"
				// with code 0, or "init fail: ..." with code 1.
				if (DHShare2multiple.pendingInits <= 0) {
					Log.d("init multiple analysis");
					boolean initOk = !this.hasFailed;
					int initResultCode = initOk ? 0 : 1;
					String initResultData = initOk ? "init ok: { "
							: "init fail: { ";
					initResultData = initResultData + this.failLog + "}";
					if (DHShare2multiple.this.mCallback != null) {
						DHShare2multiple.this.mCallback.onDHSDKResult(0,
								initResultCode, initResultData);
					}

					this.hasFailed = false;
					this.failLog = "";
				}
			}
			// Returning false lets the Handler also run its own handleMessage, which does nothing
			// for a plain Handler.
			return false;
		}
	}
}
