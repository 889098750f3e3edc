package com.galtenor.assetsonly.base;

import java.io.File;

/**
 * One download: the file at url saved to savePath. status: 0 new, 2 downloading, 3 paused,
 * 4 done, 5 error.
 */
public class DownloadTask {
    public final String id;
    public final String url;
    public final String savePath;
    public volatile int status = 0;
    public int retryCount = 0;
    DownloadManager.DownloadCallback callback;

    public DownloadTask(String id, String url, String savePath) {
        this.id = id;
        this.url = url;
        this.savePath = savePath;
    }

    /** The saved file is there and not empty. */
    public boolean isValid() {
        File file = new File(savePath);
        return file.isFile() && file.length() > 0;
    }
}
