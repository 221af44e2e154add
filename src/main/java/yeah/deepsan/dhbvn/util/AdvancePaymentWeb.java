/*
 * Shows an advance-payment page inside a full-screen WebView and tracks whether the user reached
 * the gateway's response page. onCreate builds a non-cancelable progress dialog, installs a
 * WebViewClient and loads the pay-bill page with amount, name, mode and account number taken from
 * the launching Intent. The client hides the progress when a page finishes, records a
 * response-page URL in webUrl, and reports load errors; onResume and onPause toggle isResumed,
 * which decides whether in-page links are followed. onBackPressed reads webUrl to decide whether
 * to set the payment flag true and close, or set it false and ask through the managed dialog with
 * id 10 whether to exit.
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

public class AdvancePaymentWeb extends Activity {

    private WebView webView;
    private static final String TAG = "Main";
    /**
     * Holds this activity so the anonymous client and dialog listeners have a Context for dialogs
     * and PreferenceUtil lookups.
     */
    Context con;
    AlertDialog alertDialog;
    private Dialog progress;
    /**
     * Set only by onResume and onPause; while false, link taps inside the page are swallowed
     * rather than loaded.
     */
    boolean isResumed = false;
    /**
     * Starts empty so the response-page checks in onBackPressed stay false until onPageFinished
     * stores a matching URL.
     */
    private String webUrl = "";

    private static final List<String> PERMISSIONS = Arrays.asList(
            "offline_access", "publish_stream", "email", "user_photos",
            "publish_checkins", "photo_upload", "read_stream");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        con = this;

        progress = new Dialog(con);
        // It must be requested before setContentView, or the call throws.
        progress.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progress.setContentView(R.layout.progress);
        // Back cannot dismiss the progress dialog; it goes away only in onPageFinished or onPause.
        progress.setCancelable(false);

        this.webView = new WebView(this);
        setContentView(this.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        try {
            // Shown before the first load so it covers the wait until the first onPageFinished.
            progress.show();
            webView.setWebViewClient(new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {

                    if (isResumed) {
                        view.loadUrl(url);
                    }
                    // Returning true means the WebView never follows a link by itself; the
                    // explicit loadUrl above is the only way navigation continues, so taps made
                    // while paused are dropped.
                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {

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

                    // Kept in the field so onPause can dismiss it.
                    alertDialog = new AlertDialog.Builder(con).create();
                    alertDialog.setTitle("Info");
                    alertDialog.setIcon(R.drawable.ic_action_info);
                    alertDialog.setMessage("User Cancelled The Request Or There Is Any Issue To  Connect With Payment Gateway. Please Try Again !");
                    alertDialog.setButton("OK",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                }
                            });

                    // While the progress dialog is still up, the error alert is built but not
                    // shown; it appears only for errors reported after the progress has gone.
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


            // Intent extras are inserted as given; a missing extra becomes the text null in the
            // query, and if this block throws, url_load stays null and the loaded address ends in
            // null.
            url_load = "&amt=" + getIntent().getStringExtra("Amount") + "&Name=" + getIntent().getStringExtra("Name") +
                    "&mode=" + getIntent().getStringExtra("mode") + "&acno=" + getIntent().getStringExtra("acno") +
                    "&isAdvance=1";


        } catch (Exception e) {
            e.printStackTrace();
        }



        // The address is SERVER1 plus PAGE_MOBILE_PAY_BILL, which already carries method=3 and a
        // trailing ampersand, followed by the advance parameters ending with isAdvance=1.
        webView.loadUrl(Constants.SERVER1 + Constants.PAGE_MOBILE_PAY_BILL + url_load);

        Log.e("webbbb", Constants.SERVER1 + Constants.PAGE_MOBILE_PAY_BILL + url_load);


    }

    @Override
    public void onPause() {

        super.onPause();
        // Clearing the flag first stops shouldOverrideUrlLoading from loading new pages while the
        // activity is in the background.
        isResumed = false;

        // Both dialogs are dismissed here so neither stays attached to a window that is going
        // away; the fields themselves are not cleared.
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


        // The payment flag in PreferenceUtil becomes true only when a response page has finished
        // loading; the activity then closes without asking.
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

            // With nothing to go back to, only the flag reset and the exit question happen; the
            // activity stays open unless the user answers Yes.
            PreferenceUtil.getInstance(con).setISPAY(false);
            openMyDialog(null);

        }

    }

    public void openMyDialog(View v) {
        // showDialog uses the Activity's managed-dialog mechanism, which calls onCreateDialog for
        // id 10 the first time and reuses that same dialog on later calls.
        showDialog(10);
    }

    @Override
    protected Dialog onCreateDialog(int id) {

        // Only id 10 is built here; other ids fall through to the Activity default. Yes finishes
        // the activity; No just closes the dialog, since AlertDialog buttons dismiss it after
        // their listener runs.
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
