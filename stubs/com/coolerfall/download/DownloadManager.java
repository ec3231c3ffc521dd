// Stand-in for the DownloadManager of com.coolerfall android-http-download-manager (not available
// from Maven Central): a small working downloader over HttpURLConnection on a pool of three threads.
// It writes <file>.tmp (continuing an existing one with a Range header when the server answers
// 206), reports start, progress (at the request's interval), retry, success and failure to the
// request's callback on the main thread, retries up to the request's retry count, stops on cancel
// (the state goes back to INVALID and no further callback comes, but for success when the file
// was already complete), and renames the .tmp to the file
// when it is complete.
package com.coolerfall.download;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadManager {

    private static final int THREADS = 3;
    private static final int BUFFER_SIZE = 8 * 1024;
    private static final int CONNECT_TIMEOUT = 15 * 1000;
    private static final int READ_TIMEOUT = 20 * 1000;
    private static final long RETRY_DELAY = 1000;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Downloads added and not yet finished, failed or cancelled, by download id. */
    private final Map<String, Task> tasks = new HashMap<String, Task>();

    /** One lock per .tmp path, so a cancelled download stops writing before a new one starts. */
    private final ConcurrentHashMap<String, Object> fileLocks = new ConcurrentHashMap<String, Object>();

    private ExecutorService executor;

    public DownloadManager() {
    }

    /**
     * Queues a download. A request with the id of a download still held is not added again.
     *
     * @return the download id, or null when the request has no URL, id or destination directory
     */
    public synchronized String add(DownloadRequest request) {
        if (request == null || request.getUrl() == null || request.getDownloadId() == null
                || request.getDestFile().getParentFile() == null) {
            return null;
        }
        String id = request.getDownloadId();
        if (tasks.containsKey(id)) {
            return id;
        }
        if (executor == null) {
            executor = Executors.newFixedThreadPool(THREADS, new DownloadThreadFactory());
        }
        Task task = new Task(request);
        tasks.put(id, task);
        executor.execute(task);
        return id;
    }

    /**
     * Stops a download; its .tmp stays so a later request with the same file continues it.
     */
    public synchronized void cancelByDownloadId(String downloadId) {
        Task task = tasks.remove(downloadId);
        if (task != null) {
            task.cancel();
        }
    }

    public synchronized DownloadRequest.DownloadState queryByDownloadId(String downloadId) {
        Task task = tasks.get(downloadId);
        return task != null ? task.state : DownloadRequest.DownloadState.INVALID;
    }

    /**
     * Cancels every download and stops the threads; a later add starts new ones.
     */
    public synchronized void release() {
        List<Task> all = new ArrayList<Task>(tasks.values());
        tasks.clear();
        for (Task task : all) {
            task.cancel();
        }
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    private synchronized void finish(Task task) {
        String id = task.request.getDownloadId();
        if (tasks.get(id) == task) {
            tasks.remove(id);
        }
    }

    private static class DownloadException extends Exception {
        final int statusCode;

        DownloadException(int statusCode, String message) {
            super(message);
            this.statusCode = statusCode;
        }
    }

    private static class DownloadThreadFactory implements ThreadFactory {
        private final AtomicInteger count = new AtomicInteger();

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "download-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }
    }

    private class Task implements Runnable {

        final DownloadRequest request;
        final DownloadCallback callback;
        final String id;

        volatile DownloadRequest.DownloadState state = DownloadRequest.DownloadState.PENDING;
        volatile boolean cancelled;
        private volatile HttpURLConnection connection;
        private boolean started;

        Task(DownloadRequest request) {
            this.request = request;
            this.callback = request.getDownloadCallback();
            this.id = request.getDownloadId();
        }

        void cancel() {
            cancelled = true;
            HttpURLConnection conn = connection;
            if (conn != null) {
                conn.disconnect();
            }
        }

        @Override
        public void run() {
            File temp = request.getTempFile();
            Object lock = fileLocks.putIfAbsent(temp.getAbsolutePath(), new Object());
            if (lock == null) {
                lock = fileLocks.get(temp.getAbsolutePath());
            }
            try {
                synchronized (lock) {
                    if (cancelled) {
                        return;
                    }
                    state = DownloadRequest.DownloadState.RUNNING;
                    int retries = 0;
                    while (!cancelled) {
                        try {
                            download(temp, request.getDestFile());
                            return;
                        } catch (DownloadException e) {
                            if (cancelled) {
                                return;
                            }
                            if (retries < request.getRetryTime()) {
                                retries++;
                                postRetry();
                                try {
                                    Thread.sleep(RETRY_DELAY);
                                } catch (InterruptedException ie) {
                                    return;
                                }
                            } else {
                                finish(this);
                                postFailure(e.statusCode, e.getMessage());
                                return;
                            }
                        }
                    }
                }
            } finally {
                finish(this);
            }
        }

        /**
         * One attempt: fetches the rest of the file into temp, then renames it to dest. Returns
         * quietly when cancelled.
         */
        private void download(File temp, File dest) throws DownloadException {
            File dir = dest.getParentFile();
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new DownloadException(-1, "can't create " + dir);
            }
            long written = temp.isFile() ? temp.length() : 0;
            HttpURLConnection conn = null;
            InputStream in = null;
            FileOutputStream out = null;
            int statusCode = -1;
            try {
                conn = (HttpURLConnection) new URL(request.getUrl()).openConnection();
                connection = conn;
                if (cancelled) {
                    return;
                }
                conn.setConnectTimeout(CONNECT_TIMEOUT);
                conn.setReadTimeout(READ_TIMEOUT);
                if (written > 0) {
                    conn.setRequestProperty("Range", "bytes=" + written + "-");
                }
                statusCode = conn.getResponseCode();
                long total;
                if (statusCode == HttpURLConnection.HTTP_PARTIAL && written > 0) {
                    total = parseTotal(conn.getHeaderField("Content-Range"));
                    if (total < 0 && conn.getContentLengthLong() >= 0) {
                        total = written + conn.getContentLengthLong();
                    }
                } else if (statusCode == HttpURLConnection.HTTP_OK) {
                    written = 0;
                    total = conn.getContentLengthLong();
                } else {
                    if (statusCode == 416) {
                        // The .tmp doesn't fit what the server has: the next attempt starts over.
                        temp.delete();
                    }
                    throw new DownloadException(statusCode, "HTTP " + statusCode + " "
                            + conn.getResponseMessage());
                }
                if (cancelled) {
                    return;
                }
                if (!started) {
                    started = true;
                    postStart(total);
                }
                in = conn.getInputStream();
                out = new FileOutputStream(temp, written > 0);
                byte[] buffer = new byte[BUFFER_SIZE];
                long lastProgress = System.currentTimeMillis();
                int read;
                while (!cancelled && (read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    written += read;
                    long now = System.currentTimeMillis();
                    if (now - lastProgress >= request.getProgressInterval()) {
                        lastProgress = now;
                        postProgress(written, total);
                    }
                }
                out.close();
                out = null;
                if (cancelled) {
                    return;
                }
                if (total >= 0 && written != total) {
                    throw new DownloadException(statusCode, "got " + written + " of " + total + " bytes");
                }
                postProgress(written, total);
                if (dest.exists() && !dest.delete() || !temp.renameTo(dest)) {
                    throw new DownloadException(statusCode, "can't rename " + temp + " to " + dest);
                }
                finish(this);
                postSuccess(dest.getAbsolutePath());
            } catch (IOException e) {
                if (!cancelled) {
                    throw new DownloadException(statusCode, e.toString());
                }
            } finally {
                connection = null;
                closeQuietly(out);
                closeQuietly(in);
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }

        private void postStart(final long total) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (!cancelled) {
                        callback.onStart(id, total);
                    }
                }
            });
        }

        private void postProgress(final long written, final long total) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (!cancelled) {
                        callback.onProgress(id, written, total);
                    }
                }
            });
        }

        private void postRetry() {
            post(new Runnable() {
                @Override
                public void run() {
                    if (!cancelled) {
                        callback.onRetry(id);
                    }
                }
            });
        }

        private void postFailure(final int statusCode, final String errMsg) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (!cancelled) {
                        callback.onFailure(id, statusCode, errMsg);
                    }
                }
            });
        }

        /** Delivered even if a cancel came after the file was complete, since the file is there. */
        private void postSuccess(final String filePath) {
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(id, filePath);
                }
            });
        }

        private void post(Runnable runnable) {
            mainHandler.post(runnable);
        }
    }

    /** The total from a "bytes first-last/total" Content-Range, or -1. */
    private static long parseTotal(String contentRange) {
        if (contentRange == null) {
            return -1;
        }
        int slash = contentRange.lastIndexOf('/');
        if (slash < 0) {
            return -1;
        }
        try {
            return Long.parseLong(contentRange.substring(slash + 1).trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
