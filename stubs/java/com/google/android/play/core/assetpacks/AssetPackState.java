/* Stand-in for Play Asset Delivery's pack state (see AssetPackManager). */
package com.google.android.play.core.assetpacks;

/**
 * Unlike Play's pack state, this one has no transferProgressPercentage.
 */
public class AssetPackState {
    private final String name;
    private final int status;
    private final long bytesDownloaded;
    private final long totalBytesToDownload;
    private final int errorCode;

    AssetPackState(String name, int status, long bytesDownloaded, long totalBytesToDownload, int errorCode) {
        this.name = name;
        this.status = status;
        this.bytesDownloaded = bytesDownloaded;
        this.totalBytesToDownload = totalBytesToDownload;
        this.errorCode = errorCode;
    }

    public String name() {
        return name;
    }

    public int status() {
        return status;
    }

    public long bytesDownloaded() {
        return bytesDownloaded;
    }

    public long totalBytesToDownload() {
        return totalBytesToDownload;
    }

    public int errorCode() {
        return errorCode;
    }
}
