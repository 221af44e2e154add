/*
 * Collects a name, email and mobile number, checks them locally, and sends them as query
 * parameters in one asynchronous GET to the server's login method. While the request runs, a
 * progress bar shows and the sign-up button is disabled. On a parseable reply, the RegID and OTP
 * from the TXN element are saved along with the mobile number, and the server's Response text is
 * shown. Callbacks do UI work only while isResumed is true, which onResume and onPause keep in
 * step with the lifecycle.
 */
package yeah.deepsan.dhbvn.mApp.mActivity;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

import yeah.deepsan.dhbvn.R;
import yeah.deepsan.dhbvn.mApp.mCommonUtil.CheckInternetUtil;
import yeah.deepsan.dhbvn.mApp.mCommonUtil.CommonUtil;
import yeah.deepsan.dhbvn.mApp.mCommonUtil.DialogUtil;
import yeah.deepsan.dhbvn.mApp.mCommonUtil.PermissionUtil;
import yeah.deepsan.dhbvn.mApp.mCommonUtil.PreferenceUtil;
import yeah.deepsan.dhbvn.mApp.mNotification.NotificationUtils;
import yeah.deepsan.dhbvn.util.Constants;
import yeah.deepsan.dhbvn.util.Preferences;

/**
 * Registers the user's name, email and mobile number with the server, then stores the returned
 * RegID and OTP.
 */
public class SignInActivity extends AppCompatActivity {


    EditText nameEdtVw, emailEdtVw, mobileEdtVw;
    TextView signUpTxtVw;
    String token;
    Context context;

    ProgressBar progressBar;

    /**
     * Network callbacks can arrive after the user has left this screen. They check this flag, so
     * dialogs and result storage are skipped while the activity is paused.
     */
    boolean isResumed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);

        // Runtime permissions exist from API 23 onward. Older versions grant them at install, so
        // the check is skipped there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            new PermissionUtil(SignInActivity.this).checkPermissions();
        }

        init();
        bindListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;
        // Each return to this screen clears any posted notifications.
        NotificationUtils.clearNotifications(getApplicationContext());
    }


    @Override
    protected void onPause() {
        super.onPause();
        isResumed = false;
        // DialogUtil keeps one static alert. It is dismissed here so it is not left attached to a
        // paused window.
        if (DialogUtil.alert != null) {
            DialogUtil.alert.dismiss();
        }
    }


    private void init() {
        nameEdtVw = findViewById(R.id.nameEdtVw);
        emailEdtVw = findViewById(R.id.emailEdtVw);
        mobileEdtVw = findViewById(R.id.mobileEdtVw);
        signUpTxtVw = findViewById(R.id.signUpTxtVw);
        progressBar = findViewById(R.id.progressBar);
        context = SignInActivity.this;
    }


    private void bindListener() {


        signUpTxtVw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CheckInternetUtil.isConnected(context)) {
                    if (validate()) {
                        progressBar.setVisibility(View.VISIBLE);
                        // The button stays disabled while the request runs to block duplicate
                        // submissions. It is re-enabled on success and on failure.
                        signUpTxtVw.setEnabled(false);
                        signUpTxtVw.setClickable(false);
                        // Each user value goes through Uri.encode, so characters such as & or
                        // spaces cannot split the query; the name A&B, for example, is sent as
                        // A%26B. facebookid and token are sent empty, and type is sent as 1.
                        String urlStr = Constants.SERVER + Constants.METHOD_LOGIN_FACEBOOK + "&name=" + Uri.encode(nameEdtVw.getText().toString().trim()) + "&emailid=" + Uri.encode(emailEdtVw.getText().toString().trim()) + "&facebookid=&token=&type=1&mobileno=" + Uri.encode(mobileEdtVw.getText().toString().trim());

                        // The call returns at once, and one of the two callbacks below runs later
                        // with the outcome.
                        Constants.getClient().get(context, urlStr, new AsyncHttpResponseHandler() {

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                                progressBar.setVisibility(View.GONE);
                                signUpTxtVw.setEnabled(true);
                                signUpTxtVw.setClickable(true);

                                // While paused, the reply is dropped: no RegID or OTP is stored,
                                // and the user must submit again.
                                if (context != null && isResumed) {
                                    try {
                                        // The body is decoded as UTF-8 and converted from XML.
                                        // Fields are read from the TXN element, and a missing
                                        // element or field throws JSONException into the catch.
                                        JSONObject loginJsonObj = XML.toJSONObject(new String(responseBody, "UTF-8")).getJSONObject("TXN");

                                        String RegID = loginJsonObj.getString("RegID");
                                        String Response = loginJsonObj.getString("Response");
                                        // The value is not kept, but getString still throws when
                                        // Status is absent, so such a reply is handled as a parse
                                        // failure.
                                        loginJsonObj.getString("Status");

                                        // RegID is written to the Preferences store here and to
                                        // PreferenceUtil below, so both stores hold it.
                                        Preferences.record("pref_first_time", getBaseContext(), "1");
                                        Preferences.record("REGIDID", getBaseContext(), RegID);
                                        // The OTP screen reads these three from PreferenceUtil.
                                        PreferenceUtil.getInstance(getApplicationContext()).setRegId(RegID);
                                        PreferenceUtil.getInstance(getApplicationContext()).setMOBILENO(mobileEdtVw.getText().toString().trim());
                                        PreferenceUtil.getInstance(getApplicationContext()).setOTP(loginJsonObj.getString("OTP"));
                                        // No title is passed, and the server's Response text
                                        // becomes the message.
                                        DialogUtil.showDialogHome(null, Response, SignInActivity.this);


                                    } catch (UnsupportedEncodingException | JSONException e) {
                                        e.printStackTrace();
                                        // The button was already re-enabled at the top of
                                        // onSuccess. A parse error only logs and leaves the form
                                        // usable.
                                        signUpTxtVw.setEnabled(true);
                                        signUpTxtVw.setClickable(true);
                                    }
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                // Reset before the resumed check, as on success, so that a failure
                                // while paused leaves sign-up usable on return.
                                progressBar.setVisibility(View.GONE);
                                signUpTxtVw.setEnabled(true);
                                signUpTxtVw.setClickable(true);
                                if (context != null && isResumed) {
                                    // Every HTTP failure, including a server error status, is
                                    // reported with this same connectivity message.
                                    DialogUtil.showDialogOK("Alert!", "No Internet Connection", context);
                                }
                            }

                        });
                    }
                } else {
                    DialogUtil.showDialogOK("Alert!", "No Internet Connection", context);
                }
            }
        });
    }

    /**
     * The checks run in this order: name present, email present, email format, mobile present,
     * mobile length. The first failure marks its field with an error, focuses it and returns
     * false, so at most one error shows per tap.
     */
    private boolean validate() {


        if (nameEdtVw.getText().toString().trim().equalsIgnoreCase("")) {
            nameEdtVw.setError("Please Enter Your Name");
            nameEdtVw.requestFocus();
            return false;
        }
        if (emailEdtVw.getText().toString().trim().equalsIgnoreCase("")) {
            emailEdtVw.setError("Please Enter Your Email Address");
            emailEdtVw.requestFocus();
            return false;
        }
        if (!CommonUtil.checkEmail(emailEdtVw.getText().toString().trim())) {
            emailEdtVw.setError("Please Enter Valid Email Address");
            emailEdtVw.requestFocus();
            return false;
        }

        if (mobileEdtVw.getText().toString().trim().equalsIgnoreCase("")) {
            mobileEdtVw.setError("Please Enter Your Mobile No.");
            mobileEdtVw.requestFocus();
            return false;
        }
        // The length counts trimmed text, as sent, so " 9876543210" passes.
        if (mobileEdtVw.getText().toString().trim().length() != 10) {
            mobileEdtVw.setError("Please Enter Valid Mobile No.");
            mobileEdtVw.requestFocus();
            return false;
        }

        return true;
    }
}
