/*
 * Holds back game start until Play asset packs are on the device. On creation the activity
 * registers for pack state updates and walks the pack names one at a time, asking the asset pack
 * manager whether each is already located, installed or in need of a fetch. Fetch progress arrives
 * in onStateUpdate, which drives the progress bar and moves on to the next pack once one
 * completes, fails or is canceled. After the last pack, checkFinish logs a path inside each pack,
 * and startGame reads an activity class name from the app's manifest meta-data, launches it and
 * closes this screen. The shared index field keeps the walk's place across these callbacks, so
 * each call moves it one step forward.
 */
package com.m.google;

import static com.google.android.play.core.assetpacks.model.AssetPackStatus.CANCELED;
import static com.google.android.play.core.assetpacks.model.AssetPackStatus.COMPLETED;
import static com.google.android.play.core.assetpacks.model.AssetPackStatus.DOWNLOADING;
import static com.google.android.play.core.assetpacks.model.AssetPackStatus.FAILED;
import static com.google.android.play.core.assetpacks.model.AssetPackStatus.NOT_INSTALLED;
import static com.google.android.play.core.assetpacks.model.AssetPackStatus.PENDING;
import static com.google.android.play.core.assetpacks.model.AssetPackStatus.TRANSFERRING;
import static com.google.android.play.core.assetpacks.model.AssetPackStatus.WAITING_FOR_WIFI;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.dh.framework.utils.DHResourceUtils;
import com.google.android.play.core.assetpacks.AssetPackLocation;
import com.google.android.play.core.assetpacks.AssetPackManager;
import com.google.android.play.core.assetpacks.AssetPackManagerFactory;
import com.google.android.play.core.assetpacks.AssetPackState;
import com.google.android.play.core.assetpacks.AssetPackStateUpdateListener;
import com.google.android.play.core.assetpacks.AssetPackStates;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.OnSuccessListener;
import com.google.android.play.core.tasks.RuntimeExecutionException;
import com.google.android.play.core.tasks.Task;

import java.util.Collections;

public class TestActivity extends Activity implements AssetPackStateUpdateListener {

	/**
	 * Holds the pack being checked now; checkNextAsset overwrites it and the fetch callback reads
	 * it back to pick that pack's state out of the result map.
	 */
	String assetPackName = "NewAssets";
	String[] assetArr = new String[]{"NewAssets","NewAssets2"};
	final String TAG = "dh";
	
	/**
	 * Set after the first cellular-data confirmation request, so later WAITING_FOR_WIFI updates
	 * don't show the dialog again.
	 */
	boolean waitForWifiConfirmationShown = false;
	
	Context context = null;
	
	/**
	 * Found in onCreate before the listener is registered, so onStateUpdate can use it.
	 */
	private DHProgressBar bar = null;
	
	/**
	 * Static cache of manifest meta-data shared by every instance; getMetaData fills it, and
	 * startGame assigns the same object back to it.
	 */
	private static Bundle bundle = new Bundle();
	
	/**
	 * Returns the cached bundle, filling it on first use; the loop asks the package manager up to
	 * four times until the bundle holds something, so with no meta-data it makes four lookups,
	 * returns an empty bundle, and tries again on the next call.
	 */
	public static Bundle getMetaData(Context context){
		if (bundle.isEmpty()){
			int index = 0;
			try {
				while (bundle.isEmpty() && index < 4){
					ApplicationInfo appInfo = context.getPackageManager()
					                .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
					if (appInfo.metaData!=null){
						bundle.putAll(appInfo.metaData);
					}
					index++;
				}
			} catch (PackageManager.NameNotFoundException e) {
				// if the package can't be found, the bundle stays empty
				e.printStackTrace();
			}

			Log.d("DHUnion", "initMetaData: " + bundle.toString());
		}
		return bundle;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout and view are resolved from string names through DHResourceUtils.
		this.setContentView(DHResourceUtils.getLayout("activity_dh_download", this));
		bar = this.findViewById(DHResourceUtils.getId("dh_flikerbar", this));
		context = this;
		AssetPackManager assetPackManager = AssetPackManagerFactory.getInstance(this);
		// Registering before checkNextAsset ensures the state updates from the first fetch reach
		// onStateUpdate.
		assetPackManager.registerListener(this);
		checkNextAsset();
	}

	@Override
	protected void onDestroy() {
		// The manager outlives this screen: it must not keep it, nor call into it.
		AssetPackManagerFactory.getInstance(this).unregisterListener(this);
		super.onDestroy();
	}

	/**
	 * Place in assetArr, counted from 1 after each increment; it is never reset, so within one
	 * instance it only moves forward.
	 */
	private int index = 0;
	
	/**
	 * Walks assetArr one pack per call. Index is bumped first, so it is 1-based here: with two
	 * packs, calls 1 and 2 handle packs, and call 3 goes to checkFinish. Later calls come from the
	 * fetch callback or from onStateUpdate on COMPLETED, FAILED or CANCELED.
	 */
	private void checkNextAsset() {
		Log.d(TAG, "checkNextAsset()");
		index++;
		if (index <= assetArr.length) {
			assetPackName = assetArr[index - 1];
			Log.d(TAG, "checkNextAsset:" + assetPackName);
			AssetPackLocation assetPackPath = AssetPackManagerFactory.getInstance(context)
					.getPackLocation(assetPackName);
			// A null location means the pack is not on the device, so its state is queried; a pack
			// that already has a location is skipped by recursing straight to the next one.
			if (assetPackPath == null) {
				// 先判断是否已经下载了
				Task<AssetPackStates> fetchTask = AssetPackManagerFactory
						.getInstance(context).getPackStates(Collections.singletonList(assetPackName));
				fetchTask.addOnCompleteListener(new OnCompleteListener<AssetPackStates>() {
					@Override
					public void onComplete(Task<AssetPackStates> task) {
						try {
							// getResult throws RuntimeExecutionException when the query failed;
							// the catch only logs it, and no next step is taken from here.
							AssetPackStates assetPackStates = task.getResult();
							AssetPackState assetPackState = assetPackStates.packStates().get(assetPackName);
							Log.d(TAG, " status : " + assetPackState.status());
							// Only NOT_INSTALLED and COMPLETED are acted on here; after fetch, and
							// for any other state, the walk goes on only through onStateUpdate.
							if (assetPackState.status() == NOT_INSTALLED) {
								Log.d(TAG, assetPackName + " is not install ");
								AssetPackManagerFactory.getInstance(context)
										.fetch(Collections.singletonList(assetPackName));
								Log.d(TAG, " fetch ");
							} else if (assetPackState.status() == COMPLETED) {
								Log.d(TAG, assetPackName + " completed ");
								checkNextAsset();
							}
						} catch (RuntimeExecutionException e) {
							Log.d(TAG, e.getMessage());
						}

					}
				});
			}else{
				checkNextAsset();
			}
		} else {
			checkFinish();
		}
	}

	/**
	 * Runs once index passes the end of the array; for each pack it builds the path of
	 * google-services.json only to log it (null for a pack with no location), then starts the
	 * game.
	 */
	private void checkFinish() {
		for (String assetsName :assetArr){
			String path = getAbsoluteAssetPath(assetsName, "google-services.json");
			Log.d(TAG, "path:" + path);
		}
		startGame();

	}
	
	private void startGame(){
		bundle = getMetaData(context);
		// The key is read exactly as spelled; with no such entry getString gives null,
		// Class.forName then throws, and c stays null.
		String gameActivity = bundle.getString("gameAcitivityName");
		Log.d(TAG, "gameActivity:" + gameActivity);
		Class<?> c = null;
		try {
			c = Class.forName(gameActivity);
		} catch (Exception e) {
		    // Class not found!
			e.printStackTrace();
		}
		if (c!=null){
			Intent intent = new Intent(this, c);
			startActivity(intent);
			// Zero animation ids turn off the transition, and finish removes this screen so back
			// does not return to it.
			overridePendingTransition(0, 0);
			this.finish();
		}else{
			Log.d(TAG, "gameActivity读取失败");
		}
	}

	/**
	 * Joins the pack's assets folder and the relative path with a slash: an assetsPath of "A" and
	 * "google-services.json" give "A/google-services.json".
	 */
	private String getAbsoluteAssetPath(String assetPackName,
                                        String relativeAssetPath) {
		AssetPackLocation assetPackPath =
				AssetPackManagerFactory.getInstance(this).getPackLocation(assetPackName);
		if (assetPackPath == null) {
			// asset pack is not downloaded yet
			return null;
		}
		String assetsFolderPath = assetPackPath.assetsPath();
		String assetPath = assetsFolderPath + "/" + relativeAssetPath;
		return assetPath;
	}


	@Override
	public void onStateUpdate(AssetPackState assetPackState) {
		// Updates arrive for whichever pack changes; nothing here compares them with
		// assetPackName.
		switch (assetPackState.status()) {
		case PENDING:
			logAndDisplay("Pending");
			bar.reset();
			break;

		case DOWNLOADING:

			long downloadProgress = assetPackState.bytesDownloaded();
			long totalSize = assetPackState.totalBytesToDownload();
			// The 100.0 factor forces double division: 2500000 of 10000000 bytes gives 25.0,
			// logged as "25.00".
			double percent = 100.0 * downloadProgress / totalSize;
			Log.d(TAG, downloadProgress + "/" + totalSize);
			bar.setProgress((float) percent);
			logAndDisplay("PercentDone=" + String.format("%.2f", percent));

			break;

		case TRANSFERRING:
			// 100% downloaded and assets are being transferred.
			bar.setProgress(100);
			logAndDisplay(" 100% downloaded and assets are being transferred.");

			break;

		case COMPLETED:
			// Asset pack is ready to use. Start the game.
			logAndDisplay(" Asset pack is ready to use. Start the game.");
			// COMPLETED, FAILED and CANCELED each advance the walk by one pack.
			checkNextAsset();
			break;

		case FAILED:
			int errorCode = assetPackState.errorCode();
			Log.e(TAG, errorCode+"");
			// The launcher goes on without the pack rather than stay on this screen.
			checkNextAsset();
			break;

		case CANCELED:
			checkNextAsset();
			break;

		case WAITING_FOR_WIFI:
			if (!waitForWifiConfirmationShown) {
				AssetPackManager assetPackManager = AssetPackManagerFactory.getInstance(this);
				assetPackManager.showCellularDataConfirmation(this).addOnSuccessListener(
						new OnSuccessListener<Integer>() {
							@Override
							public void onSuccess(Integer resultCode) {
								// The dialog's outcome is only logged; nothing here advances the
								// walk.
								if (resultCode == RESULT_OK) {
									Log.d(TAG, "Confirmation dialog has been accepted.");
								} else if (resultCode == RESULT_CANCELED) {
									Log.d(TAG, "Confirmation dialog has been denied by the user.");
								}
							}
						});
				waitForWifiConfirmationShown = true;
			}
			break;

		case NOT_INSTALLED:

			break;

		default:
			break;
		}
	}

	/**
	 * Writes the message to the info log under TAG; nothing is shown on screen.
	 */
	private void logAndDisplay(String message) {
		Log.i(TAG, message);
	}
}
