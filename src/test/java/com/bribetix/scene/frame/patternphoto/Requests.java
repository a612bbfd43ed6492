package com.bribetix.scene.frame.patternphoto;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

/** Waits on the app's requests to the stand-in server, running the main looper where Volley delivers. */
public final class Requests {

    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Lets the answers still on their way be delivered: Volley holds a request back while one for
     * the same URL is undelivered, and the next test starts with a new main looper.
     */
    public static void drain() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Sends plain HTTP to a closed loopback port; returns the proxy port it went to, to route it back. */
    public static String refuseConnections() throws IOException {
        String routed = System.getProperty("http.proxyPort");
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        return routed;
    }
}
