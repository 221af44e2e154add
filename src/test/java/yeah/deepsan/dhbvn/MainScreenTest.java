/*
 * Robolectric tests of the welcome pager and of MainActivity's own controls, with no server setup.
 * Tab clicks replace the fragment in R.id.mainLayout; Back first returns to the payment tab and
 * then asks before closing; the floating menu and rate controls start other apps' Intents, and
 * logout clears the session. After clicks the main looper is idled so fragment changes and posted
 * starts have happened before they are checked. Preferences set through PreferenceUtil before
 * MainActivity is built give the logged-in state that logout then clears.
 */
package yeah.deepsan.dhbvn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import yeah.deepsan.dhbvn.mApp.mActivity.Login;
import yeah.deepsan.dhbvn.mApp.mActivity.MainActivity;
import yeah.deepsan.dhbvn.mApp.mActivity.WelcomeActivity;
import yeah.deepsan.dhbvn.mApp.mFragment.AdvancePaymentFragemt;
import yeah.deepsan.dhbvn.mApp.mFragment.BillFragment;
import yeah.deepsan.dhbvn.mApp.mFragment.HistoryFragment;
import yeah.deepsan.dhbvn.mApp.mFragment.PaymentFragment;
import yeah.deepsan.dhbvn.mApp.mCommonUtil.PreferenceUtil;
import yeah.deepsan.dhbvn.mApp.mFragment.UpdateProfile;

/** The welcome slides and the main screen's tabs, banner, menu, rating, logout and Back. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.freshApp();
    }

    /**
     * Clicks a tab, idles so the fragment change is committed, and returns whatever fragment now
     * fills R.id.mainLayout.
     */
    private static Fragment tab(MainActivity main, int layoutId) {
        main.findViewById(layoutId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.mainLayout);
    }

    @Test
    public void tabsSwapFragmentsAndBackReturnsToPaymentThenAsksToClose() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Opens on the payment tab, with one banner page and an image already set in the slider
        // view.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.mainLayout) instanceof PaymentFragment);
        assertEquals(1, ((ViewPager) main.findViewById(R.id.bannerVwPager)).getAdapter().getCount());
        assertNotNull(((ImageView) main.findViewById(R.id.im_slider)).getDrawable());
        assertTrue(tab(main, R.id.billLayout) instanceof BillFragment);
        // Switching to the bill tab also changes the heading to "View Bill".
        assertEquals("View Bill", ((TextView) main.findViewById(R.id.headingTxtVw)).getText().toString());
        assertTrue(tab(main, R.id.historyLayout) instanceof HistoryFragment);
        assertTrue(tab(main, R.id.advance_layout) instanceof AdvancePaymentFragemt);
        assertTrue(tab(main, R.id.profile_layout) instanceof UpdateProfile);

        // From any other tab, Back returns to the payment tab and keeps the activity running.
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.mainLayout) instanceof PaymentFragment);
        assertTrue(!main.isFinishing());

        // On the payment tab, Back shows the close prompt instead, and the positive button
        // finishes the activity.
        main.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Are you sure you want to close App.", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }

    /**
     * Drains the main looper before reading the next started Intent, so starts posted from click
     * handlers are counted.
     */
    private static Intent started(MainActivity main) {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void fabMenuRatingAndLogout() {
        // Logged in with a stored name, so logout has state to clear.
        PreferenceUtil.getInstance(RuntimeEnvironment.getApplication()).setLoggedIn(true);
        PreferenceUtil.getInstance(RuntimeEnvironment.getApplication()).setNAME("Asha");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The call and help buttons stay hidden until the floating button is tapped.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.layoutFabCall).getVisibility());
        main.findViewById(R.id.fab).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutFabCall).getVisibility());

        // Tapping call first asks for permission with request code 55; the test then registers
        // telephony, a dialer activity for tel:1912 and the CALL_PHONE grant before passing back a
        // granted result, after which the call Intent is started.
        main.findViewById(R.id.fabCall).performClick();
        assertEquals(55, shadowOf(main).getLastRequestedPermission().requestCode);
        Intent call = new Intent(Intent.ACTION_CALL, Uri.parse("tel:1912"));
        shadowOf(main.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        ResolveInfo dialer = new ResolveInfo();
        dialer.activityInfo = new ActivityInfo();
        dialer.activityInfo.packageName = "dialer";
        dialer.activityInfo.name = "Dialer";
        dialer.activityInfo.applicationInfo = new ApplicationInfo();
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(call, dialer);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        main.onRequestPermissionsResult(55, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("tel:1912", started(main).getData().toString());

        main.findViewById(R.id.fabHelp).performClick();
        assertEquals(Intent.ACTION_VIEW, started(main).getAction());
        // The rate image and the OK button of the dialog from rateDialog both open the store page
        // for the app's package through a market: link.
        main.findViewById(R.id.imgRate).performClick();
        assertEquals("market://details?id=yeah.deepsan.dhbvn", started(main).getData().toString());
        MainActivity.rateDialog(main);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        assertEquals("market://details?id=yeah.deepsan.dhbvn", started(main).getData().toString());

        // Confirming logout opens Login, clears the logged-in flag and leaves the stored name
        // empty.
        main.findViewById(R.id.logoutImgVw).performClick();
        AlertDialog logout = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Do you really want to Logout?", shadowOf(logout).getMessage().toString());
        logout.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(Login.class.getName(), started(main).getComponent().getClassName());
        assertTrue(!PreferenceUtil.getInstance(main).isLoggedIn());
        assertEquals("", PreferenceUtil.getNAME());
    }

    @Test
    public void welcomeSlidesEndOnMainScreen() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ViewPager pager = welcome.findViewById(R.id.view_pager);
        // Next moves the pager through slides 1 to 4 without starting anything; the fifth tap, on
        // the last slide, starts MainActivity and finishes the welcome screen.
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
