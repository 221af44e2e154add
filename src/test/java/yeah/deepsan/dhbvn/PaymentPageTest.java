/*
 * Robolectric tests of the payment WebView screens Web and AdvancePaymentWeb: each is built from
 * an Intent, the URL its WebView loaded is checked, and that page is fetched with TestSupport.call
 * so its Pay link can be followed. The shadow WebView records the last loaded URL rather than
 * fetching it, so pages are read through the server and WebViewClient callbacks are invoked by
 * hand. The server's payment approval is shared state: approvedPaymentShowsInHistory turns it on
 * and the @After method turns it off again.
 */
package yeah.deepsan.dhbvn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import yeah.deepsan.dhbvn.mApp.mActivity.MainActivity;
import yeah.deepsan.dhbvn.mApp.mActivity.ViewDetailActivity;
import yeah.deepsan.dhbvn.mApp.mCommonUtil.PreferenceUtil;
import yeah.deepsan.dhbvn.util.AdvancePaymentWeb;
import yeah.deepsan.dhbvn.util.Constants;
import yeah.deepsan.dhbvn.util.Web;

/** Bill and advance payments end on the pay-bill page in a WebView; the stand-in's gateway answers unpaid. */
@RunWith(RobolectricTestRunner.class)
public class PaymentPageTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
        TestSupport.freshApp();
    }

    @After
    public void unpaid() throws Exception {
        // Runs after every test, failing ones included, so approval switched on by one test cannot
        // reach the next.
        TestSupport.server().approvePayments(false);
    }

    private static WebView webView(Activity page) {
        // The screen's WebView is expected to be the first child of the content view; any other
        // layout makes this cast fail.
        return (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** The page the WebView loaded, fetched from the stand-in, and the link its Pay button follows. */
    private static String payLink(WebView view) throws Exception {
        // Strips the SERVER1 prefix to get the path for TestSupport.call, and encodes spaces
        // because the loaded URL keeps them raw, as in Name=Ram Kumar.
        String page = TestSupport.call(shadowOf(view).getLastLoadedUrl().substring(Constants.SERVER1.length()).replace(" ", "%20"));
        // The leading greedy .* makes the capture the last href under /mobile/ in the page, and
        // &amp; is turned back into & so the link can be called as is; with no such href the whole
        // page comes back unchanged.
        return page.replaceAll("(?s).*href=\"/mobile/([^\"]*)\".*", "$1").replace("&amp;", "&");
    }

    @Test
    public void paymentPageLoadsBillAndBackAsksUntilResponsePage() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Web.class).putExtra("ReferenceID", "REF1001")
                .putExtra("Amount", "1250.75").putExtra("Name", "Ram Kumar").putExtra("mode", "12").putExtra("TransactionType", "BILL");
        Web web = Robolectric.buildActivity(Web.class, intent).setup().get();
        WebView view = webView(web);
        // The extras appear in the URL in a fixed order, with the name unencoded and deviceid left
        // empty.
        assertEquals(Constants.SERVER1 + "mobilepaybill.aspx?method=3&ReferenceID=REF1001&Amount=1250.75&Name=Ram Kumar&mode=12&TransactionType=BILL&deviceid=",
                shadowOf(view).getLastLoadedUrl());
        String link = payLink(view);
        assertTrue(link, link.startsWith("MobPaymentResponsePaytm.aspx?ReferenceID=REF1001&Amount=1250.75"));
        // With approval off, following the Pay link yields the page saying the payment was not
        // made.
        assertTrue(TestSupport.call(link).contains("The payment was not made."));

        // Before any response page has finished, Back only asks to exit and the screen stays open.
        web.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Do You Really Want To Exit? ", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        assertTrue(!web.isFinishing());

        // Reporting the response page as finished, then a connection error on it, raises the
        // cancel alert; after that Back finishes the screen and the pay flag in preferences is
        // set.
        shadowOf(view).getWebViewClient().onPageFinished(view, Constants.SERVER1 + link);
        shadowOf(view).getWebViewClient().onReceivedError(view, -2, "net::ERR_CONNECTION_REFUSED", Constants.SERVER1 + link);
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(error.isShowing());
        assertTrue(shadowOf(error).getMessage().toString().startsWith("User Cancelled The Request"));
        web.onBackPressed();
        assertTrue(web.isFinishing());
        assertTrue(PreferenceUtil.getInstance(web).isPay());
    }

    @Test
    public void advancePaymentPageCarriesAccount() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdvancePaymentWeb.class).putExtra("Amount", "300")
                .putExtra("Name", "Kavita").putExtra("mode", "4").putExtra("acno", "AB1234567890");
        AdvancePaymentWeb web = Robolectric.buildActivity(AdvancePaymentWeb.class, intent).setup().get();
        // The advance URL sends the amount as amt with acno and isAdvance=1, and its Pay link goes
        // to MobPaymentResponse.aspx rather than the Paytm response page.
        assertEquals(Constants.SERVER1 + "mobilepaybill.aspx?method=3&&amt=300&Name=Kavita&mode=4&acno=AB1234567890&isAdvance=1",
                shadowOf(webView(web)).getLastLoadedUrl());
        assertTrue(payLink(webView(web)).startsWith("MobPaymentResponse.aspx?acno=AB1234567890&isAdvance=1&Amount=300"));
    }

    @Test
    public void approvedPaymentShowsInHistory() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Web.class).putExtra("ReferenceID", "REF3001")
                .putExtra("Amount", "2100").putExtra("Name", "Mohan").putExtra("mode", "14").putExtra("TransactionType", "BILL");
        Web web = Robolectric.buildActivity(Web.class, intent).setup().get();
        // Approval is switched on after the page is loaded but before the Pay link is followed, so
        // that call records a paid bill.
        TestSupport.server().approvePayments(true);
        assertTrue(TestSupport.call(payLink(webView(web))).contains("Payment successful"));

        MainActivity main = BillsTest.mainOnTab(R.id.historyLayout);
        ViewDetailActivity receipt = BillsTest.open(ViewDetailActivity.class,
                BillsTest.lookUp(main, R.id.accEdtVw, R.id.proceedTxtVw, "HR123456789"));
        // The paid bill shows up as the account's only receipt, opened directly, with 2100 in
        // words.
        TestSupport.idleUntil(() -> BillsTest.text(receipt, R.id.figureEdtVw).length() > 0);
        assertEquals("TWO THOUSAND ONE HUNDRED RUPEES ONLY", BillsTest.text(receipt, R.id.figureEdtVw));
        // The bill lookup for the same account now reports a net amount of 0.
        assertTrue(TestSupport.call("MobileListener.aspx?method=2&AccountNo=HR123456789").contains("<NetAmount>0</NetAmount>"));
    }
}
