package cn.com.ixvelor;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** The stand-in server for the tests (started once), and waiting for the app's worker threads. */
public final class Stand {

    private static StandInServer server;

    private Stand() {
    }

    /** The running stand-in server, back at its seed data. */
    public static synchronized StandInServer server() throws Exception {
        if (server == null) {
            server = new StandInServer(Files.createTempDirectory("standin").toFile()).start();
        } else {
            server.reset();
        }
        return server;
    }

    /** Runs the main looper until the condition holds (the app's threads post to it), at most 10 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }
}
