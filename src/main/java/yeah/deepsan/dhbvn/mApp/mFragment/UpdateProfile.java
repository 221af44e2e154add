/*
 * Prefills the form from the profile stored in PreferenceUtil, with the mobile number shown but
 * locked. Proceed validates the form and sends the name, e-mail, Aadhaar and mobile number as a
 * GET request. The three editable values are written back to preferences only when the server
 * accepts them, so a rejected change leaves the stored profile as it was. isResumed, set in
 * onResume and cleared in onPause, gates the alerts, and onPause closes the progress dialog and
 * the shared DialogUtil alert.
 */
package yeah.deepsan.dhbvn.mApp.mFragment;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

import yeah.deepsan.dhbvn.R;
import yeah.deepsan.dhbvn.mApp.mCommonUtil.CheckInternetUtil;
import yeah.deepsan.dhbvn.mApp.mCommonUtil.CommonUtil;
import yeah.deepsan.dhbvn.mApp.mCommonUtil.DialogUtil;
import yeah.deepsan.dhbvn.mApp.mCommonUtil.PreferenceUtil;
import yeah.deepsan.dhbvn.util.Constants;

/**
 * Profile tab. It shows the stored name, e-mail, mobile number and Aadhaar, sends changes to the
 * server and stores them once the server accepts them.
 */
public class UpdateProfile extends Fragment {
    EditText nameEdtVw, emailEdtVw, mobileEdtVw, aadhaarNum;
    TextView proceedTxtVw;
    Context context;
    boolean isResumed = false;
    private Dialog progress;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        progress = new Dialog(getActivity());
        progress.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.update_profile, container, false);
        context = getActivity().getApplicationContext();
        PreferenceUtil.getInstance(context);
        nameEdtVw = view.findViewById(R.id.nameEdtVw);
        emailEdtVw = view.findViewById(R.id.emailEdtVw);
        mobileEdtVw = view.findViewById(R.id.mobileEdtVw);
        aadhaarNum = view.findViewById(R.id.aadhaarNum);
        proceedTxtVw = view.findViewById(R.id.proceedTxtVw);
        nameEdtVw.setText(PreferenceUtil.getNAME());
        emailEdtVw.setText(PreferenceUtil.getEMAIL());
        mobileEdtVw.setText(PreferenceUtil.getMOBILENO());
        // The number cannot be edited here, yet it is still sent with every update, so the server
        // always gets the stored value.
        mobileEdtVw.setEnabled(false);
        aadhaarNum.setText(PreferenceUtil.getAADHAAR());
        proceedTxtVw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validate()) {
                    if (CheckInternetUtil.isConnected(context)) {
                        submitdata();
                    } else {
                        DialogUtil.showDialogOK("Alert!", "No Internet Connection", getActivity());
                    }
                }
            }
        });
        return view;
    }

    public void onResume() {
        super.onResume();
        isResumed = true;
    }

    public void onPause() {
        super.onPause();
        isResumed = false;
        if (progress != null) {
            progress.dismiss();
        }
        if (DialogUtil.alert != null) {
            DialogUtil.alert.dismiss();
        }
    }

    private void submitdata() {
        proceedTxtVw.setEnabled(false);
        progress.setContentView(R.layout.progress);
        progress.setCancelable(false);
        progress.show();
        // Captured as finals so that the success callback stores exactly what was sent, even if
        // the fields change while the request runs.
        final String name = nameEdtVw.getText().toString().trim();
        final String email = emailEdtVw.getText().toString().trim();
        final String aadhaar = aadhaarNum.getText().toString().trim();
        // Name, e-mail and mobile are encoded, so an address containing "+" arrives intact. The
        // Aadhaar goes as typed, and validate limits it to empty or 12 digits.
        String url = Constants.SERVER + Constants.METHOD_UPDATE_PROFILE + "&name=" + Uri.encode(name)
                + "&emailid=" + Uri.encode(email) + "&adhaarno=" + aadhaar
                + "&mobileno=" + Uri.encode(mobileEdtVw.getText().toString())
                + "&regid=" + PreferenceUtil.getInstance(context).getRegId();
        Constants.getClient().get(getActivity(), url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // Reset before the isAdded and isResumed check, so a reply that arrives after a
                // pause still frees the button.
                proceedTxtVw.setEnabled(true);
                progress.dismiss();
                if (isAdded() && isResumed) {
                    try {
                        JSONObject result = new JSONObject(new String(response, "UTF-8")).getJSONArray("Data").getJSONObject(0);
                        // A status of "1", ignoring case, stores the captured values and shows the
                        // server's text without a title. Any other status stores nothing.
                        if (result.getString("Status").equalsIgnoreCase("1")) {
                            PreferenceUtil.getInstance(context).setNAME(name);
                            PreferenceUtil.getInstance(context).setEMAIL(email);
                            PreferenceUtil.getInstance(context).setAADHAAR(aadhaar);
                            DialogUtil.showDialogOK(null, result.getString("Response"), getActivity());
                        } else {
                            DialogUtil.showDialogOK("Alert!", result.getString("Response"), getActivity());
                        }
                    } catch (UnsupportedEncodingException | JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                proceedTxtVw.setEnabled(true);
                // While paused the failure is not shown, and onPause has already closed the
                // progress dialog.
                if (isResumed) {
                    progress.dismiss();
                    DialogUtil.showDialogOK(null, "Internet Connection Speed is Too Slow", getActivity());
                }
            }
        });
    }

    /**
     * The name and e-mail checks of registration, and 12 digits when an Aadhaar number is given.
     */
    private boolean validate() {
        // The checks stop at the first field that fails, and that field gets the error and the
        // focus. Blank means empty after trimming.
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
        // Runs after the emptiness test, so a blank field gets the "enter" message rather than the
        // "valid" one.
        if (!CommonUtil.checkEmail(emailEdtVw.getText().toString().trim())) {
            emailEdtVw.setError("Please Enter Valid Email Address");
            emailEdtVw.requestFocus();
            return false;
        }
        String aadhaar = aadhaarNum.getText().toString().trim();
        // An empty Aadhaar is allowed. Otherwise it must be exactly twelve digits, so "1234 5678
        // 9012" fails because of its inner spaces.
        if (!aadhaar.isEmpty() && !aadhaar.matches("[0-9]{12}")) {
            aadhaarNum.setError("Please Enter Valid Aadhaar Number");
            aadhaarNum.requestFocus();
            return false;
        }
        return true;
    }
}
