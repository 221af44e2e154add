package yeah.deepsan.dhbvn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.core.content.FileProvider;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.Map;
import java.util.function.BooleanSupplier;

import server.BillServer;

import yeah.deepsan.dhbvn.mApp.mCommonUtil.DialogUtil;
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

    /**
     * PreferenceUtil, DialogUtil and FileProvider keep their state a process; each test is a fresh
     * app with its own files, so it is dropped.
     */
    public static void freshApp() throws Exception {
        Field instance = PreferenceUtil.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        DialogUtil.alert = null;
        Field paths = FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
    }

    /** Runs the action with the stand-in stopped, so that the app's requests fail; then starts it again. */
    public static synchronized void whileServerDown(Action action) throws Exception {
        int port = server().port();
        server.stop();
        try {
            action.run();
        } finally {
            server = BillServer.start(port, Paths.get("stubs/accounts.txt"));
        }
    }

    /** A test step that may throw. */
    public interface Action {
        void run() throws Exception;
    }

    /** A direct call to the stand-in, for a test's own setup. */
    public static String call(String query) throws IOException {
        try (InputStream in = new URL(System.getProperty("dhbvn.host") + query).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Registers the mobile number with the stand-in and sets its PIN; returns the RegID. */
    public static String registered(String mobile, String pin) throws IOException {
        String reply = call("MobileListener.aspx?method=1&name=Asha%20Rani&emailid=asha@example.com&mobileno=" + mobile);
        String regId = reply.replaceAll(".*<RegID>(.*)</RegID>.*", "$1");
        call("MobileListener.aspx?method=11&mobileno=" + mobile + "&regid=" + regId + "&otp=" + pin);
        return regId;
    }

    /** The next activity that this one starts, once a reply has started it. */
    public static Intent started(Activity activity) throws InterruptedException {
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The message of the DialogUtil alert, once a reply has shown it. */
    public static String alertMessage() throws InterruptedException {
        idleUntil(() -> DialogUtil.alert != null && DialogUtil.alert.isShowing());
        return shadowOf(DialogUtil.alert).getMessage().toString();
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
