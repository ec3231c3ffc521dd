// Stand-in for the DownloadRequest of com.coolerfall android-http-download-manager (not available
// from Maven Central): one download (URL, destination directory and file name, id, progress
// interval, retry count, callback) with chained setters, and its DownloadState.
package com.coolerfall.download;

import java.io.File;

public class DownloadRequest {

    /**
     * State of a download as DownloadManager reports it; INVALID for one it doesn't hold (never
     * added, cancelled, finished or failed).
     */
    public enum DownloadState {
        INVALID,
        PENDING,
        RUNNING
    }

    private String url;
    private String destDirectory;
    private String filename;
    private String downloadId;
    private int progressInterval = 1000;
    private int retryTime = 1;
    private DownloadCallback downloadCallback = new DownloadCallback();

    public DownloadRequest setUrl(String url) {
        this.url = url;
        return this;
    }

    public DownloadRequest setDestDirectory(String destDirectory) {
        this.destDirectory = destDirectory;
        return this;
    }

    public DownloadRequest setFilename(String filename) {
        this.filename = filename;
        return this;
    }

    public DownloadRequest setDownloadId(String downloadId) {
        this.downloadId = downloadId;
        return this;
    }

    /**
     * @param progressInterval least time between two onProgress calls, in milliseconds
     */
    public DownloadRequest setProgressInterval(int progressInterval) {
        this.progressInterval = Math.max(0, progressInterval);
        return this;
    }

    /**
     * @param retryTime how many times a failed download is retried
     */
    public DownloadRequest setRetryTime(int retryTime) {
        this.retryTime = Math.max(0, retryTime);
        return this;
    }

    public DownloadRequest setDownloadCallback(DownloadCallback downloadCallback) {
        this.downloadCallback = downloadCallback != null ? downloadCallback : new DownloadCallback();
        return this;
    }

    String getUrl() {
        return url;
    }

    String getDownloadId() {
        return downloadId;
    }

    int getProgressInterval() {
        return progressInterval;
    }

    int getRetryTime() {
        return retryTime;
    }

    DownloadCallback getDownloadCallback() {
        return downloadCallback;
    }

    /**
     * The finished file: the destination directory plus the file name, or the URL's last path
     * segment when no file name was given.
     */
    File getDestFile() {
        String name = filename;
        if (name == null || name.length() == 0) {
            String path = url;
            int query = path.indexOf('?');
            if (query >= 0) {
                path = path.substring(0, query);
            }
            name = path.substring(path.lastIndexOf('/') + 1);
        }
        return new File(destDirectory, name);
    }

    /** The file being written while the download runs: the finished file's name plus ".tmp". */
    File getTempFile() {
        File dest = getDestFile();
        return new File(dest.getParentFile(), dest.getName() + ".tmp");
    }
}
