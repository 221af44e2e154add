/*
 * Displays one bill's details and, in the Payment flow, lets the user go on to pay it; the
 * view-only flows offer a PDF download of the bill. onCreate reads the "fragment" extra to pick
 * one of three sources. Payment supplies XML with the fields directly under an XML root,
 * ViewBillList a serialized ViewBillModel, and ViewBill XML with a nested Data element. It copies
 * the values into string fields, and init then writes them into the views, so parsing must finish
 * before init runs. The same "fragment" value decides which menu is inflated, whether the pay
 * button and payment row show, and whether the collapsing toolbar toggles the info item.
 */
package yeah.deepsan.dhbvn.mApp.mActivity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

import yeah.deepsan.dhbvn.R;
import yeah.deepsan.dhbvn.mApp.mAsync.DownloadPDF;
import yeah.deepsan.dhbvn.mApp.mCommonUtil.DialogUtil;
import yeah.deepsan.dhbvn.mApp.mCommonUtil.PreferenceUtil;
import yeah.deepsan.dhbvn.mApp.mModel.ViewBillModel;
import yeah.deepsan.dhbvn.util.Constants;

public class ViewBillActivity extends AppCompatActivity {
    EditText grossEdtVw,surchargeEdtVw,netAmountEdtVw,cheqDateEdtVw,cashDateEdtVw,billDateEdtVw,billEdtVw,transEdtVw,referEdtVw,addressEdtVw,nameEdtVw,accountEdtVw;
    /**
     * Bill values kept as strings and filled once in onCreate from whichever source "fragment"
     * selects; any field not reached before a parse failure stays null.
     */
    String billAmount,ReferenceID,TransactionID,TransactionType,Name,AccountNo,Address,BillNo,BillDate,CashDueDate,ChequeDueDate,GrossAmount,Surcharge,NetAmount,Stamp;
    FloatingActionButton fab;
     String regx="[|?*<\\\":>+\\\\[\\\\]/']";
    Context context;
    LinearLayout paymentLayout;
    Dialog progress;
    private Menu menu;
    DownloadPDF downloadPDF;
    AlertDialog alert;
    /**
     * Foreground flag set in onResume and cleared in onPause; the download callbacks return early
     * while it is false, so they never touch dialogs or start activities after the screen has
     * paused.
     */
    boolean isResumed = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_bill);
        try {
            // The "fragment" extra must be present, since getStringExtra returns null when it is
            // absent and equalsIgnoreCase would then throw; matching ignores case, so "payment"
            // also takes this branch.
            if (getIntent().getStringExtra("fragment").equalsIgnoreCase("Payment")) {
                // XML.toJSONObject turns each element into a key, so here the bill fields must be
                // direct children of the XML root; a missing child makes getString throw and jumps
                // to the catch, leaving every later field null.
                JSONObject obj = XML.toJSONObject(getIntent().getStringExtra("billData"));
                JSONObject rootObj = obj.getJSONObject("XML");
                billAmount = rootObj.getString("Amount");
                ReferenceID = rootObj.getString("ReferenceID");
                TransactionID = rootObj.getString("TransactionID");
                TransactionType = rootObj.getString("TransactionType");
                Name = rootObj.getString("Name");
                // The account number comes from the caller's extra, not from the XML.
                AccountNo =getIntent().getStringExtra("accNo");
                Address = rootObj.getString("Address");
                BillNo = rootObj.getString("BillNo");
                BillDate = rootObj.getString("BillDate");
                CashDueDate = rootObj.getString("CashDueDate");
                ChequeDueDate = rootObj.getString("ChequeDueDate");
                GrossAmount = rootObj.getString("GrossAmount");
                Surcharge = rootObj.getString("Surcharge");
                NetAmount = rootObj.getString("NetAmount");
                Stamp = rootObj.getString("Stamp");
            } else if(getIntent().getStringExtra("fragment").equalsIgnoreCase("ViewBillList")){
                // This path reuses a model already built by ViewBillListActivity, so no parsing
                // happens and no JSONException can arise here.
                ViewBillModel viewBillModel = (ViewBillModel) getIntent().getSerializableExtra("billData");
                ReferenceID = viewBillModel.getReferenceID();
                TransactionID = viewBillModel.getTransactionID();
                TransactionType = viewBillModel.getTransactionType();
                Name = viewBillModel.getName();
                AccountNo = viewBillModel.getAccountNo();
                Address = viewBillModel.getAddress();
                BillNo = viewBillModel.getBillNo();
                BillDate = viewBillModel.getBillDate();
                CashDueDate = viewBillModel.getCashDueDate();
                ChequeDueDate = viewBillModel.getChequeDueDate();
                GrossAmount = viewBillModel.getGrossAmount();
                Surcharge = viewBillModel.getSurcharge();
                NetAmount = viewBillModel.getNetAmount();
                Stamp = viewBillModel.getStamp();
                billAmount = viewBillModel.getAmount();
            }else if (getIntent().getStringExtra("fragment").equalsIgnoreCase("ViewBill")) {
                JSONObject obj = XML.toJSONObject(getIntent().getStringExtra("billData"));
                JSONObject rootObj = obj.getJSONObject("XML");
                // Unlike the Payment branch, ViewBill responses nest the fields one level deeper,
                // inside a Data element under XML.
                JSONObject dataObj = rootObj.getJSONObject("Data");
                billAmount = dataObj.getString("Amount");
                ReferenceID = dataObj.getString("ReferenceID");
                TransactionID = dataObj.getString("TransactionID");
                TransactionType = dataObj.getString("TransactionType");
                Name = dataObj.getString("Name");
                AccountNo =getIntent().getStringExtra("accNo");
                Address = dataObj.getString("Address");
                BillNo = dataObj.getString("BillNo");
                BillDate = dataObj.getString("BillDate");
                CashDueDate = dataObj.getString("CashDueDate");
                ChequeDueDate = dataObj.getString("ChequeDueDate");
                GrossAmount = dataObj.getString("GrossAmount");
                Surcharge = dataObj.getString("Surcharge");
                NetAmount = dataObj.getString("NetAmount");
                Stamp = dataObj.getString("Stamp");
            }
        } catch (JSONException e) {
            // A parse failure is only logged; the screen is still built from whatever fields were
            // read before the failing key.
            e.printStackTrace();
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        // String concatenation turns an unset billAmount into the text "null" in the title.
        toolbar.setTitle("Rs."+billAmount);
        toolbar.setLogo(R.drawable.ic_launcher);
        setSupportActionBar(toolbar);
        final AppBarLayout appBar = findViewById(R.id.app_bar);
        paymentLayout = findViewById(R.id.paymentLayout);
        // Shows the info action once the app bar is fully collapsed and hides it again on the
        // first offset after that, only in the Payment flow.
        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {

            boolean isShow = false;
            int scrollRange = -1;
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The scroll range is read on the first callback and cached; -1 marks it as not
                // yet measured.
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                // verticalOffset runs from 0 when expanded down to minus the scroll range, so the
                // sum is 0 only when fully collapsed; e.g. range 300 and offset -300 gives 0.
                if (scrollRange + verticalOffset == 0) {
                    isShow = true;
                    if (getIntent().getStringExtra("fragment").equalsIgnoreCase("Payment")) {
                        showOption(R.id.action_info);
                    }
                }else {
                    // isShow makes the hide run once per collapse rather than on every scroll
                    // event.
                    if (isShow) {
                        isShow = false;
                        if (getIntent().getStringExtra("fragment").equalsIgnoreCase("Payment")) {
                            hideOption(R.id.action_info);
                        }

                    }
                }

            }
        });
        init();
        bindListener();
    }

    @Override
    public void onBackPressed() {
        // Clears the ISPAY preference only on back navigation; leaving through nextActivity or the
        // info action calls finish without clearing it.
        PreferenceUtil.getInstance(context).setISPAY(false);
        super.onBackPressed();
    }

    private void init() {
        // Set first because the toasts, the preference call and the download callbacks all read
        // context.
        context = this;
        grossEdtVw = findViewById(R.id.grossEdtVw);
        surchargeEdtVw = findViewById(R.id.surchargeEdtVw);
        netAmountEdtVw = findViewById(R.id.netAmountEdtVw);
        cheqDateEdtVw = findViewById(R.id.cheqDateEdtVw);
        cashDateEdtVw = findViewById(R.id.cashDateEdtVw);
        billDateEdtVw = findViewById(R.id.billDateEdtVw);
        billEdtVw = findViewById(R.id.billEdtVw);
        transEdtVw = findViewById(R.id.transEdtVw);
        referEdtVw = findViewById(R.id.referEdtVw);
        addressEdtVw = findViewById(R.id.addressEdtVw);
        nameEdtVw = findViewById(R.id.nameEdtVw);
        accountEdtVw = findViewById(R.id.accountEdtVw);
        fab = findViewById(R.id.fab);
        // Payment shows the pay button and payment row, and the two view-only flows hide both; any
        // other value leaves them as the layout defines them.
        if(getIntent().getStringExtra("fragment").equalsIgnoreCase("Payment")){
            fab.setVisibility(View.VISIBLE);
            paymentLayout.setVisibility(View.VISIBLE);
        }else if(getIntent().getStringExtra("fragment").equalsIgnoreCase("ViewBill")||getIntent().getStringExtra("fragment").equalsIgnoreCase("ViewBillList")){
            fab.setVisibility(View.GONE);
            paymentLayout.setVisibility(View.GONE);
        }
        // Values are copied into the views once, so later changes to the fields are not reflected
        // on screen.
        surchargeEdtVw.setText(Surcharge);
        grossEdtVw.setText(GrossAmount);
        netAmountEdtVw.setText(NetAmount);
        cheqDateEdtVw.setText(ChequeDueDate);
        cashDateEdtVw.setText(CashDueDate);
        billDateEdtVw.setText(BillDate);
        billEdtVw.setText(BillNo);
        transEdtVw.setText(TransactionID);
        addressEdtVw.setText(Address);
        nameEdtVw.setText(Name);
        accountEdtVw.setText(AccountNo);
    }

    /**
     * The floating button and the payment row both lead to the same nextActivity call.
     */
    private void bindListener() {
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextActivity();
            }
        });
        paymentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextActivity();
            }
        });
    }

    /**
     * Opens PaymentModeActivity with reference, amount, name and transaction type, then finishes
     * this screen so back does not return to it. An amount of zero or less does nothing, e.g.
     * "0.00" parses to 0 and fails the check, while a non-numeric amount makes Float.parseFloat
     * throw NumberFormatException.
     */
    private void nextActivity() {
        // billAmount stays null when the bill XML has no Amount.
        if(billAmount != null && Float.parseFloat(billAmount)>0) {
            Intent intent = new Intent(ViewBillActivity.this, PaymentModeActivity.class);
            intent.putExtra("ReferenceID",ReferenceID);
            intent.putExtra("Amount",billAmount);
            intent.putExtra("Name",Name);
            intent.putExtra("TransactionType",TransactionType);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        this.menu = menu;
        // The menu is kept so hideOption and showOption can reach it later. Payment inflates the
        // menu holding action_info and hides that item at once, leaving the collapse listener to
        // reveal it; the view-only flows inflate a different menu.
        if(getIntent().getStringExtra("fragment").equalsIgnoreCase("Payment")) {
            getMenuInflater().inflate(R.menu.menu_scrolling, menu);
            hideOption(R.id.action_info);
        }else if(getIntent().getStringExtra("fragment").equalsIgnoreCase("ViewBill")||getIntent().getStringExtra("fragment").equalsIgnoreCase("ViewBillList")) {
            getMenuInflater().inflate(R.menu.menu_view_bill, menu);
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // isResumed is cleared before the dismissals so pending HTTP callbacks skip their work;
        // the static dialogs held by DialogUtil and DownloadPDF are closed here as well as this
        // screen's own.
        this.isResumed = false;
        if(progress!=null){
            progress.dismiss();
        }
        if(alert!=null){
            alert.dismiss();
        }
        if(DialogUtil.alert!=null) {
            DialogUtil.alert.dismiss();
        }
        if(DownloadPDF.dialog!=null){
            DownloadPDF.dialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.isResumed = true;
    }

    // Hides the menu item with the given id
    private void hideOption(int id) {
        // menu is null until onCreateOptionsMenu runs, and findItem returns null for an id that is
        // not in the inflated menu, so callers may only pass ids from that menu once it exists.
        MenuItem item = menu.findItem(id);
        item.setVisible(false);
    }

    private void showOption(int id) {
        MenuItem item = menu.findItem(id);
        item.setVisible(true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 56 is the request code passed to requestPermissions in onOptionsItemSelected; any other
        // code is ignored.
        switch (requestCode) {
            case 56:
                // Empty arrays mean the permission request was interrupted, and nothing happens.
                if (permissions.length == 0 || grantResults.length == 0) {

                } else if (grantResults.length == 1
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Only a single granted result starts the download straight away.
                    Toast.makeText(context,"Permission granted",Toast.LENGTH_SHORT).show();
                    downloadBillPDF();
                } else {

                    Toast.makeText(context,"Permission not granted,Please go to setting to grant permission",Toast.LENGTH_LONG).show();

                }
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == R.id.action_download) {
                // A ten-character account number downloads with no storage permission check. Any
                // other length first checks WRITE_EXTERNAL_STORAGE, and if the permission is not
                // held, requests it and continues in onRequestPermissionsResult.
                if (accountEdtVw.getText().length()==10){
                    downloadBillPDF();
                }
                else{
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 56);
                    } else {
                        downloadBillPDF();
                    }
                }
                return true;
        } else if (item.getItemId() == R.id.action_info) {
                // Same hand-off as nextActivity, reached from the toolbar info item that appears
                // when the bar is collapsed.
                if(billAmount != null && Float.parseFloat(billAmount)>0) {
                    Intent intent = new Intent(ViewBillActivity.this, PaymentModeActivity.class);
                    intent.putExtra("ReferenceID",ReferenceID);
                    intent.putExtra("Amount",billAmount);
                    intent.putExtra("Name",Name);
                    intent.putExtra("TransactionType",TransactionType);
                    startActivity(intent);
                    finish();
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Asks the server for this account and transaction's bill PDF path, then hands the path to
     * DownloadPDF or opens the web portal in a browser.
     */
    private void downloadBillPDF() {
        // Non-cancelable progress dialog kept in a field so onPause can dismiss it and the success
        // or failure path can close it.
        progress = new Dialog(this);
        progress.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progress.setContentView(R.layout.progress);
        progress.setCancelable(false);
        progress.show();
        // AccountNo and TransactionID are appended to the query as they are; the base and page
        // parts come from Constants.
        String url = Constants.SERVER1 + Constants.PAGE_MOBILE_VIEW_BILL_PDF + "DownloadAccount="+AccountNo+"&TransactionID="+TransactionID;
        Log.v("DHBVN","Url1-"+url);

        Constants.getClient().get(this, url, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Responses arriving while the activity is not resumed are dropped; onPause has
                // already dismissed the progress dialog.
                if(context==null || !isResumed){
                    return;
                }else {
                    String Url = null;
                    try {
                        // The body is read as a path relative to SERVER1; a ".pdf" anywhere in it,
                        // in any letter case, counts as a file to download.
                        Url = new String(responseBody, "UTF-8");

                        if(Url.toLowerCase().contains(".pdf")){
                            String filePath = Constants.SERVER1.concat(Url);
                            // DownloadPDF receives the still-open progress dialog along with the
                            // full URL and the relative path.
                            DownloadPDF downloadPDF = new DownloadPDF(progress, filePath, ViewBillActivity.this, Url,"ElectricityBill");
                            downloadPDF.execute();
                        }
                        else {
                            // Without a PDF path the dialog closes and the portal opens in the
                            // browser instead.
                            progress.dismiss();
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.dhbvn.org.in/web/portal/auth"));
                            startActivity(intent);
                        }

                    } catch (UnsupportedEncodingException e) {
                        // UTF-8 support is guaranteed on Java platforms, so this catch is not
                        // reached in practice.
                        e.printStackTrace();
                    }
                }


            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if(context==null || !isResumed){
                    return;
                }else {
                    // Any failure status or network error is reported to the user as a slow
                    // connection.
                    progress.dismiss();
                    DialogUtil.showDialogOK(null, "Internet Connection Speed is Too Slow", ViewBillActivity.this);
                }

            }
        });


    }
}
