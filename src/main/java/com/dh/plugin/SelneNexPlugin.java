/*
 * Serves the game by forwarding. Lifecycle calls go to DHActivityManager, init and share calls go
 * to the channel ShareHelper finds under "multiple", and the getters return the constructor's
 * services, with the platform wrapped in Platform. exec reads "unionsdk_type" from a JSON param
 * and hands the whole param to the platform or ad service. Their typed answers are turned into
 * IDHSDKCallback answers under REQ_EXEC.
 */
package com.dh.plugin;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import com.dh.DHSDKConst;
import com.dh.callback.IDHSDKCallback;
import com.dh.callback.IDHUnionSDKCallback;
import com.dh.framework.manager.CacheManager;
import com.dh.framework.manager.DHActivityManager;
import com.dh.logsdk.log.Log;
import com.dh.plugin.base.IDHAd;
import com.dh.plugin.base.IDHAnalysis;
import com.dh.plugin.base.IDHFaq;
import com.dh.plugin.base.IDHPlatform;
import com.dh.plugin.base.IDHPlugin;
import com.dh.plugin.base.IDHPush;
import com.dh.share.ShareChannel;
import com.dh.share.helper.ShareHelper;
import com.dh.update.DHHeartbeatManager;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK: share through the "multiple" channel, the lifecycle to DHActivityManager's listeners,
 * the rest to the services it was given.
 */
class SelneNexPlugin implements IDHPlugin {
	/**
	 * Holds the Platform wrapper, not the service passed in, so every sign-in answer passes
	 * through it.
	 */
	private final IDHPlatform platform;
	private final IDHAd ad;
	private final IDHAnalysis analysis;
	private final IDHFaq faq;
	private final IDHPush push;

	SelneNexPlugin(IDHPlatform platform, IDHAd ad, IDHAnalysis analysis, IDHFaq faq, IDHPush push) {
		this.platform = new Platform(platform);
		this.ad = ad;
		this.analysis = analysis;
		this.faq = faq;
		this.push = push;
	}

	/** The merged init result of the share channels reaches the callback. */
	@Override
	public void init(Activity activity, IDHSDKCallback callback) {
		getShare().init(activity, callback);
	}

	@Override
	public IDHPlatform getPlatform() {
		return platform;
	}

	@Override
	public IDHAd getAd() {
		return ad;
	}

	@Override
	public ShareChannel getShare() {
		// Looked up on every call rather than kept, so init, getShare and onActivityResult each
		// ask ShareHelper afresh.
		return ShareHelper.findChannel("multiple");
	}

	@Override
	public IDHAnalysis getAnalysis() {
		return analysis;
	}

	@Override
	public IDHFaq getFaq() {
		return faq;
	}

	@Override
	public IDHPush getPush() {
		return push;
	}

	@Override
	public void onCreate(Activity activity) {
		Log.d("sdk onCreate " + activity.getLocalClassName());
		DHActivityManager.onCreate(activity);
	}

	@Override
	public void onStart(Activity activity) {
		DHActivityManager.onStart(activity);
	}

	@Override
	public void onResume(Activity activity) {
		DHActivityManager.onResume(activity);
	}

	@Override
	public void onPause(Activity activity) {
		DHActivityManager.onPause(activity);
	}

	@Override
	public void onStop(Activity activity) {
		DHActivityManager.onStop(activity);
	}

	@Override
	public void onDestroy(Activity activity) {
		DHActivityManager.onDestroy(activity);
	}

	@Override
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		// The activity manager's listeners see the result before the share channel, which needs it
		// for the share activities it started.
		DHActivityManager.onActivityResult(activity, requestCode, resultCode, data);
		getShare().onActivityResult(activity, requestCode, resultCode, data);
	}

	@Override
	public void onNewIntent(Activity activity, Intent data) {
		DHActivityManager.onNewIntent(activity, data);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		DHActivityManager.onConfigurationChanged(newConfig);
	}

	@Override
	public void onBackPressed(Activity activity) {
		DHActivityManager.onBackPressed(activity);
	}

	@Override
	public void exit(Activity activity, IDHSDKCallback callback) {
		// Answers at once with success and the text "exit"; no service is told of the exit.
		callback.onDHSDKResult(DHSDKConst.REQ_EXIT, 0, "exit");
	}

	/** "platform" and "ad" calls go to that service; the answer comes back as REQ_EXEC. */
	@Override
	public void exec(Activity activity, String param, final IDHSDKCallback callback) {
		// Adapts the services' typed answer to the game's callback: success gives (REQ_EXEC, 0,
		// result) and failure gives (REQ_EXEC, 1, msg), with the throwable and code dropped.
		IDHUnionSDKCallback<String> answer = new IDHUnionSDKCallback<String>() {
			@Override
			public void onSuccess(String result) {
				callback.onDHSDKResult(DHSDKConst.REQ_EXEC, 0, result);
			}

			@Override
			public void onFailure(Throwable throwable, int code, String msg) {
				callback.onDHSDKResult(DHSDKConst.REQ_EXEC, 1, msg);
			}
		};
		String type;
		try {
			// optString yields "" when the key is absent, so a param without it reaches the
			// default branch rather than a switch on null.
			type = new JSONObject(param).optString("unionsdk_type");
		} catch (JSONException e) {
			// A param that doesn't parse, such as "abc", fails at once with the parser's message,
			// and no service is called.
			answer.onFailure(e, 0, e.toString());
			return;
		}
		// Example: {"unionsdk_type":"ad"} hands the unchanged param string to ad.exec; matching is
		// case-sensitive, so "Ad" falls to the default failure.
		switch (type) {
		case "platform":
			platform.exec(activity, param, answer);
			break;
		case "ad":
			ad.exec(activity, param, answer);
			break;
		default:
			// The adapter ignores the null throwable, and the game hears (REQ_EXEC, 1, "unknown
			// unionsdk_type: " plus the type).
			answer.onFailure(null, 0, "unknown unionsdk_type: " + type);
			break;
		}
	}

	/**
	 * The sign-in service, with its successful login answer cached as "loginResult" and handed to
	 * the heartbeat.
	 */
	private static class Platform implements IDHPlatform {
		/**
		 * The real sign-in service; every call except login is forwarded to it unchanged.
		 */
		private final IDHPlatform service;

		Platform(IDHPlatform service) {
			this.service = service;
		}

		@Override
		public void login(final Activity activity, final IDHSDKCallback callback) {
			// The game's callback is wrapped so that a successful login can be recorded on the way
			// back.
			service.login(activity, new IDHSDKCallback() {
				@Override
				public void onDHSDKResult(int requestCode, int resultCode, String data) {
					// Only a success answered under REQ_LOGIN is recorded; failures and answers
					// under other request codes pass on untouched.
					if (requestCode == DHSDKConst.REQ_LOGIN && resultCode == 0) {
						// Written before the game's callback runs, so code in that callback
						// already reads the new "loginResult".
						CacheManager.put("loginResult", data);
						DHHeartbeatManager.autoStart(activity, data, callback);
					}
					// Every answer reaches the game, success or not, after the cache and heartbeat
					// steps.
					callback.onDHSDKResult(requestCode, resultCode, data);
				}
			});
		}

		@Override
		public void logout(Activity activity, IDHSDKCallback callback) {
			service.logout(activity, callback);
		}

		@Override
		public void pay(Activity activity, String payInfoJson, IDHSDKCallback callback) {
			service.pay(activity, payInfoJson, callback);
		}

		@Override
		public void querySkus(Activity activity, ArrayList<String> skus, IDHSDKCallback callback) {
			service.querySkus(activity, skus, callback);
		}

		@Override
		public void setGameUserInfo(Activity activity, String gameUserType, String gameUserInfo) {
			service.setGameUserInfo(activity, gameUserType, gameUserInfo);
		}

		@Override
		public void showFloat(Activity activity) {
			service.showFloat(activity);
		}

		@Override
		public void hideFloat(Activity activity) {
			service.hideFloat(activity);
		}

		@Override
		public void checkRealName(Activity activity, IDHSDKCallback callback) {
			service.checkRealName(activity, callback);
		}

		@Override
		public void realNameAuth(Activity activity, IDHSDKCallback callback) {
			service.realNameAuth(activity, callback);
		}

		@Override
		public void link(Activity activity, IDHSDKCallback callback) {
			service.link(activity, callback);
		}

		@Override
		public void link(Activity activity, String param, IDHSDKCallback callback) {
			service.link(activity, param, callback);
		}

		@Override
		public void openUserCenter(Activity activity) {
			service.openUserCenter(activity);
		}

		@Override
		public void exec(Activity activity, String param, IDHUnionSDKCallback<String> callback) {
			service.exec(activity, param, callback);
		}
	}
}
