package yeah.deepsan.dhbvn;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import server.BillServer;

import yeah.deepsan.dhbvn.mApp.mCommonUtil.PreferenceUtil;

/** Helpers shared by the tests. */
public final class TestSupport {

    private static BillServer server;

    private TestSupport() {}

    /** The server stand-in on 127.0.0.1, started once, with the app's host pointed at it. */
    public static synchronized BillServer server() throws IOException {
        if (server == null) {
            server = BillServer.start(0, Paths.get("stubs/accounts.txt"));
            System.setProperty("dhbvn.host", "http://127.0.0.1:" + server.port() + "/mobile/");
        }
        return server;
    }

    /** PreferenceUtil keeps one instance a process; each test is a fresh app, so it is dropped. */
    public static void freshPreferences() throws Exception {
        Field instance = PreferenceUtil.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Runs the main looper until the condition holds, for replies that arrive on other threads. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
