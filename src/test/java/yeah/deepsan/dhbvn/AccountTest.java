/*
 * Robolectric tests that drive the account screens through their real buttons and fields. They
 * check the next started activity, the text of the latest shared alert, the stored preferences and
 * direct server replies. open builds a screen and moves the main looper past its tap guard, and
 * type sets text and lets pending animations end. The flows cover log-in with the right and the
 * wrong PIN, forgot PIN, registration through OTP check and new PIN, a sign-up that fails while
 * paused, and OTP resend.
 */
package yeah.deepsan.dhbvn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import yeah.deepsan.dhbvn.mApp.mActivity.Login;
import yeah.deepsan.dhbvn.mApp.mActivity.SignInActivity;
import yeah.deepsan.dhbvn.mApp.mActivity.VerifyOtpActivity;
import yeah.deepsan.dhbvn.mApp.mActivity.WelcomeActivity;
import yeah.deepsan.dhbvn.mApp.mCommonUtil.DialogUtil;
import yeah.deepsan.dhbvn.mApp.mCommonUtil.PreferenceUtil;

/** Log in, forgot PIN, register, verify the OTP and set a PIN, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Before
    public void setUp() throws Exception {
        // JUnit runs this before each test, so every test starts from the same prepared state.
        TestSupport.server();
        TestSupport.freshApp();
    }

    /** The screens ignore taps in their first second (Robolectric's clock starts near zero). */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup() takes the activity through create, start and resume, so it is in front before
        // any click.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Idling for a second runs the queued work and moves the looper's clock forward at the
        // same time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity;
    }

    /** Types the text, then lets the PIN boxes' pop-in animation end, which reports a full PIN. */
    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void loginWithRightPinStoresProfileAndOpensWelcome() throws Exception {
        // registered returns the account's registration id, which the log-in must store in
        // preferences.
        String regId = TestSupport.registered("9100000001", "2468");
        Login login = open(Login.class, null);
        type(login, R.id.mobile, "9100000001");
        type(login, R.id.txt_pin_entry, "2468");
        login.findViewById(R.id.verify).performClick();
        assertEquals(WelcomeActivity.class.getName(), TestSupport.started(login).getComponent().getClassName());
        PreferenceUtil prefs = PreferenceUtil.getInstance(login);
        assertTrue(prefs.isLoggedIn());
        assertEquals(regId, prefs.getRegId());
        assertEquals("Asha Rani", PreferenceUtil.getNAME());
        assertEquals("asha@example.com", PreferenceUtil.getEMAIL());
        // An account without an Aadhaar number is stored as an empty string.
        assertEquals("", PreferenceUtil.getAADHAAR());
    }

    @Test
    public void loginWithWrongPinShowsServerText() throws Exception {
        TestSupport.registered("9100000002", "1357");
        Login login = open(Login.class, null);
        type(login, R.id.mobile, "9100000002");
        // 1111 differs from the registered 1357, so the server's rejection text has to reach the
        // alert and nothing is logged in.
        type(login, R.id.txt_pin_entry, "1111");
        login.findViewById(R.id.verify).performClick();
        assertEquals("Invalid mobile number or PIN", TestSupport.alertMessage());
        assertTrue(!PreferenceUtil.getInstance(login).isLoggedIn());
    }

    @Test
    public void forgotPinShowsServerAnswer() throws Exception {
        TestSupport.registered("9100000003", "9753");
        Login login = open(Login.class, null);
        type(login, R.id.mobile, "9100000003");
        // Forgot PIN needs only the mobile number, so no PIN is typed.
        login.findViewById(R.id.forgotPwd).performClick();
        assertEquals("Your PIN has been sent to your registered mobile number", TestSupport.alertMessage());
    }

    @Test
    public void registerVerifyOtpAndSetPin() throws Exception {
        Login login = open(Login.class, null);
        login.findViewById(R.id.signIn).performClick();
        Intent signUp = shadowOf(login).getNextStartedActivity();
        assertEquals(SignInActivity.class.getName(), signUp.getComponent().getClassName());

        // Grants the two run-time permissions that PermissionUtil asks for before the sign-up
        // screen is created.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SignInActivity signIn = open(SignInActivity.class, signUp);
        type(signIn, R.id.nameEdtVw, "Vijay Singh");
        type(signIn, R.id.emailEdtVw, "vijay@example.com");
        type(signIn, R.id.mobileEdtVw, "9100000004");
        signIn.findViewById(R.id.signUpTxtVw).performClick();
        assertEquals("OTP has been sent to your mobile number 9100000004", TestSupport.alertMessage());
        // OK on the shared alert runs showDialogHome's action. idle lets the start of the OTP
        // screen and the finish go through.
        DialogUtil.alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent otpIntent = shadowOf(signIn).getNextStartedActivity();
        assertEquals(VerifyOtpActivity.class.getName(), otpIntent.getComponent().getClassName());
        assertTrue(signIn.isFinishing());

        VerifyOtpActivity verify = open(VerifyOtpActivity.class, otpIntent);
        assertEquals("9100000004", ((EditText) verify.findViewById(R.id.mobile)).getText().toString());
        String otp = PreferenceUtil.getOTP();
        // Always picks a code that differs from the stored OTP: "1111" when the OTP is "0000",
        // otherwise "0000".
        String wrong = otp.equals("0000") ? "1111" : "0000";
        type(verify, R.id.txt_pin_entry, wrong);
        assertEquals("Please enter correct PIN", ((TextView) verify.findViewById(R.id.txt_pin_entry)).getError().toString());
        // A wrong code sets the error and keeps the new-PIN field hidden. Typing the right one
        // then reveals it.
        assertEquals(View.GONE, verify.findViewById(R.id.txt_new_pin_entry).getVisibility());

        type(verify, R.id.txt_pin_entry, otp);
        assertEquals(View.VISIBLE, verify.findViewById(R.id.txt_new_pin_entry).getVisibility());
        type(verify, R.id.txt_new_pin_entry, "8642");
        verify.findViewById(R.id.verify).performClick();
        assertEquals(WelcomeActivity.class.getName(), TestSupport.started(verify).getComponent().getClassName());
        assertTrue(PreferenceUtil.getInstance(verify).isLoggedIn());
        // A direct server call whose reply must carry status "1" for this number with the new PIN
        // 8642.
        assertTrue(TestSupport.call("MobileListener.aspx?method=12&mobileno=9100000004&otp=8642").contains("\"Status\":\"1\""));
    }

    @Test
    public void signUpFailingWhilePausedCanBeTriedAgain() throws Exception {
        // Built without open, so the time for the tap guard comes from the one-second idles in
        // type.
        ActivityController<SignInActivity> controller = Robolectric.buildActivity(SignInActivity.class).setup();
        SignInActivity signIn = controller.get();
        type(signIn, R.id.nameEdtVw, "Vijay Singh");
        type(signIn, R.id.emailEdtVw, "vijay@example.com");
        type(signIn, R.id.mobileEdtVw, "9100000006");
        // The click, the pause and the wait all happen while requests fail, so the failure arrives
        // after onPause. The button must still come back enabled and the progress bar hidden.
        TestSupport.whileServerDown(() -> {
            signIn.findViewById(R.id.signUpTxtVw).performClick();
            controller.pause();
            TestSupport.idleUntil(() -> signIn.findViewById(R.id.signUpTxtVw).isEnabled());
        });
        assertEquals(View.GONE, signIn.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void resendOtpShowsServerAnswer() throws Exception {
        TestSupport.call("MobileListener.aspx?method=1&name=Om&emailid=om@example.com&mobileno=9100000005");
        // Stored beforehand because the screen is opened with no intent.
        PreferenceUtil.getInstance(RuntimeEnvironment.getApplication()).setMOBILENO("9100000005");
        VerifyOtpActivity verify = open(VerifyOtpActivity.class, null);
        verify.findViewById(R.id.resendOtp).performClick();
        assertEquals("OTP has been sent again to your mobile number", TestSupport.alertMessage());
    }
}
