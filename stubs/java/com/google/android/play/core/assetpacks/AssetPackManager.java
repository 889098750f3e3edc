/*
 * Stand-in for Play Asset Delivery's AssetPackManager (the Play Store service; Play Core is not
 * served here). A pack is a folder: it is installed when it stands in the app's files under
 * assetpacks/<name>. fetch copies it from the source folder named by the system property
 * "assetpacks.source" (default stubs/assetpacks), reporting PENDING, DOWNLOADING with the bytes
 * copied, TRANSFERRING and COMPLETED to the listeners on the main thread; a pack the source lacks
 * FAILS. On a cellular network a pack larger than "assetpacks.cellularLimit" bytes (default
 * 150 MB) waits for Wi-Fi until the user accepts showCellularDataConfirmation.
 */
package com.google.android.play.core.assetpacks;

import static com.google.android.play.core.assetpacks.model.AssetPackStatus.COMPLETED;
import static com.google.android.play.core.assetpacks.model.AssetPackStatus.DOWNLOADING;
import static com.google.android.play.core.assetpacks.model.AssetPackStatus.FAILED;
import static com.google.android.play.core.assetpacks.model.AssetPackStatus.NOT_INSTALLED;
import static com.google.android.play.core.assetpacks.model.AssetPackStatus.PENDING;
import static com.google.android.play.core.assetpacks.model.AssetPackStatus.TRANSFERRING;
import static com.google.android.play.core.assetpacks.model.AssetPackStatus.WAITING_FOR_WIFI;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.google.android.play.core.tasks.Task;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A concrete class here, whereas Play's AssetPackManager is an interface; this stub also offers
 * none of Play's cancel, removePack, getPackLocations or getAssetLocation.
 */
public class AssetPackManager {
    /** Play's error codes for a pack the store does not have, and for any other failure. */
    static final int PACK_UNAVAILABLE = -2;
    static final int INTERNAL_ERROR = -100;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final List<AssetPackStateUpdateListener> listeners = new CopyOnWriteArrayList<>();
    private final List<String> waitingForWifi = new ArrayList<>();
    private boolean cellularAccepted = false;

    AssetPackManager(Context context) {
        this.context = context;
    }

    public void registerListener(AssetPackStateUpdateListener listener) {
        listeners.add(listener);
    }

    public void unregisterListener(AssetPackStateUpdateListener listener) {
        listeners.remove(listener);
    }

    /** null while the pack is not installed. */
    public AssetPackLocation getPackLocation(String packName) {
        File folder = installedFolder(packName);
        return folder.isDirectory() ? new AssetPackLocation(folder) : null;
    }

    public Task<AssetPackStates> getPackStates(List<String> packNames) {
        Map<String, AssetPackState> states = new HashMap<>();
        for (String name : packNames) {
            boolean installed = installedFolder(name).isDirectory();
            long size = installed ? size(installedFolder(name)) : size(sourceFolder(name));
            states.put(name, new AssetPackState(name, installed ? COMPLETED : NOT_INSTALLED,
                    installed ? size : 0, size, 0));
        }
        Task<AssetPackStates> task = new Task<>();
        task.setResult(new AssetPackStates(states));
        return task;
    }

    /** Starts the downloads; the task holds the packs as PENDING. */
    public Task<AssetPackStates> fetch(List<String> packNames) {
        Map<String, AssetPackState> states = new HashMap<>();
        for (final String name : packNames) {
            AssetPackState pending = new AssetPackState(name, PENDING, 0, size(sourceFolder(name)), 0);
            states.put(name, pending);
            report(pending);
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    download(name);
                }
            });
        }
        Task<AssetPackStates> task = new Task<>();
        task.setResult(new AssetPackStates(states));
        return task;
    }

    /** Asks whether packs may download over mobile data; the task gets RESULT_OK or RESULT_CANCELED. */
    public Task<Integer> showCellularDataConfirmation(Activity activity) {
        final Task<Integer> task = new Task<>();
        new AlertDialog.Builder(activity)
                .setMessage("Download the game's data over mobile data?")
                .setPositiveButton("Download", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        List<String> waiting;
                        synchronized (AssetPackManager.this) {
                            cellularAccepted = true;
                            waiting = new ArrayList<>(waitingForWifi);
                            waitingForWifi.clear();
                        }
                        fetch(waiting);
                        task.setResult(Activity.RESULT_OK);
                    }
                })
                .setNegativeButton("Wait for Wi-Fi", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        task.setResult(Activity.RESULT_CANCELED);
                    }
                })
                .show();
        return task;
    }

    private void download(String name) {
        File source = sourceFolder(name);
        if (!source.isDirectory()) {
            report(new AssetPackState(name, FAILED, 0, 0, PACK_UNAVAILABLE));
            return;
        }
        long total = size(source);
        synchronized (this) {
            if (!cellularAccepted && onCellular() && total > Long.getLong("assetpacks.cellularLimit", 150L << 20)) {
                waitingForWifi.add(name);
                report(new AssetPackState(name, WAITING_FOR_WIFI, 0, total, 0));
                return;
            }
        }
        File download = new File(context.getCacheDir(), "assetpacks/" + name);
        try {
            deleteAll(download);
            copy(name, source, download, new long[] {0, total});
            report(new AssetPackState(name, TRANSFERRING, total, total, 0));
            File installed = installedFolder(name);
            installed.getParentFile().mkdirs();
            if (!download.renameTo(installed)) {
                throw new IOException("cannot install " + installed);
            }
            report(new AssetPackState(name, COMPLETED, total, total, 0));
        } catch (IOException e) {
            report(new AssetPackState(name, FAILED, 0, total, INTERNAL_ERROR));
        }
    }

    /** progress holds the bytes copied so far and the total. */
    private void copy(String name, File from, File to, long[] progress) throws IOException {
        if (from.isDirectory()) {
            to.mkdirs();
            for (File child : from.listFiles()) {
                copy(name, child, new File(to, child.getName()), progress);
            }
            return;
        }
        byte[] buffer = new byte[64 * 1024];
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                progress[0] += read;
                report(new AssetPackState(name, DOWNLOADING, progress[0], progress[1], 0));
            }
        }
    }

    private boolean onCellular() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    private void report(final AssetPackState state) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (AssetPackStateUpdateListener listener : listeners) {
                    listener.onStateUpdate(state);
                }
            }
        });
    }

    private File installedFolder(String name) {
        return new File(context.getFilesDir(), "assetpacks/" + name);
    }

    private static File sourceFolder(String name) {
        return new File(System.getProperty("assetpacks.source", "stubs/assetpacks"), name);
    }

    private static long size(File file) {
        if (!file.isDirectory()) {
            return file.length();
        }
        long total = 0;
        for (File child : file.listFiles()) {
            total += size(child);
        }
        return total;
    }

    private static void deleteAll(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAll(child);
            }
        }
        file.delete();
    }
}
