/*
 * Static helpers that the Robolectric tests share. They start StubServer with the data file on a
 * fixed loopback port, can occupy that port with a socket that never answers, and switch the
 * shadow network state. pump alternates idling the main looper with running queued started
 * services until a condition holds. Robolectric only records startService calls, so pump is how
 * RefillDbService work gets done in tests.
 */
package softline;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;
import softline.mobile.service.db.RefillDbService;

/** Runs the app's asynchronous work under Robolectric with the server stand-in answering. */
public final class Harness {
    public static final int PORT = 18085;

    private Harness() {
    }

    public static StubServer startServer() throws Exception {
        return StubServer.start(PORT, "stubs/server/data.json");
    }

    /** Takes connections on the stand-in's port (stopped first) and answers none; closing it fails them. */
    public static ServerSocket silentServer() throws IOException {
        // A backlog of 50, bound to loopback only. Connections are never accepted, so clients
        // connect and then wait without an answer.
        return new ServerSocket(PORT, 50, InetAddress.getLoopbackAddress());
    }

    /** NetworkChecker sees no network while the default network is inactive. */
    public static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the shadow's default-network flag changes; other connectivity state is left as it
        // is.
        shadowOf(cm).setDefaultNetworkActive(online);
    }

    /** Runs main-looper work and started services until done holds; false on timeout. */
    public static boolean pump(BooleanSupplier done, long timeoutMillis) {
        // A wall-clock deadline. Each pass idles, runs services, checks done and sleeps 20 ms, so
        // a 20000 ms timeout allows at most about a thousand passes.
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            // idle runs only work that is due now on the looper clock; delayed posts need idleFor,
            // which callers run themselves.
            shadowOf(Looper.getMainLooper()).idle();
            runStartedServices();
            // Checked after the work, so a condition that is already true still costs one pass.
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        return false;
    }

    public static void pump(long millis) {
        // The condition never holds, so this always waits the full time.
        pump(() -> false, millis);
    }

    /** Hands each intent given to startService to a RefillDbService, as the system would. */
    public static void runStartedServices() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // Each intent gets a new service taken through create, then onStartCommand with start
            // id 1. The loop also drains services that these runs start.
            RefillDbService service = Robolectric.buildService(RefillDbService.class, intent).create().get();
            service.onStartCommand(intent, 0, 1);
        }
    }
}
