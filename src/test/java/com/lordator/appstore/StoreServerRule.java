package com.lordator.appstore;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.core.content.FileProvider;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;

import store.StoreServer;

/** Starts the store stand-in from stubs/ and points the app's store.url setting at it. */
public class StoreServerRule extends ExternalResource {
    public StoreServer server;

    @Override
    protected void before() throws Throwable {
        // Port 0 lets the system pick a free port.
        server = new StoreServer(0, Paths.get("stubs/data"));
        System.setProperty("store.url", server.url());
        // FileProvider keeps the roots it found in a static cache; each test has new folders
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // The field is private to androidx and read by name. getDeclaredField throws
        // NoSuchFieldException if it is not there.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Override
    protected void after() {
        server.stop();
        System.clearProperty("store.url");
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 500 rounds of 20 ms give the ten seconds. A condition that already holds costs no sleep.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked once more after the last idle, so a condition met in that round still passes.
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }
}
