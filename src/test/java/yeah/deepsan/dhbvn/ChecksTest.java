/*
 * Robolectric tests of the input checks on the account, login and sign-up screens, and of how the
 * server's rejection of an account is shown. Bad input goes through the rejected helper, which
 * fails the test if an alert appeared and hands back the field's error text for comparison.
 * Accounts that pass the local checks but are unknown to the server instead produce an alert
 * carrying the server's message. Main-screen tabs are opened with BillsTest.mainOnTab.
 */
package yeah.deepsan.dhbvn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import yeah.deepsan.dhbvn.mApp.mActivity.Login;
import yeah.deepsan.dhbvn.mApp.mActivity.MainActivity;
import yeah.deepsan.dhbvn.mApp.mActivity.SignInActivity;
import yeah.deepsan.dhbvn.mApp.mCommonUtil.DialogUtil;

/** The checks that the account and bill screens rest on: account numbers, mobile and PIN, unknown accounts. */
@RunWith(RobolectricTestRunner.class)
public class ChecksTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
        TestSupport.freshApp();
    }

    /** Types into the field, taps the button and returns the field's error; asserts nothing was sent. */
    private static String rejected(Activity activity, int fieldId, int buttonId, String text) {
        TextView field = activity.findViewById(fieldId);
        field.setText(text);
        activity.findViewById(buttonId).performClick();
        // Idles so any alert posted by the click is shown before DialogUtil.alert is checked;
        // String.valueOf turns a missing error into the text "null", which fails the caller's
        // comparison instead of throwing.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, DialogUtil.alert);
        return String.valueOf(field.getError());
    }

    @Test
    public void accountNumberRules() {
        MainActivity main = BillsTest.mainOnTab(R.id.paymentLayout);
        // Nine digits, letters inside ten characters, and eleven digits are each refused on the
        // payment tab.
        for (String account : new String[]{"123456789", "12345ABCDE", "12345678901"}) {
            assertEquals(account, "Please Enter Valid Account Number", rejected(main, R.id.accEdtVw, R.id.proceedTxtVw, account));
        }
        main.findViewById(R.id.advance_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The advance tab has its own rule: an eleven-character value starting with a letter and
        // twelve digits are refused, while AB1234567890 is accepted in BillsTest.
        for (String account : new String[]{"A1234567890", "123456789012"}) {
            assertEquals(account, "Please Enter Valid Account Number", rejected(main, R.id.account_no, R.id.proceed, account));
        }
    }

    @Test
    public void mobileAndPinChecks() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        // Login gets a second of looper time before each attempt; a five-digit mobile number is
        // refused.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Please Enter Valid Mobile Number", rejected(login, R.id.mobile, R.id.verify, "98765"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A ten-digit number passes the mobile check, so the error moves to the PIN entry, which
        // was never filled.
        rejected(login, R.id.mobile, R.id.verify, "9876543210");
        assertEquals("Please provide valid PIN!", String.valueOf(((TextView) login.findViewById(R.id.txt_pin_entry)).getError()));

        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        ((TextView) signIn.findViewById(R.id.nameEdtVw)).setText("Ravi");
        // Name is filled first so the email check is the one that fails; once the email is valid,
        // the eight-digit mobile number fails next.
        assertEquals("Please Enter Valid Email Address", rejected(signIn, R.id.emailEdtVw, R.id.signUpTxtVw, "ravi@"));
        ((TextView) signIn.findViewById(R.id.emailEdtVw)).setText("ravi@example.com");
        assertEquals("Please Enter Valid Mobile No.", rejected(signIn, R.id.mobileEdtVw, R.id.signUpTxtVw, "98765432"));
    }

    @Test
    public void unknownAccountShowsServerText() throws Exception {
        MainActivity main = BillsTest.mainOnTab(R.id.paymentLayout);
        ((TextView) main.findViewById(R.id.accEdtVw)).setText("A1234567890");
        // A1234567890 passes the payment tab's local check, so the lookup reaches the server and
        // the alert shows the server's own text.
        main.findViewById(R.id.proceedTxtVw).performClick();
        assertEquals("Invalid account number", TestSupport.alertMessage());

        // Clears the static alert so the next assertion cannot read the previous message.
        DialogUtil.alert = null;
        main = BillsTest.mainOnTab(R.id.billLayout);
        ((TextView) main.findViewById(R.id.accEdtVw)).setText("9999999999");
        main.findViewById(R.id.proceedTxtVw).performClick();
        assertEquals("No bill found for this account number", TestSupport.alertMessage());
    }
}
