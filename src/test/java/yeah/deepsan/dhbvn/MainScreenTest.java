package yeah.deepsan.dhbvn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import yeah.deepsan.dhbvn.mApp.mActivity.MainActivity;
import yeah.deepsan.dhbvn.mApp.mActivity.WelcomeActivity;
import yeah.deepsan.dhbvn.mApp.mFragment.AdvancePaymentFragemt;
import yeah.deepsan.dhbvn.mApp.mFragment.BillFragment;
import yeah.deepsan.dhbvn.mApp.mFragment.HistoryFragment;
import yeah.deepsan.dhbvn.mApp.mFragment.PaymentFragment;
import yeah.deepsan.dhbvn.mApp.mFragment.UpdateProfile;

/** Jobs 6 and 7: the welcome slides and the main screen's tabs, banner and Back. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.freshApp();
    }

    private static Fragment tab(MainActivity main, int layoutId) {
        main.findViewById(layoutId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.mainLayout);
    }

    @Test
    public void tabsSwapFragmentsAndBackReturnsToPaymentThenAsksToClose() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.mainLayout) instanceof PaymentFragment);
        assertEquals(1, ((ViewPager) main.findViewById(R.id.bannerVwPager)).getAdapter().getCount());
        assertTrue(tab(main, R.id.billLayout) instanceof BillFragment);
        assertEquals("View Bill", ((TextView) main.findViewById(R.id.headingTxtVw)).getText().toString());
        assertTrue(tab(main, R.id.historyLayout) instanceof HistoryFragment);
        assertTrue(tab(main, R.id.advance_layout) instanceof AdvancePaymentFragemt);
        assertTrue(tab(main, R.id.profile_layout) instanceof UpdateProfile);

        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.mainLayout) instanceof PaymentFragment);
        assertTrue(!main.isFinishing());

        main.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Are you sure you want to close App.", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void welcomeSlidesEndOnMainScreen() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ViewPager pager = welcome.findViewById(R.id.view_pager);
        for (int slide = 1; slide < 5; slide++) {
            welcome.findViewById(R.id.btn_next).performClick();
            assertEquals(slide, pager.getCurrentItem());
            assertEquals(null, shadowOf(welcome).getNextStartedActivity());
        }
        welcome.findViewById(R.id.btn_next).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }
}
