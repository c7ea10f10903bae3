package server;

import android.os.Looper;

import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Tests' access to the replacement server: started once on a free port of 127.0.0.1, with the app's
 * server setting (system property nlc.server) pointed at it; and a wait that runs the main looper while
 * the app's background requests finish.
 */
public final class TestServer {
    private static ReplacementServer server;

    private TestServer() {
    }

    public static synchronized ReplacementServer get() {
        if (server == null) {
            try {
                server = ReplacementServer.start(ReplacementServer.defaultData());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        // each sandbox (a graphics mode of its own is another) has its own server: the setting follows the one in use
        System.setProperty("nlc.server", server.base());
        return server;
    }

    /** Runs the main looper (its clock 20 ms a step) until the condition holds (background threads answer meanwhile); false on time-out. */
    public static boolean await(Callable<Boolean> condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                if (Boolean.TRUE.equals(condition.call())) return true;
                Thread.sleep(20);
            }
            shadowOf(Looper.getMainLooper()).idle();
            return Boolean.TRUE.equals(condition.call());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
