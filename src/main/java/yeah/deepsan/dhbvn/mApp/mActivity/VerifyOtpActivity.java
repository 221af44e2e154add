/*
 * Verifies a one-time code sent for the stored mobile number, then lets the user set a four-digit
 * PIN that is sent to the server. init binds the views and fills the read-only mobile field from
 * PreferenceUtil, and listener wires every handler. A code that matches the OTP stored in
 * preferences is recorded in pin and swaps in the second entry field, whose watcher keeps pin_new
 * current. Verify runs validate, checks connectivity and calls submitdata, which on a Status "1"
 * reply saves the login state and opens WelcomeActivity. Resend calls submitForgotPassword, which
 * shows the server's Response text in a dialog.
 */
package yeah.deepsan.dhbvn.mApp.mActivity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alimuzaffar.lib.pin.PinEntryEditText;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import yeah.deepsan.dhbvn.R;
import yeah.deepsan.dhbvn.mApp.mCommonUtil.CheckInternetUtil;
import yeah.deepsan.dhbvn.mApp.mCommonUtil.DialogUtil;
import yeah.deepsan.dhbvn.mApp.mCommonUtil.KeyboardUtil;
import yeah.deepsan.dhbvn.mApp.mCommonUtil.PreferenceUtil;
import yeah.deepsan.dhbvn.util.Constants;

public class VerifyOtpActivity extends AppCompatActivity {

    EditText mobile;
    /**
     * txt_pin_entry takes the received code; txt_new_pin_entry becomes visible only after that
     * code matches, and takes the new PIN.
     */
    PinEntryEditText txt_pin_entry, txt_new_pin_entry;
    TextView edit, newPinTxtVw,pinTxtVw;
    TextView resendOtp;

    Button verify;

    /**
     * Stays null until a code matching the stored OTP is entered, so validate rejects Verify until
     * a match has happened.
     */
    String pin = null;
    /**
     * Mirrors the second entry field after every edit and is the value sent as otp and saved on
     * success; null until that field is first edited.
     */
    String pin_new = null;

    private ProgressBar progress;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);

        init();
        listener();

        // Each creation of this screen sets VERIFYOTP to "0"; a successful submitdata sets it to
        // "".
        PreferenceUtil.getInstance(getApplicationContext()).setVERIFYOTP("0");
    }

    private void init() {
        newPinTxtVw = findViewById(R.id.newPinTxtVw);
        pinTxtVw = findViewById(R.id.pinTxtVw);
        resendOtp = findViewById(R.id.resendOtp);
        mobile = findViewById(R.id.mobile);
        // The watcher is added later in listener, so this initial setText does not run the mobile
        // validation.
        mobile.setText(PreferenceUtil.getInstance(getApplicationContext()).getMOBILENO());
        mobile.setEnabled(false);
        txt_pin_entry = findViewById(R.id.txt_pin_entry);
        progress = findViewById(R.id.progress);
        txt_new_pin_entry = findViewById(R.id.txt_new_pin_entry);
        verify = findViewById(R.id.verify);
        edit = findViewById(R.id.edit);


    }

    private void listener() {

        mobile.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Blank or whitespace-only text gets the missing-number error; a five-character
                // entry such as 98765 gets the too-short error; ten or more characters clear the
                // error.
                if (mobile.getText().toString().trim().equalsIgnoreCase("")) {
                    mobile.setError("Please Enter Mobile Number");
                    mobile.requestFocus();
                } else if (mobile.length() == 0) {

                } else if (mobile.getText().toString().trim().length() < 10) {
                    mobile.setError("Please Enter Valid Mobile Number");
                    mobile.requestFocus();
                } else {
                    mobile.setError(null);

                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        if (txt_pin_entry != null) {
            txt_pin_entry.setOnPinEnteredListener(new PinEntryEditText.OnPinEnteredListener() {
                @Override
                public void onPinEntered(CharSequence str) {
                    // The keyboard is hidden before the comparison so the result, a toast or an
                    // error, is not covered.
                    KeyboardUtil.hideKeyboard(VerifyOtpActivity.this);
                    // the entered code is checked against the OTP stored locally
                    if (str.toString().equals(PreferenceUtil.getInstance(getApplicationContext()).getOTP())) {
                        // On a match the code is kept, the new-PIN field and its label appear, and
                        // the code field, its label and the resend link are hidden, so no resend
                        // is possible after a match.
                        pin = str.toString();
                        txt_new_pin_entry.setVisibility(View.VISIBLE);
                        newPinTxtVw.setVisibility(View.VISIBLE);
                        pinTxtVw.setVisibility(View.GONE);
                        txt_pin_entry.setVisibility(View.GONE);
                        resendOtp.setVisibility(View.GONE);
                        Toast.makeText(VerifyOtpActivity.this, "SUCCESS", Toast.LENGTH_SHORT).show();
                    } else {
                        // On a mismatch the field is cleared for another try and pin keeps its
                        // previous value, null if there was never a match.
                        txt_pin_entry.setError("Please enter correct PIN");
                        txt_pin_entry.setText(null);
                    }
                }
            });
        }
        if (txt_new_pin_entry != null) {
            txt_new_pin_entry.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Updated on every change, partial input included; validate is what requires
                    // exactly four characters.
                    pin_new = editable.toString();
                }
            });
        }
        verify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No request is made unless validation passes first, and the connectivity check
                // comes before any network call.
                if (validate()) {
                    if (CheckInternetUtil.isConnected(getApplicationContext())) {
                        submitdata();
                    } else {
                        DialogUtil.showDialogOK(null, "No Internet Connection", VerifyOtpActivity.this);

                    }
                }


            }
        });
        resendOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Applies the same mobile checks as the text watcher before asking the server to
                // resend.
                if (mobile.getText().toString().trim().equalsIgnoreCase("")) {
                    mobile.setError("Please Enter Mobile Number");
                    mobile.requestFocus();
                }  else if (mobile.length() == 0) {

                } else if (mobile.getText().toString().trim().length() < 10) {
                    mobile.setError("Please Enter Valid Mobile Number");
                    mobile.requestFocus();
                } else {
                    submitForgotPassword();

                }
            }
        });
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing here means Back from the sign-in screen does not return to this
                // verification step.
                Intent i = new Intent(getApplicationContext(), SignInActivity.class);
                startActivity(i);
                finish();
            }
        });
    }

    private void submitForgotPassword() {
        progress.setVisibility(View.VISIBLE);
        // The mobile number from the field is appended straight after the fixed server prefix as a
        // query value.
        final String URL = Constants.SERVER + "13&mobileno=" + mobile.getText().toString();
        Constants.getClient().get(getApplicationContext(), URL, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(final int statusCode, final Header[] headers, final byte[] bytes) {
                try {
                    // The body is read as UTF-8 and expected to be an object with a "Data" array;
                    // each element yields one dialog with its Response text, untitled when Status
                    // is "1" and titled "Alert!" otherwise.
                    String response = new String(bytes, "UTF-8");
                    JSONObject jsonobj = new JSONObject(response);
                    JSONArray jsonarr = jsonobj.getJSONArray("Data");
                    for (int j = 0; j < jsonarr.length(); j++) {
                        JSONObject jsonObject = jsonarr.getJSONObject(j);
                        if (jsonObject.getString("Status").equalsIgnoreCase("1")) {
                            progress.setVisibility(View.GONE);
                            DialogUtil.showDialogOK(null, jsonObject.getString("Response"), VerifyOtpActivity.this);

                        } else {
                            progress.setVisibility(View.GONE);
                            DialogUtil.showDialogOK("Alert!", jsonObject.getString("Response"), VerifyOtpActivity.this);
                        }
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    // Malformed JSON is only logged; the spinner is hidden but no dialog is shown.
                    e.printStackTrace();
                    progress.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(final int statusCode, final Header[] headers, final byte[] bytes, final Throwable throwable) {
                // Any failed request gets the same slow-connection message whatever the status
                // code.
                progress.setVisibility(View.GONE);
                DialogUtil.showDialogOK(null, "Internet Connection Speed is Too Slow", VerifyOtpActivity.this);
            }
        });
    }


    private void submitdata() {

        progress.setVisibility(View.VISIBLE);
        // The query carries the mobile number, the registration id saved in preferences, and
        // pin_new under the otp key.
        final String URL = Constants.SERVER + "11&mobileno=" + mobile.getText().toString() + "&regid=" + PreferenceUtil.getInstance(getApplicationContext()).getRegId() + "&otp=" + pin_new;
        Constants.getClient().get(getApplicationContext(), URL, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(final int statusCode, final Header[] headers, final byte[] bytes) {
                try {
                    String response = new String(bytes, "UTF-8");
                    JSONObject jsonobj = new JSONObject(response);
                    JSONArray jsonarr = jsonobj.getJSONArray("Data");
                    for (int j = 0; j < jsonarr.length(); j++) {
                        JSONObject jsonObject = jsonarr.getJSONObject(j);
                        // A Status of "1" means success: the login flag, mobile number and the
                        // RegID from the reply are saved before leaving the screen.
                        if (jsonObject.getString("Status").equalsIgnoreCase("1")) {
                            progress.setVisibility(View.GONE);
                            PreferenceUtil.getInstance(getApplicationContext()).setLoggedIn(true);
                            PreferenceUtil.getInstance(getApplicationContext()).setMOBILENO(mobile.getText().toString());
                            PreferenceUtil.getInstance(getApplicationContext()).setRegId(jsonObject.getString("RegID"));
                            PreferenceUtil.getInstance(getApplicationContext()).setVERIFYOTP("");
                            // The new PIN replaces the stored OTP, so the next code comparison on
                            // this screen is made against it.
                            PreferenceUtil.getInstance(getApplicationContext()).setOTP(pin_new);
                            Intent intent = new Intent(getApplicationContext(), WelcomeActivity.class);
                            // CLEAR_TOP with NEW_TASK plus finish removes this screen, so Back
                            // from the welcome screen does not return here.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                    Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            finish();

                        } else {
                            progress.setVisibility(View.GONE);
                            // Any other status leaves the user on this screen with the server's
                            // Response text shown.
                            DialogUtil.showDialogOK("Alert!", jsonObject.getString("Response"), VerifyOtpActivity.this);
                        }
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                    progress.setVisibility(View.GONE);
                }


            }

            @Override
            public void onFailure(final int statusCode, final Header[] headers, final byte[] bytes, final Throwable throwable) {
                progress.setVisibility(View.GONE);
                DialogUtil.showDialogOK(null, "Internet Connection Speed is Too Slow", VerifyOtpActivity.this);
            }
        });


    }

    /**
     * Checks run in order, mobile blank, mobile under ten characters, no matched code, no new PIN,
     * new PIN not four characters; the first failure sets an error, moves focus there and returns
     * false. For example, with a matched code and a new PIN of 123, the length check fails with
     * "Please provide valid PIN!", while 1234 passes.
     */
    private boolean validate() {
        if (mobile.getText().toString().trim().equalsIgnoreCase("")) {
            mobile.setError("Please Enter Mobile Number");
            mobile.requestFocus();
            return false;
        } else if (mobile.length() != 0 && mobile.getText().toString().trim().length() < 10) {
            mobile.setError("Please Enter Valid Mobile Number");
            mobile.requestFocus();
            return false;
        } else if (pin == null || pin.isEmpty() || pin.equals("")) {
            txt_pin_entry.setError("Please provide valid PIN!");
            txt_pin_entry.requestFocus();
            return false;
        } else if (pin_new == null || pin_new.isEmpty() || pin_new.equals("")) {
            txt_new_pin_entry.setError("Please provide PIN!");
            txt_new_pin_entry.requestFocus();
            return false;
        } else if (pin_new.length() != 4) {
            txt_new_pin_entry.setError("Please provide valid PIN!");
            txt_new_pin_entry.requestFocus();
            return false;
        }
        return true;
    }

}
