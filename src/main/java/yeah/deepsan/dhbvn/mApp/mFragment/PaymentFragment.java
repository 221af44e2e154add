/*
 * Takes an account number, checks its format and asks the server for the bill to pay before
 * opening the bill screen. onCreateView builds a progress dialog and inflates the layout. It then
 * calls init to prefill the saved account number, and bindListener to wire the proceed button. A
 * tap runs validate, saves the account type and number to preferences, and sends an asynchronous
 * GET whose handlers re-enable the button and either start ViewBillActivity or show an alert. The
 * resumed flag is set in onResume and cleared in onPause, and the response handlers use it to skip
 * UI work once the fragment is no longer in front.
 */
package yeah.deepsan.dhbvn.mApp.mFragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

import yeah.deepsan.dhbvn.R;
import yeah.deepsan.dhbvn.mApp.mActivity.ViewBillActivity;
import yeah.deepsan.dhbvn.mApp.mCommonUtil.CheckInternetUtil;
import yeah.deepsan.dhbvn.mApp.mCommonUtil.DialogUtil;
import yeah.deepsan.dhbvn.mApp.mCommonUtil.KeyboardUtil;
import yeah.deepsan.dhbvn.mApp.mCommonUtil.PreferenceUtil;
import yeah.deepsan.dhbvn.util.Constants;
import yeah.deepsan.dhbvn.util.Preferences;

public class PaymentFragment extends Fragment {

    LinearLayout rapdrpLayout;
    EditText accEdtVw;
    TextView proceedTxtVw;
    Context context;
    /**
     * True only between onResume and onPause; the network callbacks read it so that a reply
     * arriving while the fragment is paused neither starts an activity nor shows a dialog.
     */
    boolean resumed = false;
    private Dialog progress;
    /**
     * Trimmed account number of the last request, kept in a field so onSuccess passes the same
     * value to ViewBillActivity even if the text is edited while waiting.
     */
    private String accountNo = "";

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Built once per view creation and reused for every request; its content layout is set
        // just before each show.
        progress = new Dialog(getActivity());
        progress.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        View view = inflater.inflate(R.layout.fragment_payment, container, false);

        // Application context rather than the activity, so the value survives activity recreation;
        // it serves preference access and the start of ViewBillActivity.
        context = getActivity().getApplicationContext();
        init(view);
        bindListener();

        // Tapping anywhere outside the field drops its focus and closes the keyboard; returning
        // true consumes the touch.
        view.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                accEdtVw.clearFocus();
                KeyboardUtil.hideKeyboard(getActivity());
                return true;
            }
        });

        return view;

    }

    private void init(View view) {
        rapdrpLayout = view.findViewById(R.id.rapdrpLayout);
        accEdtVw = view.findViewById(R.id.accEdtVw);
        proceedTxtVw = view.findViewById(R.id.proceedTxtVw);
        // Resets the pay flag each time the view is built, so onResume empties the field only if
        // the flag is set again after this point.
        PreferenceUtil.getInstance(context).setISPAY(false);
        // For either stored account type the last saved number is shown; with any other type the
        // field stays empty.
        if (Preferences.getRecord("account_type",getActivity()).equalsIgnoreCase("nonrapdrp")) {
            accEdtVw.setText(Preferences.getRecord("account_no",getActivity()));
        } else if (Preferences.getRecord("account_type",getActivity()).equalsIgnoreCase("rapdrp")) {
            accEdtVw.setText(Preferences.getRecord("account_no",getActivity()));
        }
    }

    private void bindListener() {

        proceedTxtVw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // validate already puts the error on the field, so nothing more is done here when
                // it fails.
                if (validate()) {
                    // Exactly ten characters is stored as rapdrp and anything longer as nonrapdrp:
                    // 1234567890 gives rapdrp, AB123456789 gives nonrapdrp. The type is saved even
                    // when no request follows because the network is down.
                    if (accEdtVw.getText().toString().trim().length() == 10) {
                        Preferences.record("account_type",getActivity(), "rapdrp");
                    } else {
                        Preferences.record("account_type",getActivity(), "nonrapdrp");
                    }
                    if (CheckInternetUtil.isConnected(getContext())) {
                        // Disabling the button before sending stops a second tap from sending a
                        // duplicate request; both callbacks enable it again.
                        proceedTxtVw.setEnabled(false);
                        progress.setContentView(R.layout.progress);
                        progress.setCancelable(false);
                        progress.show();
                        accountNo = accEdtVw.getText().toString().trim();
                        Preferences.record("account_no", getActivity(), accountNo);
                        // The query carries the account number plus the registration and device
                        // ids from preferences, appended after the server and method constants.
                        String billDetailURL = Constants.SERVER + Constants.METHOD_GET_BILL_DETAIL_TO_MAKE_PAYMENT
                                + "&AccountNo=" + accountNo
                                + "&RegID=" + PreferenceUtil.getInstance(getActivity()).getRegId()
                                + "&deviceid=" + PreferenceUtil.getInstance(getActivity()).getDeviceId();
                        Constants.getClient().get(getActivity(), billDetailURL, new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                proceedTxtVw.setEnabled(true);
                                progress.dismiss();
                                // Button and dialog are reset first, then the reply is dropped if
                                // the fragment is detached or paused, so nothing is launched from
                                // the background.
                                if (!isAdded() || context == null || !resumed) {
                                    return;
                                }
                                try {
                                    String xmlData;
                                    xmlData = new String(responseBody, "UTF-8");
                                    // The XML reply is read through its root XML element; Status 1
                                    // opens the bill screen with the raw XML, any other value
                                    // shows the server's Response text.
                                    JSONObject jsonObject = XML.toJSONObject(xmlData);
                                    jsonObject = jsonObject.getJSONObject("XML");
                                    String billStatus = jsonObject.getString("Status");
                                    if (billStatus.equalsIgnoreCase("1")) {
                                        startActivity(new Intent(context, ViewBillActivity.class)
                                                .putExtra("billData", xmlData)
                                                .putExtra("fragment", "Payment")
                                                .putExtra("accNo", accountNo)
                                        );
                                    } else {
                                        DialogUtil.showDialogOK("Alert!", jsonObject.getString("Response"), getActivity());
                                    }
                                } catch (UnsupportedEncodingException | JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                proceedTxtVw.setEnabled(true);
                                if (context == null) {
                                    return;
                                }
                                // The alert appears only while the dialog is still showing and the
                                // fragment is in front; once onPause has closed the dialog, a
                                // failure passes silently.
                                if (progress != null && progress.isShowing() && resumed) {
                                    progress.dismiss();
                                    DialogUtil.showDialogOK(null, "No Internet Connection", getActivity());
                                }
                            }
                        });

                    } else {
                        // NO INTERNET CONNECTION DIALOG
                        DialogUtil.showDialogOK("Alert!", "No Internet Connection", getActivity());
                    }
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared first so callbacks arriving after the pause skip their UI work.
        resumed = false;
        if (progress != null) {
            progress.dismiss();
        }
        // The alert held by DialogUtil is closed as well, so no dialog from this screen stays over
        // the paused activity.
        if (DialogUtil.alert != null)

        {
            DialogUtil.alert.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // When the pay flag is set, the field is emptied so the next entry starts blank.
        if (PreferenceUtil.getInstance(context).isPay()) {
            accEdtVw.setText("");

        }
    }

    private boolean validate() {
        // Any input shorter than ten characters fails, empty input included.
        if (accEdtVw.getText().toString().trim().length() < 10) {
            accEdtVw.setError("Please Enter Valid Account Number");
            accEdtVw.requestFocus();
            return false;
        }
        // A ten-character value must be digits only, so 123456789A is rejected.
        if ((accEdtVw.getText().toString().trim().length() == 10) && (!accEdtVw.getText().toString().trim().matches("[0-9]+"))) {
            accEdtVw.setError("Please Enter Valid Account Number");
            accEdtVw.requestFocus();
            return false;
        }
        // An eleven-character value must be letters and digits with at least one of each:
        // AB123456789 passes and 12345678901 fails. Lengths above eleven pass with no pattern
        // check.
        if ((accEdtVw.getText().toString().trim().length() == 11) && (!accEdtVw.getText().toString().trim().matches("^(?=[^\\s]*?[0-9])(?=[^\\s]*?[a-zA-Z])[a-zA-Z0-9]*$"))) {
            accEdtVw.setError("Please Enter Valid Account Number");
            accEdtVw.requestFocus();
            return false;
        }
        return true;
    }


}
