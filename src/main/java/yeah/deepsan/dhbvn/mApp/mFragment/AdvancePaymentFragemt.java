/*
 * Lets the user enter an account number, checks its form, records it with a type chosen by its
 * length, and asks the server for bill data for it. init restores the last recorded number and
 * clears the pay flag. The proceed button runs validate, records the number, checks connectivity
 * and then calls submitdata. submitdata sends a GET request and, if the fragment is still resumed
 * when the reply arrives, either opens MakeAdvanceBilll with the raw response or shows the
 * server's message. isResumed, toggled in onResume and onPause, is the state these callbacks share
 * with the lifecycle.
 */
package yeah.deepsan.dhbvn.mApp.mFragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import yeah.deepsan.dhbvn.R;
import yeah.deepsan.dhbvn.mApp.mActivity.MakeAdvanceBilll;
import yeah.deepsan.dhbvn.mApp.mCommonUtil.CheckInternetUtil;
import yeah.deepsan.dhbvn.mApp.mCommonUtil.DialogUtil;
import yeah.deepsan.dhbvn.mApp.mCommonUtil.PreferenceUtil;
import yeah.deepsan.dhbvn.util.Constants;
import yeah.deepsan.dhbvn.util.Preferences;

public class AdvancePaymentFragemt extends Fragment {
    View view;
    EditText account_no;
    String account_nos;
    Button proceed;
    ProgressDialog dialog;
    Context context;
    /**
     * Type labels recorded with the number; init compares the stored type against these same
     * strings.
     */
    String non_rapdrps;
    String rapdrps;

    public AdvancePaymentFragemt() {
        non_rapdrps = "nonrapdrp";
        rapdrps = "rapdrp";

    }

    /**
     * True only between onResume and onPause; the request callbacks skip their UI work while it is
     * false.
     */
    Boolean isResumed = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_advance_fragemt, container, false);
        context = getActivity();
        init();
        listener();
        return view;
    }


    @Override
    public void onPause() {
        super.onPause();
        isResumed = false;
        // Closes the progress dialog and any shared alert so neither is left showing on a paused
        // screen; a reply that arrives afterwards finds isResumed false and is ignored.
        if (dialog != null)
            dialog.dismiss();
        if (DialogUtil.alert != null)
            DialogUtil.alert.dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        isResumed = true;

        // init clears the pay flag, so a true value here means it was set while this screen was
        // away; the entered number is then blanked.
        if (PreferenceUtil.getInstance(context).isPay()) {
            account_no.setText("");
        }
    }

    private void listener() {
        proceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validate()) {
                    account_nos = account_no.getText().toString().trim();
                    // Ten characters are recorded as "rapdrp". Every other length that passed
                    // validate (12, or 13 and up) is recorded as "nonrapdrp".
                    if (account_nos.length() == 10) {

                        Preferences.record("account_type", getActivity(), rapdrps);
                        Preferences.record("account_no", getActivity(), account_nos);

                    }
                    else
                    {
                        Preferences.record("account_type", getActivity(), non_rapdrps);
                        Preferences.record("account_no", getActivity(), account_nos);
                    }
                    // Connectivity is checked only after the number is recorded, so the number is
                    // saved even when no request is sent.
                    if (CheckInternetUtil.isConnected(getActivity()))
                        submitdata();
                    else
                        DialogUtil.showDialogOK(null, "No Internet Connection", getActivity());
                }
            }
        });
    }

    private void submitdata() {
        // The button stays disabled until either callback runs, which blocks duplicate requests.
        proceed.setEnabled(false);
        dialog = new ProgressDialog(context);
        dialog.setMessage("Please Wait...");
        dialog.setCancelable(false);
        dialog.show();
        // Example: for account 1234567890 the request URL is Constants.SERVER followed by
        // 18&acno=1234567890.
        String url = Constants.SERVER + "18&acno=" + account_nos;

        Constants.getClient().get(getActivity(), url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                proceed.setEnabled(true);
                // The dialog is dismissed before the attached and resumed check, so it closes even
                // when the reply is otherwise ignored.
                dialog.dismiss();

                if (isAdded() && context != null && isResumed) {
                    try {
                        String data = new String(responseBody, "UTF-8");
                        JSONObject jsonObject = new JSONObject(data);
                        JSONArray jsonArray = jsonObject.getJSONArray("Data");
                        // Only the first element of the Data array is read. A Status of 1,
                        // compared case-insensitively, counts as success; any other value shows
                        // that element's Response text.
                        if (jsonArray.getJSONObject(0).getString("Status").equalsIgnoreCase("1")) {
                            // Passes the whole response text, not just the parsed element,
                            // together with the account number to the next screen.
                            startActivity(new Intent(getActivity(), MakeAdvanceBilll.class).putExtra("billdata", data).putExtra("accNo", account_nos));
                        } else
                            DialogUtil.showDialogOK("Alert!", jsonArray.getJSONObject(0).getString("Response"),getActivity());
                    } catch (UnsupportedEncodingException e) {
                        // Decoding and parsing errors are only printed; the user sees no message
                        // in that case.
                        e.printStackTrace();
                    } catch (JSONException jsonException) {
                        jsonException.printStackTrace();
                    }
                }
            }


            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                proceed.setEnabled(true);
                dialog.dismiss();
                // Unlike onSuccess, this branch does not check isAdded.
                if (context != null && isResumed) {
                    DialogUtil.showDialogOK(null, "Internet Connection Speed is Too Slow", getActivity());
                }
            }
        });
    }

    private void init() {
        account_no = view.findViewById(R.id.account_no);
        proceed = view.findViewById(R.id.proceed);
        // Cleared on every view creation, so onResume blanks the field only if the flag is set
        // again later.
        PreferenceUtil.getInstance(context).setISPAY(false);


        // A number is restored only when the stored type is one of the two known labels; otherwise
        // the field stays empty.
        if (Preferences.getRecord("account_type", getActivity()).equalsIgnoreCase("nonrapdrp")) {
            account_nos = Preferences.getRecord("account_no", getActivity());
            account_no.setText(account_nos);
        } else if (Preferences.getRecord("account_type", getActivity()).equalsIgnoreCase("rapdrp")) {
            account_nos = Preferences.getRecord("account_no", getActivity());
            account_no.setText(account_nos);
        }

    }

    private boolean validate() {
       // Rules by trimmed length: under 10 or exactly 11 fails, 10 must be all digits, and 12 must
       // be ASCII letters and digits with at least one of each and no whitespace. Lengths of 13 or
       // more pass with no content check. Example: 1234567890 passes, 12345ABCDE fails,
       // A1B2C3D4E5F6 passes, and 123456789012 fails because it has no letter.
       if ((account_no.getText().toString().trim().length() < 10) || (account_no.getText().toString().trim().length() == 11)) {

            account_no.setError("Please Enter Valid Account Number");
            account_no.requestFocus();

            return false;

        } else if ((account_no.getText().toString().trim().length() == 10) && !(account_no.getText().toString().trim().matches("[0-9]+"))) {

            account_no.setError("Please Enter Valid Account Number");
            account_no.requestFocus();

            return false;
        } else if ((account_no.getText().toString().trim().length() == 12) && !(account_no.getText().toString().trim().matches("^(?=[^\\s]*?[0-9])(?=[^\\s]*?[a-zA-Z])[a-zA-Z0-9]*$"))) {

            account_no.setError("Please Enter Valid Account Number");
            account_no.requestFocus();

            return false;
        }
        return true;
    }
}
