package com.tencent.tinker.loader.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alretec.reader.stub.StubApp;
import com.alretec.reader.stub.StubServer;

import java.io.IOException;
import java.util.function.BooleanSupplier;

/**
 * The test host's part of the start. Robolectric creates this class (Test + the manifest's
 * Application, same package) in place of the app's own Application for every test: before the app
 * starts, a fresh stub server runs on 127.0.0.1 and the app's server settings point at it; then
 * the program's own start runs unchanged.
 */
public class TestTinkerApplication extends TinkerApplication {

    private static StubServer server;

    @Override
    public void onCreate() {
        if (server != null) {
            server.stop();
        }
        try {
            server = StubApp.start();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }

    /** The server of the running test. */
    public static StubServer server() {
        return server;
    }

    /**
     * Runs the main looper (where the app's HTTP callbacks arrive) until the condition holds, for
     * at most ten seconds.
     */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within 10 s");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
