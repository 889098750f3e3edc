/*
 * Keeps one shared registry of download tasks keyed by task id and starts a background
 * DownloadThread for each task whose id is not yet registered. Status queries read the task held
 * in the map. When a thread ends it calls finishTask, which passes the task to its callback if one
 * is set and otherwise drops it from the map.
 */
package com.galtenor.assetsonly.base;

import android.content.Context;

import java.util.Hashtable;
import java.util.Map;

public class DownloadManager {
    public static final String TAG = "DownloadManager";
    private static DownloadManager instance;
    /**
     * Hashtable locks each single call, since worker threads remove entries while other threads
     * add and query.
     */
    private Map<String, DownloadTask> tasks;

    private DownloadManager() {
        super();
        tasks = new Hashtable<String, DownloadTask>();
    }

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public synchronized static DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    private void startDownload(DownloadTask task, Context context) {
        DownloadThread thread = new DownloadThread(this, task, context);
        thread.start();
    }

    public int getStatus(String taskId) {
        DownloadTask task = tasks.get(taskId);
        return task == null ? 0 : task.status; // 0：没有该任务
    }

    public void finishTask(final DownloadTask task) {
        DownloadCallback callback = task.callback;
        if (callback != null) {
            callback.onTaskFinished(task); // 通知完成状态
        } else {
            tasks.remove(task.id); // 移除任务
        }
    }

    /**
     * An id already in the map is ignored, so one id never gets a second thread; the id stays
     * taken until finishTask or removeTask removes it.
     */
    public void addTask(DownloadTask task, Context context) {
        DownloadTask old = tasks.get(task.id);
        if (old == null) {
            tasks.put(task.id, task);
            startDownload(task, context); // 立即开始下载
        }
    }

    public void removeTask(String taskId) {
        tasks.remove(taskId);
    }

    interface DownloadCallback {
        void onTaskFinished(DownloadTask task);
    }
}
