package com.zentera.assessment;

import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.Socket;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/** Test helpers: the stub web service of stubs/ on the port the app's URL strings name, and waiting on the app. */
public final class Stub {
    public static final File DATA = new File("target/stub-data");

    /** Starts stubs/StubServer.java once for the whole run (it outlives each Robolectric sandbox). */
    public static synchronized void start() throws Exception {
        try (Socket ignored = new Socket("127.0.0.1", 18080)) {
            return;
        } catch (Exception notRunning) {
            // start it below
        }
        final Process server = new ProcessBuilder("java", "stubs/StubServer.java", "18080", DATA.getPath())
                .redirectErrorStream(true).start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        if (line == null || !line.contains("listening")) throw new IllegalStateException("stub: " + line);
    }

    /** Runs the main looper until the condition holds (background tasks and the stub answer meanwhile). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            Thread.sleep(50);
        }
    }

    private Stub() {
    }
}
