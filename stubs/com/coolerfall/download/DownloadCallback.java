// Stand-in for the DownloadCallback of com.coolerfall android-http-download-manager (not available
// from Maven Central): the callback a DownloadRequest carries; every method does nothing until
// overridden. DownloadManager calls them on the main thread.
package com.coolerfall.download;

public class DownloadCallback {

    /**
     * The download is started.
     *
     * @param downloadId the unique id of the download
     * @param totalBytes the total bytes of the file, -1 when the server doesn't tell
     */
    public void onStart(String downloadId, long totalBytes) {
    }

    /**
     * The download will be retried after a failure.
     *
     * @param downloadId the unique id of the download
     */
    public void onRetry(String downloadId) {
    }

    /**
     * The download is in progress.
     *
     * @param downloadId   the unique id of the download
     * @param bytesWritten the bytes written to storage so far
     * @param totalBytes   the total bytes of the file, -1 when the server doesn't tell
     */
    public void onProgress(String downloadId, long bytesWritten, long totalBytes) {
    }

    /**
     * The download is complete.
     *
     * @param downloadId the unique id of the download
     * @param filePath   the path of the downloaded file
     */
    public void onSuccess(String downloadId, String filePath) {
    }

    /**
     * The download failed after its retries.
     *
     * @param downloadId the unique id of the download
     * @param statusCode the HTTP status code, or -1 when there was no HTTP answer
     * @param errMsg     the error message
     */
    public void onFailure(String downloadId, int statusCode, String errMsg) {
    }
}
