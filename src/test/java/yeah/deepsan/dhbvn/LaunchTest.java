/*
 * Robolectric tests of SplashActivity's routing from stored preferences: logged out goes to Login
 * after a two-second delay, logged in goes to MainActivity, and a stored VERIFYOTP value of "0"
 * goes to VerifyOtpActivity with no delay. Each test resets app state, then sets the preference
 * before the splash is built.
 */
package yeah.deepsan.dhbvn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import yeah.deepsan.dhbvn.mApp.mActivity.Login;
import yeah.deepsan.dhbvn.mApp.mActivity.MainActivity;
import yeah.deepsan.dhbvn.mApp.mActivity.SplashActivity;
import yeah.deepsan.dhbvn.mApp.mActivity.VerifyOtpActivity;
import yeah.deepsan.dhbvn.mApp.mCommonUtil.PreferenceUtil;

/** The splash routes by the stored session. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.freshApp();
    }

    /**
     * Builds the splash, advances the main looper by the given time so delayed work due by then
     * runs, and returns the class name of the screen started; a NullPointerException here means
     * nothing was started.
     */
    private String routeAfter(long millis) {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void loggedOutOpensLoginAfterTwoSeconds() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Nothing at 1900 ms, Login once the clock reaches 2000 ms, which pins the delay between
        // those two bounds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(Login.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loggedInOpensMainScreen() {
        PreferenceUtil.getInstance(RuntimeEnvironment.getApplication()).setLoggedIn(true);
        assertEquals(MainActivity.class.getName(), routeAfter(2000));
    }

    @Test
    public void pendingVerificationOpensOtpScreenAtOnce() {
        PreferenceUtil.getInstance(RuntimeEnvironment.getApplication()).setVERIFYOTP("0");
        // Zero millis: the OTP screen must already be started once setup returns.
        assertEquals(VerifyOtpActivity.class.getName(), routeAfter(0));
    }
}
