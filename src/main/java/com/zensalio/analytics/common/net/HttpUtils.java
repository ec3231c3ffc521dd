/*
 * Synchronous HTTP transport used by the tracker and the recommendation client. execute opens a
 * connection, writes a UTF-8 POST body when there is one, reads the status, and then reads the
 * full body from the normal stream or the error stream. The connection is always disconnected.
 * Network faults surface as IOException, while error statuses come back as ordinary responses.
 */
package com.zensalio.analytics.common.net;

import com.zensalio.analytics.tools.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Runs an HttpRequest over HttpURLConnection on the calling thread.
 */
public class HttpUtils {

    private static final String TAG = "HttpUtils";
    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 15000;

    /**
     * Sends the request and reads the whole reply, also for error statuses.
     *
     * @throws IOException when the server cannot be reached or the transfer breaks
     */
    public static HttpResponse execute(HttpRequest request) throws IOException {
        // This only prepares the connection; nothing is sent until the output stream or the
        // response code is requested.
        HttpURLConnection conn = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        try {
            // The connect phase may take up to 15 s, and each blocking read up to another 15 s.
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setUseCaches(false);
            conn.setRequestMethod(request.getMethod().name());
            if (request.getMethod() == HttpRequest.Method.POST) {
                // A null body is sent as zero bytes. The byte length, not the character count,
                // sets Content-Length.
                byte[] body = (request.getBody() == null ? "" : request.getBody()).getBytes("UTF-8");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
                // Fixed-length mode streams the body as it is written instead of buffering it
                // first.
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream out = conn.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
            }
            int code = conn.getResponseCode();
            // For statuses of 400 and above the body is on the error stream, which can be null.
            // The normal stream would throw an exception there.
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            // A missing error stream yields an empty body instead of an exception.
            String text = in == null ? "" : readAll(in);
            LogUtils.d(TAG, request.getMethod() + " " + request.getUrl() + " -> " + code);
            return new HttpResponse(code, text);
        } finally {
            // Runs on every path, including exceptions, so no connection is left open.
            conn.disconnect();
        }
    }

    private static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            while ((n = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, n);
            }
            // The reply is always decoded as UTF-8, whatever charset the server declares.
            return buffer.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
