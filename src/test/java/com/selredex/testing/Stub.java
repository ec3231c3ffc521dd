/*
 * Helpers shared by the tests: making sure a stub HTTP server answers on port 80, reading response
 * bodies from it, and polling a condition while the Robolectric main looper runs. up() is called
 * first in every test that tracks or downloads, and until() is how the tests wait for background
 * threads.
 */
package com.selredex.testing;

import android.os.Looper;

import com.selredex.stubserver.StubServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Test support: the stub server on port 80 (the code's URLs carry no port) and waiting on the main looper. */
public final class Stub {
    private Stub() {
    }

    /** Starts the stub server on port 80 unless one (this run's or another test JVM's) already answers there. */
    public static synchronized void up() {
        // Any listener that accepts the connection counts as the server, and nothing checks what
        // it is.
        try (Socket probe = new Socket("127.0.0.1", 80)) {
            return;
        } catch (IOException notServing) {
            // nothing on port 80 yet
        }
        try {
            // A failed start is swallowed. Because a race for the port is assumed to have been
            // lost, a later get fails if nothing answers at all.
            StubServer.start(80);
        } catch (IOException startedMeanwhile) {
            // another test JVM took the port first
        }
    }

    /** The body of a GET to the stub server, e.g. the recorded hits at http://track.example/hits. */
    public static String get(String url) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] b = new byte[8192];
            // Reading stops when read returns -1. Bytes are collected first and decoded only at
            // the end, so a multi-byte character split across two reads still decodes correctly.
            for (int n; (n = in.read(b)) > 0; ) {
                out.write(b, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            c.disconnect();
        }
    }

    /** Runs the main looper until the condition holds; fails after timeoutMs. */
    public static void until(BooleanSupplier condition, long timeoutMs) {
        // The looper is idled before each check, so work posted by other threads runs first. The
        // deadline is checked only after the condition, so a timeout of 0 still gives one idle and
        // one check. The 20 ms sleep gives background threads time between checks.
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within " + timeoutMs + " ms");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
