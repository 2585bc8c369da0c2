/*
 * Keeps one server process per test JVM in a static field and offers a polling wait that the tests
 * use after each step that goes over the network.
 */
package com.soltelor.bus;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.Callable;

/** Starts stubs/StandInServer.java once and points the JVM's HTTP proxy at it. */
class StandIn {
    private static Process server;

    static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // Port 0 lets the server pick a free port; it prints that port on its first output line,
        // read below, and reading it also blocks until the server listens.
        server = new ProcessBuilder(java, "stubs/StandInServer.java", "0").redirectErrorStream(true).start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", line.substring(line.lastIndexOf(':') + 1));
    }

    /** Lets the app's worker threads answer, running what they post to the main looper. */
    static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; ; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            // Up to 401 checks 25 ms apart, about 10 s, before the test fails.
            assertTrue("still waiting after 10 s", i < 400);
            Thread.sleep(25);
        }
    }
}
