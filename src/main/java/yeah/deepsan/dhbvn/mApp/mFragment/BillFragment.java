/*
 * Takes an account number and, on proceed, requests that account's bill from the server, then
 * opens a bill screen with the raw reply. init prefills the field from the stored account number,
 * bindListener wires the proceed button, and validate gates each request. The click handler stores
 * the account type and number in Preferences, shows a blocking progress dialog and sends an
 * asynchronous GET. The reply callbacks re-enable the button and act only while the fragment is
 * added and resumed. onResume and onPause keep the isResumed flag, so a reply that arrives in the
 * background starts no screen and opens no dialog.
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

import androidx.fragment.app.Fragment;

import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

import yeah.deepsan.dhbvn.R;
import yeah.deepsan.dhbvn.mApp.mActivity.ViewBillActivity;
import yeah.deepsan.dhbvn.mApp.mActivity.ViewBillListActivity;
import yeah.deepsan.dhbvn.mApp.mCommonUtil.CheckInternetUtil;
import yeah.deepsan.dhbvn.mApp.mCommonUtil.DialogUtil;
import yeah.deepsan.dhbvn.mApp.mCommonUtil.KeyboardUtil;
import yeah.deepsan.dhbvn.mApp.mCommonUtil.PreferenceUtil;
import yeah.deepsan.dhbvn.util.Constants;
import yeah.deepsan.dhbvn.util.Preferences;

public class BillFragment extends Fragment {
    EditText accEdtVw;
    LinearLayout rapdrpLayout;
    TextView proceedTxtVw, headingTxtVw;
    Context context;
    public static DialogUtil alert;
    /**
     * True between onResume and onPause; both response callbacks read it before they show a dialog
     * or start an activity.
     */
    boolean isResumed = false;
    private Dialog progress;
    /**
     * Root element of the latest parsed reply, kept as a field so that the catch block in
     * onSuccess can still show its "Response" text after a later step throws.
     */
    private JSONObject jsonObject;
    /**
     * Trimmed account number of the current request, passed to the next screen as "accNo".
     */
    String accountNo = "";

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        progress = new Dialog(getActivity());
        progress.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        View view = inflater.inflate(R.layout.fragment_payment, container, false);
        // The application context is kept rather than the activity; the callbacks use it only in
        // their null checks.
        context = getActivity().getApplicationContext();
        init(view);
        bindListener();
        // Touches that reach the root view rather than a child clear the field's focus and hide
        // the keyboard; returning true consumes them.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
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
        headingTxtVw = view.findViewById(R.id.headingTxtVw);
        headingTxtVw.setText("View Bill");
        // The stored number is prefilled only when the stored type is rapdrp or nonrapdrp, in any
        // letter case. Both branches fill in the same value, and any other stored type leaves the
        // field as laid out.
        if (Preferences.getRecord("account_type", getActivity()).equalsIgnoreCase("nonrapdrp")) {
            accEdtVw.setText(Preferences.getRecord("account_no", getActivity()));
        } else if (Preferences.getRecord("account_type", getActivity()).equalsIgnoreCase("rapdrp")) {
            accEdtVw.setText(Preferences.getRecord("account_no", getActivity()));
        }
    }

    public void onResume() {
        super.onResume();
        isResumed = true;
    }


    public void onPause() {
        super.onPause();
        isResumed = false;
        // Leaving the screen closes the progress dialog and DialogUtil's shared static alert, so
        // neither stays on screen over another activity.
        if (progress != null) {
            progress.dismiss();
        }
        if (DialogUtil.alert != null) {
            DialogUtil.alert.dismiss();
        }
    }

    private void bindListener() {

        proceedTxtVw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (validate()) {
                    // The type comes from the trimmed length: exactly 10 characters is "rapdrp",
                    // anything else (for example 11) is "nonrapdrp". It is recorded even when the
                    // device is offline.
                    if (accEdtVw.getText().toString().trim().length() == 10) {
                        Preferences.record("account_type", getActivity(), "rapdrp");
                    } else {
                        Preferences.record("account_type", getActivity(), "nonrapdrp");
                    }
                    if (CheckInternetUtil.isConnected(getContext())) {
                        // The button stays disabled until one of the callbacks runs, so a second
                        // tap cannot send a duplicate request.
                        proceedTxtVw.setEnabled(false);
                        progress.setContentView(R.layout.progress);
                        progress.setCancelable(false);
                        progress.show();
                        accountNo = accEdtVw.getText().toString().trim();
                        // The number is stored before the reply arrives, so it is prefilled next
                        // time even if the request fails.
                        Preferences.record("account_no", getActivity(), accountNo);
                        String url = Constants.SERVER + Constants.METHOD_VIEW_BILL + "&AccountNo=" + accountNo + "&RegID=" + PreferenceUtil.getInstance(getActivity()).getRegId();
                        Constants.getClient().get(getActivity(), url, new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                                // The button and the dialog are reset first, on every reply, even
                                // when the fragment is no longer resumed and the reply is then
                                // ignored.
                                proceedTxtVw.setEnabled(true);
                                progress.dismiss();
                                if (isAdded() && context != null && isResumed) {
                                    try {
                                        // jsonObject is a field. It is cleared first, so that when
                                        // this reply has no root the catch below does not read the
                                        // root of an earlier reply.
                                        jsonObject = null;
                                        String output = new String(response, "UTF-8");
                                        // XML.toJSONObject turns one <Data> element into a
                                        // JSONObject and several sibling <Data> elements into a
                                        // JSONArray, which is why both shapes are handled below.
                                        // If the root element is not named XML, getJSONObject
                                        // throws.
                                        JSONObject xmlJSONObj = XML.toJSONObject(output);
                                        jsonObject = xmlJSONObj.getJSONObject("XML");
                                        JSONObject dataObj = jsonObject.optJSONObject("Data");
                                        // "Data" is either a single bill or a list of bills
                                        if (dataObj != null) {
                                            // Any status text that contains the digit 1 counts as
                                            // success, for example "1" or "10". The next screen
                                            // gets the whole reply text, not the parsed object.
                                            if (dataObj.getString("Status").contains("1")) {
                                                startActivity(new Intent(getActivity(), ViewBillActivity.class).putExtra("billData", output).putExtra("fragment", "ViewBill").putExtra("accNo", accountNo));
                                            } else {
                                                DialogUtil.showDialogOK("Alert!", jsonObject.getString("Response"), getActivity());
                                            }
                                        } else {
                                            JSONArray billList = jsonObject.getJSONArray("Data");
                                            // Only the first bill's Status decides for the whole
                                            // list. An empty list makes getJSONObject(0) throw,
                                            // and control passes to the catch block.
                                            if (billList.getJSONObject(0).getString("Status").contains("1")) {
                                                startActivity(new Intent(getActivity(), ViewBillListActivity.class).putExtra("billData", output).putExtra("fragment", "ViewBill").putExtra("accNo", accountNo));
                                            } else {
                                                DialogUtil.showDialogOK("Alert!", jsonObject.getString("Response"), getActivity());
                                            }
                                        }
                                    } catch (UnsupportedEncodingException | JSONException e) {
                                        e.printStackTrace();
                                        // If the root was parsed but a later field such as Status
                                        // was missing, the root's Response text is still shown. If
                                        // parsing failed before the root was read, nothing is
                                        // shown.
                                        if (jsonObject != null) {
                                            try {
                                                DialogUtil.showDialogOK("Alert!", jsonObject.getString("Response"), getActivity());
                                            } catch (JSONException e1) {
                                                e1.printStackTrace();
                                            }
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                                proceedTxtVw.setEnabled(true);
                                if (context != null) {
                                    // Any failure, including an HTTP error status, is reported as
                                    // no connection. The report appears only while the progress
                                    // dialog is still up and the fragment is resumed; otherwise
                                    // the only effect is the re-enabled button.
                                    if (progress != null && progress.isShowing() && isResumed) {
                                        progress.dismiss();
                                        DialogUtil.showDialogOK(null, "No Internet Connection", getActivity());
                                    }
                                }
                            }


                        });
                    } else {
                        DialogUtil.showDialogOK("Alert!", "No Internet Connection", getActivity());
                    }
                }
            }
        });

    }

    /**
     * Works on the trimmed text. Fewer than 10 characters fails, exactly 10 must all be digits,
     * and exactly 11 must be letters and digits with at least one of each: AB123456789 passes and
     * 12345678901 fails. Twelve or more characters pass with no character check. Each failure sets
     * the field error, requests focus and returns false.
     */
    private boolean validate() {
        if (accEdtVw.getText().toString().trim().length() < 10) {
            accEdtVw.setError("Please Enter Valid Account Number");
            accEdtVw.requestFocus();
            return false;
        } else if (accEdtVw.getText().toString().trim().length() == 10 && !accEdtVw.getText().toString().trim().matches("[0-9]+")) {
            accEdtVw.setError("Please Enter Valid Account Number");
            accEdtVw.requestFocus();
            return false;
        } else if (accEdtVw.getText().toString().trim().length() == 11 && !accEdtVw.getText().toString().trim().matches("^(?=[^\\s]*?[0-9])(?=[^\\s]*?[a-zA-Z])[a-zA-Z0-9]*$")) {
            accEdtVw.setError("Please Enter Valid Account Number");
            accEdtVw.requestFocus();
            return false;
        } else {
            return true;
        }
    }

}
