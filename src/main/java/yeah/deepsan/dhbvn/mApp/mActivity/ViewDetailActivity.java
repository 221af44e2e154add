/*
 * Shows one payment receipt fetched from the server and lets the user save it as a PDF. onCreate
 * binds the views and, when a connection exists, getDetails requests the receipt by the
 * referenceId extra, turns the XML reply into JSON and fills the read-only fields. The floating
 * button first makes sure write-storage permission is held; then requestDownloadReceipt asks a
 * second endpoint for a file name and hands the built PDF URL to DownloadPDF. The isResumed flag,
 * set in onResume and cleared in onPause, gates the network callbacks so alerts appear only while
 * the screen is in front.
 */
package yeah.deepsan.dhbvn.mApp.mActivity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

import yeah.deepsan.dhbvn.R;
import yeah.deepsan.dhbvn.mApp.mAsync.DownloadPDF;
import yeah.deepsan.dhbvn.mApp.mCommonUtil.CheckInternetUtil;
import yeah.deepsan.dhbvn.mApp.mCommonUtil.DialogUtil;
import yeah.deepsan.dhbvn.util.Constants;

public class ViewDetailActivity extends AppCompatActivity {

    ImageView backImgVw;
    FloatingActionButton fab;
    EditText stampEdtVw, nameEdtVw, referEdtVw, transEdtVw, accountEdtVw, ofrNameEdtVw, printEdtVw, modeEdtVw, instNoEdtVw, instDateEdtVw, bankEdtVw, branchEdtVw, instAmountEdtVw, payModeEdtVw, conNameEdtVw, figureEdtVw;
    /**
     * Set to this in init before any request starts, because the callbacks pass it to DialogUtil
     * and test it for null.
     */
    Context context;
    DownloadPDF downloadPDF;
    /**
     * Progress dialog of whichever request started last; getDetails and requestDownloadReceipt
     * each replace it, and onPause dismisses it.
     */
    Dialog dialog;
    /**
     * True only between onResume and onPause; the HTTP callbacks read it so a reply arriving after
     * the user has left the screen shows no alert.
     */
    boolean isResumed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_detail);
        init();
        bindListener();
    }

    @Override
    public void onPause() {
        super.onPause();
        isResumed = false;
        // Dismisses every dialog that could still be open, including the static ones held by
        // DialogUtil and DownloadPDF, so none outlives the paused window.
        if (dialog != null)
            dialog.dismiss();
        if (DialogUtil.alert != null)
            DialogUtil.alert.dismiss();
        if (DownloadPDF.dialog != null)
            DownloadPDF.dialog.dismiss();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;
    }

    private void init() {
        backImgVw = findViewById(R.id.backImgVw);
        fab = findViewById(R.id.fab);
        stampEdtVw = findViewById(R.id.stampEdtVw);
        nameEdtVw = findViewById(R.id.nameEdtVw);
        referEdtVw = findViewById(R.id.referEdtVw);
        transEdtVw = findViewById(R.id.transEdtVw);
        accountEdtVw = findViewById(R.id.accountEdtVw);
        ofrNameEdtVw = findViewById(R.id.ofrNameEdtVw);
        printEdtVw = findViewById(R.id.printEdtVw);
        modeEdtVw = findViewById(R.id.modeEdtVw);
        instNoEdtVw = findViewById(R.id.instNoEdtVw);
        instDateEdtVw = findViewById(R.id.instDateEdtVw);
        bankEdtVw = findViewById(R.id.bankEdtVw);
        branchEdtVw = findViewById(R.id.branchEdtVw);
        instAmountEdtVw = findViewById(R.id.instAmountEdtVw);
        payModeEdtVw = findViewById(R.id.payModeEdtVw);
        conNameEdtVw = findViewById(R.id.conNameEdtVw);
        figureEdtVw = findViewById(R.id.figureEdtVw);
        context = this;
        // Without a connection no request is made and the fields stay empty; the user only sees
        // the alert.
        if (CheckInternetUtil.isConnected(this)) {
            getDetails();
        } else
            DialogUtil.showDialogOK("Alert!", "No Internet Connection", this);
    }

    private void getDetails() {
        // The dialog cannot be cancelled by the user, so it stays until a callback or onPause
        // dismisses it.
        dialog = new Dialog(this);
        dialog.setContentView(R.layout.progress);
        dialog.setTitle(null);
        dialog.setCancelable(false);
        dialog.show();
        // The reference ID comes from the extra that HistoryAdaptar puts on the intent and is
        // appended to the query string as is.
        String url = Constants.SERVER + Constants.METHOD_VIEW_RECIEPT + "&ReferenceID=" + getIntent().getStringExtra("referenceId");
        Constants.getClient().get(this, url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                dialog.dismiss();
                try {
                    // The reply is XML with a root element named XML, so a body like
                    // <XML><Status>1</Status>...</XML> becomes an object whose XML key holds the
                    // Status and other tags.
                    JSONObject mainJson = XML.toJSONObject(new String(responseBody, "UTF-8")).getJSONObject("XML");
                    // Status "1", in any case, means the record was found. Any other value shows
                    // the server's Response text instead, while the screen is resumed.
                    if (mainJson.getString("Status").equalsIgnoreCase("1")) {
                        stampEdtVw.setText(mainJson.getString("Stamp"));
                        referEdtVw.setText(mainJson.getString("ReferenceID"));
                        // The account number comes from the intent extra, not from the reply.
                        accountEdtVw.setText(getIntent().getStringExtra("accNo"));
                        nameEdtVw.setText(mainJson.getString("ConsumerName"));
                        ofrNameEdtVw.setText(mainJson.getString("OfficeName"));
                        transEdtVw.setText(mainJson.getString("TransactionID"));
                        printEdtVw.setText(mainJson.getString("PrintStatus"));
                        modeEdtVw.setText(mainJson.getString("Mode"));
                        // InstrumentNo and Bank use optString, so a missing tag leaves that field
                        // empty; every getString throws JSONException on a missing key, which the
                        // catch below handles after the earlier fields have already been filled.
                        instNoEdtVw.setText(mainJson.optString("InstrumentNo"));
                        bankEdtVw.setText(mainJson.optString("Bank"));
                        branchEdtVw.setText(mainJson.getString("Branch"));
                        instAmountEdtVw.setText(mainJson.getString("InstrumentAmount"));
                        // Joins two tags, e.g. PaymentMode Cash and ContactName A give "Cash (A)".
                        payModeEdtVw.setText(mainJson.getString("PaymentMode") + " (" + mainJson.getString("ContactName") + ")");
                        // The amount in words gets a suffix, e.g. ONE HUNDRED becomes ONE HUNDRED
                        // ONLY.
                        figureEdtVw.setText(mainJson.getString("FIGURE") + " ONLY");
                    } else if (isResumed)
                        DialogUtil.showDialogOK("Alert!", mainJson.getString("Response"), context);
                } catch (UnsupportedEncodingException | JSONException e) {
                    // Parse errors are only logged; no alert is shown, and the progress dialog was
                    // already dismissed at the top of onSuccess.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Dialog handling runs only while resumed; if the screen is paused, onPause has
                // already dismissed the progress dialog.
                if (context != null) {
                    if (isResumed) {
                        dialog.dismiss();
                        DialogUtil.showDialogOK(null, "Internet Connection Speed is Too Slow", ViewDetailActivity.this);
                    }
                }
            }
        });
    }

    private void bindListener() {
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 56 must match the check in onRequestPermissionsResult; if
                // permission is already held, the download starts at once.
                if (ContextCompat.checkSelfPermission(ViewDetailActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                    ActivityCompat.requestPermissions(ViewDetailActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 56);
                else
                    requestDownloadReceipt();
            }
        });
        backImgVw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 56) {
            // Empty arrays mean the permission request was interrupted, so nothing is shown.
            if (permissions.length == 0 || grantResults.length == 0)
                return;
            // Only a single granted result counts; the download then proceeds just as a press with
            // permission already held would.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(context, "Permission granted", Toast.LENGTH_SHORT).show();
                requestDownloadReceipt();
            } else
                Toast.makeText(context, "Permission not granted,Please go to setting to grant permission", Toast.LENGTH_LONG).show();
        }
    }

    private void requestDownloadReceipt() {
        // Replaces the dialog field, so onPause dismisses this one; the same dialog is also handed
        // to DownloadPDF with the URL.
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.progress);
        dialog.setCancelable(false);
        dialog.show();
        // This endpoint answers with a plain-text file name rather than XML.
        String url = Constants.SERVER2 + "ReferenceID=" + getIntent().getStringExtra("referenceId");
        Constants.getClient().get(context, url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // If the screen is paused when the name arrives, nothing is downloaded.
                if (context != null) {
                    if (isResumed) {
                        try {
                            String fileName = new String(responseBody, "UTF-8");
                            // E.g. a body of abc.pdf gives SERVER1 followed by abc.pdf as the URL,
                            // and abc.pdf is also passed to DownloadPDF as the file name.
                            String pdfUrl = Constants.SERVER1.concat(fileName);
                            new DownloadPDF(dialog, pdfUrl, context, fileName, "BillReceipt").execute();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (context != null) {
                    if (isResumed) {
                        dialog.dismiss();
                        DialogUtil.showDialogOK(null, "Internet Connection Speed is Too Slow", ViewDetailActivity.this);
                    }
                }
            }
        });
    }

}
