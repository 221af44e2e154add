/*
 * Runs a login screen that takes a mobile number and a PIN, checks them on the device, sends them
 * in a GET request and, on a success status, stores the returned profile and opens
 * WelcomeActivity. The verify button goes through validate() and then submitdata(). The
 * forgot-password link checks only the mobile number and calls submitForgotPassword(). The sign-in
 * link opens SignInActivity. All three click handlers share lastClickTime as a debounce timer, and
 * each request path disables the other buttons until its response handler enables them again.
 */
package yeah.deepsan.dhbvn.mApp.mActivity;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alimuzaffar.lib.pin.PinEntryEditText;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import yeah.deepsan.dhbvn.R;
import yeah.deepsan.dhbvn.mApp.mCommonUtil.CheckInternetUtil;
import yeah.deepsan.dhbvn.mApp.mCommonUtil.DialogUtil;
import yeah.deepsan.dhbvn.mApp.mCommonUtil.PreferenceUtil;
import yeah.deepsan.dhbvn.util.Constants;

/**
 * The view fields are null until init() binds them from activity_login. pin and lastClickTime are
 * the state that changes between callbacks.
 */
public class Login extends AppCompatActivity {
    Button verify;
    EditText mobile;
    PinEntryEditText txt_pin_entry;
    TextView signIn;
    TextView forgotPwd;
    String pin = null;
    /**
     * Holds the elapsedRealtime of the last click that got past a debounce guard. It starts at 0,
     * so the first click passes unless the device booted less than the debounce window ago.
     */
    private long lastClickTime = 0;
    private ProgressBar progress;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // init() must run first because every listener attached in listener() reads the view
        // fields that init() fills.
        init();
        listener();

    }

    private void init() {
        mobile = findViewById( R.id.mobile );
        txt_pin_entry = findViewById( R.id.txt_pin_entry );
        signIn = findViewById( R.id.signIn );
        progress = findViewById( R.id.progress );
        forgotPwd = findViewById( R.id.forgotPwd );
        verify = findViewById( R.id.verify );
    }


    private void listener() {

        mobile.addTextChangedListener( new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on each edit, so the error updates as the user types. A whitespace-only
                // entry counts as empty because of the trim. For example, "98765" has 5
                // characters, fewer than 10, so it gets the invalid error, while "9876543210"
                // clears the error.
                if (mobile.getText().toString().trim().equalsIgnoreCase( "" )) {
                    mobile.setError( "Please Enter Mobile Number" );
                    mobile.requestFocus();
                } else if (mobile.length() != 0) {
                    if (mobile.getText().toString().trim().length() < 10) {
                        mobile.setError( "Please Enter Valid Mobile Number" );
                        mobile.requestFocus();
                    } else {
                        mobile.setError( null );
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        } );


        // The PIN listener is attached only when the layout contains the pin view. Without that
        // listener, pin stays null.
        if (txt_pin_entry != null) {
            txt_pin_entry.setOnPinEnteredListener( new PinEntryEditText.OnPinEnteredListener() {
                @Override
                public void onPinEntered(CharSequence str) {
                    // pin holds the last value reported by the pin entry listener and stays null
                    // until the first report. validate() rejects it when the boxes no longer hold
                    // it, as after deleting digits.
                    pin = str.toString();
                }
            } );
        }

        verify.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Debounce window of 500 ms: a second tap 300 ms after the first returns here
                // without changing any button state. lastClickTime is updated only by clicks that
                // pass this guard, so ignored taps do not extend the window.
                if (SystemClock.elapsedRealtime() - lastClickTime < 500) {
                    return;
                }
                // The other two buttons are disabled before validation so they cannot start a
                // second action while this one runs. Every failing branch below, and each response
                // handler in submitdata(), enables them again.
                signIn.setEnabled( false );
                forgotPwd.setEnabled( false );

                if (validate()) {
                    if (CheckInternetUtil.isConnected( getApplicationContext() )) {
                        // submitdata() returns at once because the request is asynchronous, so the
                        // buttons stay disabled until its handler runs.
                        submitdata();
                    } else {
                        signIn.setEnabled( true );
                        forgotPwd.setEnabled( true );
                        DialogUtil.showDialogOK( null, "No Internet Connection", Login.this );
                    }

                } else {

                    signIn.setEnabled( true );
                    forgotPwd.setEnabled( true );

                }
                lastClickTime = SystemClock.elapsedRealtime();
            }
        } );

        signIn.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses a 1000 ms window on the same timer, so a tap on sign-in within a second of
                // a verify tap is ignored too. finish() removes this screen from the back stack.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                Intent i = new Intent( getApplicationContext(), SignInActivity.class );
                startActivity( i );
                finish();
                lastClickTime = SystemClock.elapsedRealtime();
            }
        } );


        forgotPwd.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks only the mobile field, with the same rules as validate(); no PIN is
                // needed to ask for a password reset.
                if (mobile.getText().toString().trim().equalsIgnoreCase( "" )) {
                    mobile.setError( "Please Enter Mobile Number" );
                    mobile.requestFocus();
                    verify.setEnabled( true );
                    signIn.setEnabled( true );
                } else if (mobile.length() == 0) {
                    verify.setEnabled( true );
                    signIn.setEnabled( true );
                } else {
                    if (mobile.getText().toString().trim().length() < 10) {
                        mobile.setError( "Please Enter Valid Mobile Number" );
                        mobile.requestFocus();
                        verify.setEnabled( true );
                        signIn.setEnabled( true );
                    } else {
                        // The debounce test comes after the mobile checks, so an invalid number
                        // always shows its error and does not touch lastClickTime.
                        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                            return;
                        }
                        // Only verify and signIn are disabled. The forgotPwd link itself stays
                        // enabled, and only the debounce guards it against repeat taps.
                        verify.setEnabled( false );
                        signIn.setEnabled( false );
                        if (CheckInternetUtil.isConnected( getApplicationContext() )) {
                            submitForgotPassword();
                        } else {
                            verify.setEnabled( true );
                            signIn.setEnabled( true );
                            DialogUtil.showDialogOK( null, "No Internet Connection", Login.this );
                        }
                        lastClickTime = SystemClock.elapsedRealtime();
                    }
                }
            }
        } );

    }


    private void submitdata() {
        progress.setVisibility( View.VISIBLE );

        // Both values go through encodeParam(). For example, "+91 98" becomes "%2B91+98". The
        // mobile text is sent untrimmed, unlike the trimmed text that validation checks.
        // validate() has already rejected a null pin.
        String url = Constants.SERVER + "12&mobileno=" + encodeParam( mobile.getText().toString() ) + "&otp=" + encodeParam( pin );
        // loopj delivers callbacks on the thread that created the handler, here the UI thread, so
        // they can update views directly.
        Constants.getClient().get( getApplicationContext(), url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String s = new String( responseBody, "UTF-8" );
                    JSONObject json = new JSONObject( s );
                    // Expects an object with a "Data" array. A missing key or a wrong type throws
                    // JSONException, which the catch below handles.
                    JSONArray jsonArray = json.getJSONArray( "Data" );
                    int n = jsonArray.length();
                    // Each element is handled on its own. An element with Status "1" stores the
                    // profile and starts WelcomeActivity; any other element shows its Response
                    // text in a dialog.
                    for (int j = 0; j < n; j++) {
                        JSONObject jsonObject = jsonArray.getJSONObject( j );
                        if (jsonObject.getString( "Status" ).equalsIgnoreCase( "1" )) {
                            progress.setVisibility( View.GONE );
                            signIn.setEnabled( true );
                            forgotPwd.setEnabled( true );
                            // The value "0" marks an absent field. Such fields are skipped, so
                            // whatever value was stored before stays in place.
                            if (!jsonObject.getString( "EmailID" ).equals( "0" )) {
                                PreferenceUtil.getInstance( getApplicationContext() ).setEMAIL( jsonObject.getString( "EmailID" ) );
                            }
                            if (!jsonObject.getString( "AdhaarNo" ).equals( "0" )) {
                                PreferenceUtil.getInstance( getApplicationContext() ).setAADHAAR( jsonObject.getString( "AdhaarNo" ) );
                            }
                            if (!jsonObject.getString( "Name" ).equals( "0" )) {
                                PreferenceUtil.getInstance( getApplicationContext() ).setNAME( jsonObject.getString( "Name" ) );
                            }
                            // The logged-in flag, the typed mobile number and RegID are stored
                            // without the "0" check. If RegID is missing, getString throws after
                            // the earlier preferences have already been written.
                            PreferenceUtil.getInstance( getApplicationContext() ).setLoggedIn( true );
                            PreferenceUtil.getInstance( getApplicationContext() ).setMOBILENO( mobile.getText().toString() );
                            PreferenceUtil.getInstance( getApplicationContext() ).setRegId( jsonObject.getString( "RegID" ) );
                            // finish() keeps the back button from returning to the login screen
                            // after a successful login.
                            Intent i = new Intent( getApplicationContext(), WelcomeActivity.class );
                            startActivity( i );
                            finish();
                        } else {
                            signIn.setEnabled( true );
                            forgotPwd.setEnabled( true );
                            progress.setVisibility( View.GONE );
                            DialogUtil.showDialogOK( "Alert!", jsonObject.getString( "Response" ), Login.this );
                        }
                    }
                } catch (UnsupportedEncodingException | JSONException e) {
                    e.printStackTrace();
                    signIn.setEnabled( true );
                    forgotPwd.setEnabled( true );
                    progress.setVisibility( View.GONE );
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                signIn.setEnabled( true );
                forgotPwd.setEnabled( true );
                progress.setVisibility( View.GONE );
                DialogUtil.showDialogOK( null, "Internet Connection Speed is Too Slow", Login.this );
            }
        } );
    }


    private void submitForgotPassword() {
        progress.setVisibility( View.VISIBLE );
        // Sends only the encoded mobile number. No PIN is involved in this request.
        String url = Constants.SERVER + "13&mobileno=" + encodeParam( mobile.getText().toString() );
        Constants.getClient().get( getApplicationContext(), url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String s = new String( responseBody, "UTF-8" );
                    JSONObject json = new JSONObject( s );
                    JSONArray jsonArray = json.getJSONArray( "Data" );

                    int n = jsonArray.length();
                    for (int j = 0; j < n; j++) {
                        JSONObject jsonObject = jsonArray.getJSONObject( j );
                        // Both branches show the server's Response text and enable the buttons
                        // again; only the "Alert!" title on non-"1" statuses differs. The user
                        // stays on this screen either way.
                        if (jsonObject.getString( "Status" ).equalsIgnoreCase( "1" )) {
                            progress.setVisibility( View.GONE );
                            verify.setEnabled( true );
                            signIn.setEnabled( true );
                            DialogUtil.showDialogOK( null, jsonObject.getString( "Response" ), Login.this );
                        } else {
                            verify.setEnabled( true );
                            signIn.setEnabled( true );
                            progress.setVisibility( View.GONE );
                            DialogUtil.showDialogOK( "Alert!", jsonObject.getString( "Response" ), Login.this );
                        }
                    }
                } catch (UnsupportedEncodingException | JSONException e) {
                    e.printStackTrace();
                    verify.setEnabled( true );
                    signIn.setEnabled( true );
                    progress.setVisibility( View.GONE );
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                verify.setEnabled( true );
                signIn.setEnabled( true );
                progress.setVisibility( View.GONE );
                DialogUtil.showDialogOK( null, "Internet Connection Speed is Too Slow", Login.this );
            }
        } );
    }

    /**
     * The Java platform always supports UTF-8, so the checked exception is rethrown unchecked
     * rather than declared on every caller.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode( value, "UTF-8" );
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException( e );
        }
    }

    /**
     * Returns true only if the trimmed mobile text is non-empty and at least 10 characters long,
     * and a PIN has been reported and is still the one in the boxes. It sets the error on the first
     * failing field and focuses it.
     */
    private boolean validate() {
        if (mobile.getText().toString().trim().equalsIgnoreCase( "" )) {
            mobile.setError( "Please Enter Mobile Number" );
            mobile.requestFocus();
            return false;
        } else if (mobile.length() != 0) {
            if (mobile.getText().toString().trim().length() < 10) {
                mobile.setError( "Please Enter Valid Mobile Number" );
                mobile.requestFocus();
                return false;
            }
        }

        // This check runs only when the mobile checks above passed, so each call marks at most one
        // field with an error.
        if (pin == null || pin.equals( "" ) || pin.isEmpty() || !pin.equals( txt_pin_entry.getText().toString() )) {
            txt_pin_entry.setError( "Please provide valid PIN!" );
            txt_pin_entry.requestFocus();
            return false;
        }
        return true;
    }


}
