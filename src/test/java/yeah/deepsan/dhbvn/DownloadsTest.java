/*
 * Robolectric tests of the download action on bill and receipt screens. The screen fetches the PDF
 * from the server, saves it under the app's external files Download folder and starts an
 * ACTION_VIEW Intent for it; it falls back to a portal URL when there is no PDF, and shows an
 * alert when the download fails. Each test builds its screen straight from an Intent, triggers the
 * download control and, where a file was saved, reads it back to search its PDF text.
 */
package yeah.deepsan.dhbvn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import yeah.deepsan.dhbvn.mApp.mActivity.ViewBillActivity;
import yeah.deepsan.dhbvn.mApp.mActivity.ViewDetailActivity;
import yeah.deepsan.dhbvn.mApp.mCommonUtil.DialogUtil;
import yeah.deepsan.dhbvn.mApp.mModel.ViewBillModel;

/** The bill and receipt PDFs, downloaded from the stand-in and opened. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
        TestSupport.freshApp();
        // WRITE_EXTERNAL_STORAGE is granted before any screen is built, so every test starts with
        // it held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Builds ViewBillActivity as if opened from the bill list, with a ViewBillModel holding only
     * account, transaction id and a zero amount; the server picks the PDF by account and
     * transaction id.
     */
    private static ViewBillActivity billScreen(String account, String transactionId) {
        ViewBillModel bill = new ViewBillModel();
        bill.setAccountNo(account);
        bill.setTransactionID(transactionId);
        bill.setAmount("0");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewBillActivity.class)
                .putExtra("fragment", "ViewBillList").putExtra("billData", bill).putExtra("accNo", account);
        return Robolectric.buildActivity(ViewBillActivity.class, intent).setup().get();
    }

    /** The opened PDF's saved file, checked to be the one the viewer intent names. */
    private static String openedPdf(Intent view, String folder, String name) throws Exception {
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // The viewer must be allowed to read the URI, and the URI must end in the same folder and
        // file name the file is read from below.
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertTrue(view.getData().toString(), view.getData().toString().endsWith("/" + folder + "/" + name));
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "Download/" + folder + "/" + name);
        // ISO-8859-1 maps each byte to one char, so the binary PDF can be searched as text without
        // decoding errors.
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
    }

    @Test
    public void billPdfIsSavedAndOpened() throws Exception {
        ViewBillActivity bill = billScreen("HR123456789", "TXN3001");
        shadowOf(bill).clickMenuItem(R.id.action_download);
        // Bill PDFs go under ElectricityBill as Bill_<account>_<transaction>.pdf, and each text
        // line appears as a bracketed PDF string such as (BillNo: B3001).
        String pdf = openedPdf(TestSupport.started(bill), "ElectricityBill", "Bill_HR123456789_TXN3001.pdf");
        assertTrue(pdf.startsWith("%PDF-"));
        assertTrue(pdf.contains("(BillNo: B3001)"));
        assertTrue(pdf.contains("(Name: Mohan Lal)"));
    }

    @Test
    public void receiptPdfIsSavedAndOpened() throws Exception {
        ViewDetailActivity detail = Robolectric.buildActivity(ViewDetailActivity.class,
                new Intent().putExtra("referenceId", "RCP7001").putExtra("accNo", "AB1234567890")).setup().get();
        detail.findViewById(R.id.fab).performClick();
        // Receipts go under BillReceipt as Receipt_<referenceId>.pdf; parentheses inside a PDF
        // string are escaped with a backslash, written doubled in the Java literal.
        String pdf = openedPdf(TestSupport.started(detail), "BillReceipt", "Receipt_RCP7001.pdf");
        assertTrue(pdf.contains("(Amount: 450 \\(FOUR HUNDRED FIFTY RUPEES ONLY\\))"));
    }

    @Test
    public void billWithoutPdfOpensPortal() throws Exception {
        // TXN9999 has no PDF on the server, so instead of saving a file the screen starts a VIEW
        // Intent for a URL ending in /web/portal/auth.
        ViewBillActivity bill = billScreen("HR123456789", "TXN9999");
        shadowOf(bill).clickMenuItem(R.id.action_download);
        Intent portal = TestSupport.started(bill);
        assertEquals(Intent.ACTION_VIEW, portal.getAction());
        assertTrue(portal.getData().toString().endsWith("/web/portal/auth"));
    }

    @Test
    public void failedDownloadShowsReason() throws Exception {
        ViewDetailActivity detail = Robolectric.buildActivity(ViewDetailActivity.class,
                new Intent().putExtra("referenceId", "RCP0000").putExtra("accNo", "1234567890")).setup().get();
        // RCP0000 already fails when the screen opens, with the server's reason; the alert is
        // cleared so the download's own alert can be read.
        assertEquals("Invalid reference ID", TestSupport.alertMessage());
        DialogUtil.alert = null;
        detail.findViewById(R.id.fab).performClick();
        // The failed download puts the HTTP status in its alert and starts no viewer.
        assertEquals("Download failed: 404 Not Found", TestSupport.alertMessage());
        assertEquals(null, shadowOf(detail).getNextStartedActivity());
    }
}
