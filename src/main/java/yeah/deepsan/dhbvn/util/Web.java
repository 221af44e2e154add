/*
 * Runs the bill-payment page in a full-screen WebView the same way AdvancePaymentWeb does,
 * differing only in the query it sends: reference id, amount, name, mode and transaction type from
 * the launching Intent, plus the device id held by PreferenceUtil. A progress dialog covers the
 * first load, the WebViewClient keeps the last gateway response URL in webUrl, and the isResumed
 * flag set by onResume and onPause decides whether in-page links are followed. On back, reaching a
 * response page sets the PreferenceUtil payment flag to true and closes; otherwise the flag is set
 * false and the managed exit dialog asks for confirmation.
 */
package yeah.deepsan.dhbvn.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Arrays;
import java.util.List;

import yeah.deepsan.dhbvn.R;
import yeah.deepsan.dhbvn.mApp.mCommonUtil.PreferenceUtil;

public class Web extends Activity {

    private WebView webView;
    private static final String TAG = "Main";
    /**
     * Activity context shared with the anonymous client and dialog listeners, where this refers to
     * the listener instead.
     */
    Context con;
    AlertDialog alertDialog;
    private Dialog progress;
    /**
     * Flipped only in onResume and onPause; the WebViewClient reads it before following a link.
     */
    boolean isResumed = false;
    /**
     * Empty until a gateway response page finishes loading, which keeps both contains checks in
     * onBackPressed false.
     */
    private String webUrl = "";

    private static final List<String> PERMISSIONS = Arrays.asList(
            "offline_access", "publish_stream", "email", "user_photos",
            "publish_checkins", "photo_upload", "read_stream");

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        con = this;
        progress = new Dialog(con);
        // It must be requested before setContentView, or the call throws.
        progress.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progress.setContentView(R.layout.progress);
        // Cannot be dismissed with back; only onPageFinished or onPause remove it.
        progress.setCancelable(false);

        this.webView = new WebView(this);
        setContentView(this.webView);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        try {
            // Opened before the client and first load are set up, so it is already visible when
            // the first page starts.
            progress.show();
            webView.setWebViewClient(new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {

                    if (isResumed) {
                        view.loadUrl(url);
                    }
                    // True tells the WebView not to navigate on its own; the page changes only
                    // through the loadUrl call above, so a tap while the activity is paused goes
                    // nowhere.
                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {

                    // Any page finish hides the progress; the isShowing check makes later finishes
                    // do nothing here.
                    if (progress.isShowing()) {
                        progress.dismiss();
                    }


                    // Remember when the payment gateway has returned to a response page
                    if (url.contains(Constants.SERVER1 +
                            "MobPaymentResponsePaytm.aspx") || url.contains(Constants.SERVER1 +
                            "MobPaymentResponse.aspx")) {

                        webUrl = url;
                    }
                }

                @Override
                public void onReceivedError(WebView view, int errorCode,
                                            String description, String failingUrl) {

                    // Stored in the field so onPause can close it if the activity leaves the
                    // foreground.
                    alertDialog = new AlertDialog.Builder(con).create();
                    alertDialog.setTitle("Info");
                    alertDialog.setIcon(R.drawable.ic_action_info);
                    alertDialog
                            .setMessage("User Cancelled The Request Or There Is Any Issue To  Connect With Payment Gateway. Please Try Again !");
                    alertDialog.setButton("OK",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                }
                            });
                    // An error reported while the progress dialog still shows is not surfaced; the
                    // alert appears only once the progress has been dismissed.
                    if (progress != null && progress.isShowing()) {

                    } else {
                        alertDialog.show();
                    }
                }

            });

        } catch (Exception e) {
            e.printStackTrace();
        }

        String url_load = null;
        try {


            // For example ReferenceID R1, Amount 100, Name N, mode M, TransactionType T and device
            // id D give ReferenceID=R1&Amount=100&Name=N&mode=M&TransactionType=T&deviceid=D; a
            // missing extra appears as the text null, and values are not URL-encoded.
            url_load = "ReferenceID=" + getIntent().getStringExtra("ReferenceID") + "&Amount=" + getIntent().getStringExtra("Amount") + "&Name=" + getIntent().getStringExtra("Name") + "&mode=" + getIntent().getStringExtra("mode") + "&TransactionType=" + getIntent().getStringExtra("TransactionType")
                    + "&deviceid=" + PreferenceUtil.getInstance(getApplicationContext()).getDeviceId();


        } catch (Exception e) {
            e.printStackTrace();
        }



        // PAGE_MOBILE_PAY_BILL ends with an ampersand, so the query text above starts directly
        // with its first key; if building it threw, the address ends in null.
        webView.loadUrl(Constants.SERVER1 + Constants.PAGE_MOBILE_PAY_BILL + url_load);

        Log.e("webbbb", Constants.SERVER1 + Constants.PAGE_MOBILE_PAY_BILL + url_load);


    }

    @Override
    public void onPause() {

        super.onPause();
        // Clearing the flag first means no link is loaded after the activity has lost the
        // foreground.
        isResumed = false;
        // Dismissing both dialogs here keeps them from outliving the activity's window; the fields
        // are not cleared.
        if (progress != null) {
            progress.dismiss();
        }
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
    }

    @Override
    public void onResume() {

        super.onResume();
        isResumed = true;
    }

    @Override
    public void onBackPressed() {


        // Only a response page recorded in webUrl counts as a completed payment; it sets the flag
        // true and closes without a question.
        if (webUrl.contains(Constants.SERVER1 +
                "MobPaymentResponsePaytm.aspx") || webUrl.contains(Constants.SERVER1 +
                "MobPaymentResponse.aspx")) {
            PreferenceUtil.getInstance(con).setISPAY(true);


            finish();
        } else if (webView.isFocused() && webView.canGoBack()) {
            PreferenceUtil.getInstance(con).setISPAY(false);
            openMyDialog(null);
            webView.goBack();
        } else {

            // With no history, the flag is reset and the exit question is shown; the activity
            // stays until Yes is chosen.
            PreferenceUtil.getInstance(con).setISPAY(false);
            openMyDialog(null);

        }

    }

    public void openMyDialog(View v) {
        // Managed dialog: the Activity calls onCreateDialog for id 10 once and shows the same
        // instance on later calls.
        showDialog(10);
    }

    @Override
    protected Dialog onCreateDialog(int id) {

        // id 10 is the exit question; any other id gets the Activity default. Yes finishes the
        // activity, while No only closes the dialog.
        switch (id) {
            case 10:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Info");
                builder.setIcon(R.drawable.ic_action_info);
                builder.setMessage("Do You Really Want To Exit? ")
                        .setCancelable(true)
                        .setPositiveButton("Yes",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int id) {
                                        finish();
                                    }
                                })
                        .setNegativeButton("No",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int id) {

                                    }
                                });
                return builder.create();
            default:
                return super.onCreateDialog(id);
        }


    }


}
