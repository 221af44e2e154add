/*
 * Collects an advance payment for an account that owes nothing. onCreate reads the "billdata" JSON
 * extra, takes the first element of its Data array and fills the account number, name and address
 * fields. It closes with a toast when NetPayableAmount is above zero. Submitting from the floating
 * button, the payment layout or the action_info menu item runs validSubmit, which passes the typed
 * amount, name and account number to PaymentModeActivity. The action_info item appears only while
 * the app bar is fully collapsed.
 */
package yeah.deepsan.dhbvn.mApp.mActivity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import yeah.deepsan.dhbvn.R;
import yeah.deepsan.dhbvn.mApp.mCommonUtil.DialogUtil;

public class MakeAdvanceBilll extends AppCompatActivity {
    FloatingActionButton fab;
    AppBarLayout mAppBarLayout;
    private Menu menu;
    EditText amount, AccountNoedt,Nameedt,Addressedt;
    String AccountNo, ReferenceID, NetAmount,Name,Address;
    Context context;
    public static String response;
    AlertDialog alert;
    String bill_amount;
    ProgressDialog dialog;
    Toolbar mToolbar;
    Boolean isResumed = false;
    LinearLayout paymentLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_make_advance);
        context = this;
        fab = findViewById(R.id.fab);
        AccountNoedt = findViewById(R.id.Account_nos);
        Nameedt = findViewById(R.id.name);
        Addressedt = findViewById(R.id.Address);

        amount = findViewById(R.id.amount);
        mAppBarLayout = findViewById(R.id.app_bar);
        paymentLayout = findViewById(R.id.paymentLayout);
        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setLogo(R.drawable.dhbvns);
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        fab.setVisibility(View.VISIBLE);

        paymentLayout.setVisibility(View.VISIBLE);
        try {
            // Only element 0 of Data is read; a missing key or malformed JSON ends in the catch,
            // which closes the screen.
            JSONObject mJsonObject = new JSONObject(getIntent().getStringExtra("billdata"));
            JSONArray array = mJsonObject.getJSONArray("Data");
            JSONObject res = array.getJSONObject(0);
            AccountNo = res.getString("AccountNumber");
            Name = res.getString("ConsumerName");
            NetAmount= res.getString("NetPayableAmount");
            Address= res.getString("Address");
            // Example: "350" means money is owed, so the user is pointed to the normal payment and
            // this screen closes. "0" or "-120.50" keeps the screen open for an advance.
            if (Double.parseDouble(NetAmount)>0){
                Toast.makeText(context, "Please use make payment and pay: "+NetAmount, Toast.LENGTH_LONG).show();
                // finish only schedules the close, so the fields below are still filled and the
                // listeners still bound.
                finish();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            finish();
        }
        AccountNoedt.setText(AccountNo);
        Nameedt.setText(Name);
        Addressedt.setText(Address);
        listener();
    }

    private void listener() {
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validSubmit();
            }
        });
        paymentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validSubmit();
            }
        });
        mAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean isShow = false;
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

                // The scroll range is read once, on the first offset callback, and reused
                // afterwards.
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                // verticalOffset runs from 0 down to minus the range, so the sum is zero only when
                // the bar is fully collapsed. With a range of 400, an offset of -400 shows the
                // item, and the next offset above that hides it once.
                if (scrollRange + verticalOffset == 0) {
                    isShow = true;
                    showOption(R.id.action_info);
                } else if (isShow) {
                    isShow = false;
                    hideOption(R.id.action_info);
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // isResumed is true only between onResume and onPause.
        isResumed = false;
        if (dialog != null) {
            dialog.dismiss();
        }
        if (alert != null) {
            alert.dismiss();
        }
        // DialogUtil.alert is a static shared dialog, dismissed here as well so that it does not
        // stay open over a paused screen.
        if (DialogUtil.alert != null) {
            DialogUtil.alert.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isResumed = true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        getMenuInflater().inflate(R.menu.menu_scrolling, menu);
        // Both items start hidden. The offset listener later shows action_info, while this screen
        // never shows action_download.
        hideOption(R.id.action_info);
        hideOption(R.id.action_download);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_info) {
            validSubmit();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * An empty amount, text that is not a number (such as a lone ".") or a value of zero or less
     * sets an error on the field. A positive value such as "250" is forwarded as the exact typed
     * text. This screen then finishes, so Back does not return to it.
     */
    private void validSubmit() {
        if (amount.getText().toString().equalsIgnoreCase("")) {
            amount.requestFocus();
            amount.setError("Please enter Amount to be paid in advance");
        } else if (amount.getText().toString().matches("\\d+\\.?\\d*|\\.\\d+") && Float.parseFloat(amount.getText().toString())>0){
            Intent i = new Intent(this, PaymentModeActivity.class);
            i.putExtra("Amount", amount.getText().toString());
            i.putExtra("Name", Name);
            i.putExtra("acno", AccountNo);
            startActivity(i);
            finish();
        } else{
            amount.requestFocus();
            amount.setError("Please enter valid Amount");
        }
    }
    /**
     * Reads the menu kept by onCreateOptionsMenu.
     */
    private void hideOption(int id) {
        MenuItem item = menu.findItem(id);
        item.setVisible(false);
    }

    private void showOption(int id) {
        MenuItem item = menu.findItem(id);
        item.setVisible(true);
    }

}
