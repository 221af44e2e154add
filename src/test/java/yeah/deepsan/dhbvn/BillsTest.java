/*
 * Robolectric tests that drive the bill flows end to end: a tab of MainActivity is opened, an
 * account is typed and submitted, and the Intent each screen starts is checked and then used to
 * build the next screen. The static helpers mainOnTab, lookUp, open and text are also called from
 * ChecksTest and PaymentPageTest, so changing them changes those suites too. Names, bill numbers
 * and amounts asserted here come from the replies of the server set up by TestSupport.server() for
 * each account number.
 */
package yeah.deepsan.dhbvn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import yeah.deepsan.dhbvn.mApp.mActivity.MainActivity;
import yeah.deepsan.dhbvn.mApp.mActivity.MakeAdvanceBilll;
import yeah.deepsan.dhbvn.mApp.mActivity.PaymentHistoryActivity;
import yeah.deepsan.dhbvn.mApp.mActivity.PaymentModeActivity;
import yeah.deepsan.dhbvn.mApp.mActivity.ViewBillActivity;
import yeah.deepsan.dhbvn.mApp.mActivity.ViewBillListActivity;
import yeah.deepsan.dhbvn.mApp.mActivity.ViewDetailActivity;
import yeah.deepsan.dhbvn.mApp.mCommonUtil.DialogUtil;
import yeah.deepsan.dhbvn.util.Web;

/** Paying, viewing bills, receipts and advance payment, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BillsTest {

    /**
     * Runs before every test, calling TestSupport.server() ahead of freshApp, so each test starts
     * from reset app state with the server in place.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.server();
        TestSupport.freshApp();
    }

    /**
     * Builds and fully starts a new MainActivity, clicks the given tab layout and drains the main
     * looper so the tab's fragment is in place before its fields are looked up; without the idle,
     * findViewById on the tab's fields could return null.
     */
    static MainActivity mainOnTab(int tabId) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(tabId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Enters the account on the current tab and taps its proceed button; returns what it starts. */
    static Intent lookUp(Activity main, int fieldId, int buttonId, String account) throws InterruptedException {
        ((TextView) main.findViewById(fieldId)).setText(account);
        main.findViewById(buttonId).performClick();
        // The returned Intent is what TestSupport.started reports the activity launched; callers
        // hand it to open, which checks its target class.
        return TestSupport.started(main);
    }

    /**
     * Asserts that the Intent targets the expected screen before building it, so a wrong route
     * fails here with both class names shown, not later with a cast error or a missing view.
     */
    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Throws ClassCastException if the id is not a TextView and NullPointerException if the id is
     * not in the screen's current layout.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void payBillShowsBillThenGatewayChoiceOpensPaymentPage() throws Exception {
        MainActivity main = mainOnTab(R.id.paymentLayout);
        // Account 1234567890 has one payable bill, so the payment tab goes straight to
        // ViewBillActivity with its fields filled from the reply.
        ViewBillActivity bill = open(ViewBillActivity.class, lookUp(main, R.id.accEdtVw, R.id.proceedTxtVw, "1234567890"));
        assertEquals("Ram Kumar", text(bill, R.id.nameEdtVw));
        assertEquals("1234567890", text(bill, R.id.accountEdtVw));
        assertEquals("B1001", text(bill, R.id.billEdtVw));
        assertEquals("1250.75", text(bill, R.id.netAmountEdtVw));
        assertEquals("20-01-2026", text(bill, R.id.cashDateEdtVw));

        // Tapping pay on the bill screen starts PaymentModeActivity.
        bill.findViewById(R.id.paymentLayout).performClick();
        PaymentModeActivity mode = open(PaymentModeActivity.class, shadowOf(bill).getNextStartedActivity());
        // With no gateway chosen, proceed starts nothing; only after the Paytm radio button is
        // picked does it start Web.
        mode.findViewById(R.id.paymentLayout).performClick();
        assertEquals(null, shadowOf(mode).getNextStartedActivity());
        mode.findViewById(R.id.radioBtnPaytm).performClick();
        mode.findViewById(R.id.paymentLayout).performClick();
        Intent pay = shadowOf(mode).getNextStartedActivity();
        // Web receives the bill's reference id and net amount, and "12" is the mode value the
        // screen sends for the Paytm choice.
        assertEquals(Web.class.getName(), pay.getComponent().getClassName());
        assertEquals("REF1001", pay.getStringExtra("ReferenceID"));
        assertEquals("1250.75", pay.getStringExtra("Amount"));
        assertEquals("12", pay.getStringExtra("mode"));

        // A bill screen built from a raw XML reply holding only Status and Name, with no amount;
        // it still opens, but tapping pay must start no payment screen.
        Intent noAmount = new Intent(main, ViewBillActivity.class).putExtra("fragment", "Payment").putExtra("accNo", "1234567890")
                .putExtra("billData", "<XML><Status>1</Status><Name>Ram Kumar</Name></XML>");
        ViewBillActivity unreadable = Robolectric.buildActivity(ViewBillActivity.class, noAmount).setup().get();
        unreadable.findViewById(R.id.paymentLayout).performClick();
        assertEquals(null, shadowOf(unreadable).getNextStartedActivity());
    }

    @Test
    public void billTabShowsOneBillOrTheList() throws Exception {
        MainActivity main = mainOnTab(R.id.billLayout);
        // On the bill tab the same lookup routes by how many bills come back: HR123456789 opens
        // ViewBillActivity directly, while 2345678901 opens ViewBillListActivity.
        ViewBillActivity one = open(ViewBillActivity.class, lookUp(main, R.id.accEdtVw, R.id.proceedTxtVw, "HR123456789"));
        assertEquals("Mohan Lal", text(one, R.id.nameEdtVw));
        assertEquals("2100", text(one, R.id.grossEdtVw));

        ViewBillListActivity list = open(ViewBillListActivity.class, lookUp(main, R.id.accEdtVw, R.id.proceedTxtVw, "2345678901"));
        RecyclerView bills = list.findViewById(R.id.historyRecyclerVw);
        // Three bills for this account; the looper is idled before row 1 is clicked so the
        // RecyclerView has laid out and bound its holders, otherwise
        // findViewHolderForAdapterPosition would return null.
        assertEquals(3, bills.getAdapter().getItemCount());
        shadowOf(Looper.getMainLooper()).idle();
        bills.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The second row opens its own bill, with the account number carried over from the list.
        ViewBillActivity second = open(ViewBillActivity.class, shadowOf(list).getNextStartedActivity());
        assertEquals("B2002", text(second, R.id.billEdtVw));
        assertEquals("712.5", text(second, R.id.grossEdtVw));
        assertEquals("2345678901", text(second, R.id.accountEdtVw));
    }

    @Test
    public void historyListOpensReceiptDetailWithAmountInWords() throws Exception {
        MainActivity main = mainOnTab(R.id.historyLayout);
        PaymentHistoryActivity history = open(PaymentHistoryActivity.class, lookUp(main, R.id.accEdtVw, R.id.proceedTxtVw, "2345678901"));
        RecyclerView receipts = history.findViewById(R.id.historyRecyclerVw);
        // Same pattern as the bill list: three receipts, then an idle so row 0 has a bound view
        // holder to click.
        assertEquals(3, receipts.getAdapter().getItemCount());
        shadowOf(Looper.getMainLooper()).idle();
        receipts.findViewHolderForAdapterPosition(0).itemView.performClick();
        ViewDetailActivity detail = open(ViewDetailActivity.class, shadowOf(history).getNextStartedActivity());
        // The detail screen fills its fields from a later reply, so the test idles until the
        // amount-in-words field is non-empty before asserting.
        TestSupport.idleUntil(() -> text(detail, R.id.figureEdtVw).length() > 0);
        assertEquals("FIVE HUNDRED NINETY RUPEES ONLY", text(detail, R.id.figureEdtVw));
        assertEquals("RCP6001", text(detail, R.id.referEdtVw));
        assertEquals("Sita Devi", text(detail, R.id.nameEdtVw));
        assertEquals("Cheque (Punjab National Bank)", text(detail, R.id.payModeEdtVw));

        // Account 1234567890 has one receipt, so the history lookup skips the list and opens
        // ViewDetailActivity with that receipt's referenceId extra.
        Intent single = lookUp(main, R.id.accEdtVw, R.id.proceedTxtVw, "1234567890");
        assertEquals(ViewDetailActivity.class.getName(), single.getComponent().getClassName());
        assertEquals("RCP5001", single.getStringExtra("referenceId"));

        // A receipt that is not found, on a screen left before the reply (the stand-in is held
        // meanwhile): no alert over another screen.
        synchronized (TestSupport.server()) {
            Robolectric.buildActivity(ViewDetailActivity.class, new Intent(main, ViewDetailActivity.class).putExtra("referenceId", "RCP0000")).setup().pause();
        }
        // Drains the main looper for one second after the lock is released so the failure reply
        // can be delivered; DialogUtil.alert staying null shows the paused screen raised no alert.
        long end = System.currentTimeMillis() + 1000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(null, DialogUtil.alert);
    }

    @Test
    public void advancePaymentForAccountWithNothingDue() throws Exception {
        MainActivity main = mainOnTab(R.id.advance_layout);
        // The advance tab uses its own field and button ids, account_no and proceed, not accEdtVw
        // and proceedTxtVw.
        MakeAdvanceBilll advance = open(MakeAdvanceBilll.class, lookUp(main, R.id.account_no, R.id.proceed, "AB1234567890"));
        assertEquals("Kavita Sharma", text(advance, R.id.name));
        ((TextView) advance.findViewById(R.id.amount)).setText(".");
        // An amount of just "." is refused with an error set on the amount field.
        advance.findViewById(R.id.paymentLayout).performClick();
        assertEquals("Please enter valid Amount", String.valueOf(((TextView) advance.findViewById(R.id.amount)).getError()));
        ((TextView) advance.findViewById(R.id.amount)).setText("500");
        // With a valid amount, PaymentModeActivity gets the account as "acno" and the typed
        // amount, and the advance screen finishes itself.
        advance.findViewById(R.id.paymentLayout).performClick();
        PaymentModeActivity mode = open(PaymentModeActivity.class, shadowOf(advance).getNextStartedActivity());
        assertEquals("AB1234567890", mode.getIntent().getStringExtra("acno"));
        assertEquals("500", mode.getIntent().getStringExtra("Amount"));
        assertTrue(advance.isFinishing());
        // A new main screen opened on the advance tab shows the same account again, so the account
        // number outlives the finished screen.
        assertEquals("AB1234567890", text(mainOnTab(R.id.advance_layout), R.id.account_no));
    }
}
