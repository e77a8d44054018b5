package com.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import com.app.server.BackendServer;

import java.util.concurrent.Callable;

/** Starts the backend replacement, points the app at it, and waits for answers on the main looper. */
public final class AppTestSupport {
    private AppTestSupport() {
    }

    public static BackendServer startServer() throws Exception {
        BackendServer server = BackendServer.start();
        PreferenceManager.getDefaultSharedPreferences(YYApplication.getInstance()).edit()
                .putString("server_host", "http://127.0.0.1:" + server.getPort()).commit();
        return server;
    }

    /** Runs the main looper until the condition holds (at most 10 s). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(10);
        }
    }
}
