/*
 * Lets the user pick a payment gateway for a known amount and passes the choice on to a web
 * payment screen. onCreate reads the Amount extra and shows it in the toolbar title, then wires
 * the listeners. Each radio selection overwrites mode, and a tap on the payment layout validates
 * the choice and launches the next screen. That screen is AdvancePaymentWeb or Web, depending only
 * on whether the launching intent carries an acno extra. The matching extras are copied across and
 * this activity finishes. Going back clears the ISPAY flag in PreferenceUtil.
 */
package yeah.deepsan.dhbvn.mApp.mActivity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;

import yeah.deepsan.dhbvn.R;
import yeah.deepsan.dhbvn.mApp.mCommonUtil.PreferenceUtil;
import yeah.deepsan.dhbvn.util.AdvancePaymentWeb;
import yeah.deepsan.dhbvn.util.Web;

public class PaymentModeActivity extends AppCompatActivity {

    AppBarLayout mAppBarLayout;
    Toolbar mToolbar;


    ProgressDialog dialog;
    Context context;
    AlertDialog alert;
    Boolean isResumed = false;
    RadioButton radioBtnpaytm, radioBtnBillDesk, radioBtnSBI, radioBtnIndian;
    RadioGroup radioGroup;

    LinearLayout paymentLayout;
    /**
     * Read from the Amount extra. It is used both as the toolbar title and as the number checked
     * before paying.
     */
    String bill_amount;

    // Gateway code passed on to the payment page
    String mode = "14";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mode_payment);
        bill_amount = getIntent().getStringExtra("Amount");
        init();
        listener();
    }

    private void init() {
        context = this;
        radioGroup = findViewById(R.id.RadioGrp);
        radioBtnBillDesk = findViewById(R.id.radioBtnBilldesk);
        radioBtnpaytm = findViewById(R.id.radioBtnPaytm);
        radioBtnSBI = findViewById(R.id.radioBtnSBI);
        radioBtnIndian = findViewById(R.id.radioBtnIndian);
        paymentLayout = findViewById(R.id.paymentLayout);
        mAppBarLayout = findViewById(R.id.app_bar);
        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setLogo(R.drawable.ic_launcher);
        // Shows, for example, Rs.250 when the Amount extra is 250.
        mToolbar.setTitle(("Rs." + bill_amount));
        setSupportActionBar(mToolbar);
    }

    @Override
    public void onBackPressed() {
        // Cleared only on back navigation. The forward path below finishes this activity without
        // touching ISPAY.
        PreferenceUtil.getInstance(context).setISPAY(false);
        super.onBackPressed();
    }


    private void listener() {

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each of the four buttons maps to its own gateway code. Any other id leaves mode
                // unchanged.
                if (checkedId == R.id.radioBtnBilldesk) {
                    mode = "4";
                } else if (checkedId == R.id.radioBtnPaytm) {
                    mode = "12";
                } else if (checkedId == R.id.radioBtnSBI) {
                    mode = "13";
                } else if (checkedId == R.id.radioBtnIndian) {
                    mode = "14";
                }
            }
        });

        paymentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (validate()) {

                    // The amount string is parsed as a float, and a value of zero or less makes
                    // the tap do nothing.
                    if (Float.parseFloat(bill_amount) > 0) {
                        // The presence of acno, not its value, selects the advance-payment page.
                        // Only that branch forwards acno, and only the other branch forwards
                        // ReferenceID and TransactionType.
                        if (getIntent().hasExtra("acno")) {
                            Intent advPayIntent = new Intent(PaymentModeActivity.this, AdvancePaymentWeb.class);
                            advPayIntent.putExtra("Amount", getIntent().getStringExtra("Amount"));
                            advPayIntent.putExtra("Name", getIntent().getStringExtra("Name"));
                            advPayIntent.putExtra("mode", mode);
                            advPayIntent.putExtra("acno", getIntent().getStringExtra("acno"));
                            startActivity(advPayIntent);
                            // Finishing here means that going back from the payment page skips
                            // this chooser.
                            finish();
                        } else {
                            Intent payIntent = new Intent(PaymentModeActivity.this, Web.class);
                            payIntent.putExtra("ReferenceID", getIntent().getStringExtra("ReferenceID"));
                            payIntent.putExtra("Amount", getIntent().getStringExtra("Amount"));
                            payIntent.putExtra("Name", getIntent().getStringExtra("Name"));
                            payIntent.putExtra("TransactionType", getIntent().getStringExtra("TransactionType"));
                            payIntent.putExtra("mode", mode);
                            startActivity(payIntent);
                            finish();
                        }
                    }
                }
            }
        });

    }


    @Override
    public void onPause() {
        super.onPause();
        this.isResumed = false;
        if (this.dialog != null) {
            this.dialog.dismiss();
        }
        if (this.alert != null) {
            this.alert.dismiss();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        this.isResumed = true;
    }


    /**
     * Runs before any navigation. A false result shows a toast and the tap is dropped.
     */
    private boolean validate() {
        // A checked id of View.NO_ID means no button is selected. So the default mode alone never
        // passes, and the user must pick one.
        if (radioGroup.getCheckedRadioButtonId() == View.NO_ID || mode == null) {

            Toast.makeText(context, "Please choose a payment mode.", Toast.LENGTH_SHORT).show();
            return false;
        } else {

            return true;
        }
    }

}
