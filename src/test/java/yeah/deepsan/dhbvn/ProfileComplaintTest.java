package yeah.deepsan.dhbvn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import com.weiwangcn.betterspinner.library.material.MaterialBetterSpinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import yeah.deepsan.dhbvn.mApp.mActivity.MainActivity;
import yeah.deepsan.dhbvn.mApp.mCommonUtil.DialogUtil;
import yeah.deepsan.dhbvn.mApp.mCommonUtil.PreferenceUtil;
import yeah.deepsan.dhbvn.util.Preferences;

/** The complaint and profile tabs, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ProfileComplaintTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
        TestSupport.freshApp();
    }

    private static void type(MainActivity main, int id, String text) {
        ((TextView) main.findViewById(id)).setText(text);
    }

    private static String error(MainActivity main, int id) {
        main.findViewById(R.id.proceedTxtVw).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, DialogUtil.alert);
        return String.valueOf(((TextView) main.findViewById(id)).getError());
    }

    private MainActivity complaintTab() throws Exception {
        Preferences.record("account_type", app, "rapdrp");
        Preferences.record("account_no", app, "2345678901");
        MainActivity main = BillsTest.mainOnTab(R.id.complaintLayout);
        MaterialBetterSpinner concern = main.findViewById(R.id.concernSpinner);
        TestSupport.idleUntil(() -> concern.getAdapter() != null);
        return main;
    }

    @Test
    public void complaintIsLodged() throws Exception {
        MainActivity main = complaintTab();
        assertEquals("2345678901", ((TextView) main.findViewById(R.id.accEdtVw)).getText().toString());
        MaterialBetterSpinner concern = main.findViewById(R.id.concernSpinner);
        assertEquals(4, concern.getAdapter().getCount());
        concern.setText(concern.getAdapter().getItem(1).toString());
        type(main, R.id.remarkEdtVw, "Reading on the bill is higher than the meter");
        main.findViewById(R.id.proceedTxtVw).performClick();
        assertTrue(TestSupport.alertMessage().startsWith("Your complaint has been registered. Complaint No. "));
        assertEquals("", String.valueOf(shadowOf(DialogUtil.alert).getTitle()));
    }

    @Test
    public void complaintNeedsConcernTypeAndRemark() throws Exception {
        MainActivity main = complaintTab();
        assertEquals("Please Select Concern Type", error(main, R.id.concernSpinner));
        ((TextView) main.findViewById(R.id.concernSpinner)).setText("Meter Reading");
        assertEquals("Please Enter Remark", error(main, R.id.remarkEdtVw));
    }

    @Test
    public void profileIsUpdatedAndKept() throws Exception {
        String regId = TestSupport.registered("9100000020", "5555");
        PreferenceUtil prefs = PreferenceUtil.getInstance(app);
        prefs.setMOBILENO("9100000020");
        prefs.setRegId(regId);
        prefs.setNAME("Asha Rani");
        prefs.setEMAIL("asha@example.com");
        MainActivity main = BillsTest.mainOnTab(R.id.profile_layout);
        assertEquals("Asha Rani", BillsTest.text(main, R.id.nameEdtVw));
        assertEquals("9100000020", BillsTest.text(main, R.id.mobileEdtVw));
        assertTrue(!main.findViewById(R.id.mobileEdtVw).isEnabled());

        type(main, R.id.nameEdtVw, "Asha Devi");
        type(main, R.id.aadhaarNum, "123412341234");
        main.findViewById(R.id.proceedTxtVw).performClick();
        assertEquals("Your profile has been updated", TestSupport.alertMessage());
        assertEquals("Asha Devi", PreferenceUtil.getNAME());
        assertEquals("123412341234", PreferenceUtil.getAADHAAR());
        String login = TestSupport.call("MobileListener.aspx?method=12&mobileno=9100000020&otp=5555");
        assertTrue(login, login.contains("\"Name\":\"Asha Devi\"") && login.contains("\"AdhaarNo\":\"123412341234\""));
    }

    @Test
    public void profileChecksEmailAndAadhaar() {
        MainActivity main = BillsTest.mainOnTab(R.id.profile_layout);
        type(main, R.id.nameEdtVw, "Asha");
        type(main, R.id.emailEdtVw, "asha.example.com");
        assertEquals("Please Enter Valid Email Address", error(main, R.id.emailEdtVw));
        type(main, R.id.emailEdtVw, "asha@example.com");
        type(main, R.id.aadhaarNum, "12341234");
        assertEquals("Please Enter Valid Aadhaar Number", error(main, R.id.aadhaarNum));
    }
}
