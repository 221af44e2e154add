/*
 * Takes an account number and fetches its payment receipts, then opens either one receipt's detail
 * screen or the receipt list. init prefills the field and sets up a search-by spinner that stays
 * hidden; nothing in this class changes searchBy, so each request sends its initial value.
 * bindListener wires the proceed button, whose handler runs validate, stores the account, shows a
 * blocking progress dialog and sends an asynchronous GET. The reply callbacks re-enable the
 * button, dismiss the dialog and act only while the fragment is added and resumed, a flag that
 * onResume and onPause keep.
 */
package yeah.deepsan.dhbvn.mApp.mFragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.weiwangcn.betterspinner.library.material.MaterialBetterSpinner;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

import yeah.deepsan.dhbvn.R;
import yeah.deepsan.dhbvn.mApp.mActivity.PaymentHistoryActivity;
import yeah.deepsan.dhbvn.mApp.mActivity.ViewDetailActivity;
import yeah.deepsan.dhbvn.mApp.mCommonUtil.CheckInternetUtil;
import yeah.deepsan.dhbvn.mApp.mCommonUtil.DialogUtil;
import yeah.deepsan.dhbvn.mApp.mCommonUtil.KeyboardUtil;
import yeah.deepsan.dhbvn.util.Constants;
import yeah.deepsan.dhbvn.util.Preferences;

public class HistoryFragment extends Fragment {
    EditText accEdtVw;
    MaterialBetterSpinner searchSpinner;
    LinearLayout rapdrpLayout;
    TextView proceedTxtVw, headingTxtVw;
    Context context;
    private Dialog progress;
    /**
     * Sent as the SearchBy query parameter and passed on to the list screen; validate refuses an
     * empty value.
     */
    String searchBy = "Bill Cycle";
    /**
     * The items of the hidden spinner, in the order shown.
     */
    String[] SPINNER_DATA = {"Bill Cycle", "Bill Date", "Receipt Date"};
    boolean isResumed = false;
    private String accountNo = "";

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A title-less progress dialog, created once per view and reused for every request.
        progress = new Dialog(getActivity());
        progress.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        View view = inflater.inflate(R.layout.fragment_history, container, false);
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
        headingTxtVw.setText("Payment Receipt");
        searchSpinner = view.findViewById(R.id.searchSpinner);
        // The spinner is hidden but still gets an adapter over SPINNER_DATA, with each row drawn
        // into adaptar_layout's textVw.
        searchSpinner.setVisibility(View.GONE);
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(getActivity(), R.layout.adaptar_layout, R.id.textVw, SPINNER_DATA);
        searchSpinner.setAdapter(spinnerAdapter);
        // The stored number is prefilled only when the stored type is rapdrp or nonrapdrp, in any
        // letter case; both branches fill in the same value.
        if (Preferences.getRecord("account_type", getActivity()).equalsIgnoreCase("nonrapdrp")) {
            accEdtVw.setText(Preferences.getRecord("account_no", getActivity()));
        } else if (Preferences.getRecord("account_type", getActivity()).equalsIgnoreCase("rapdrp")) {
            accEdtVw.setText(Preferences.getRecord("account_no", getActivity()));
        }
    }

    public void onPause() {
        super.onPause();
        isResumed = false;
        // Leaving the screen closes the progress dialog and DialogUtil's shared static alert.
        if (progress != null) {
            progress.dismiss();
        }
        if (DialogUtil.alert != null) {
            DialogUtil.alert.dismiss();
        }

    }

    public void onResume() {
        super.onResume();
        isResumed = true;
    }


    private void bindListener() {

        searchSpinner.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        proceedTxtVw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (validate()) {
                    if (CheckInternetUtil.isConnected(getContext())) {
                        // The button stays disabled until a callback runs, so a second tap cannot
                        // send a duplicate request.
                        proceedTxtVw.setEnabled(false);
                        progress.setContentView(R.layout.progress);
                        progress.setCancelable(false);
                        progress.setTitle(null);
                        progress.show();
                        accountNo = accEdtVw.getText().toString().trim();

                        // Unlike the bill screen, the type is recorded only after the connectivity
                        // check passes. It uses the trimmed length: 10 characters is "rapdrp",
                        // otherwise "nonrapdrp".
                        if (accEdtVw.getText().toString().trim().length() == 10) {
                            Preferences.record("account_type", getActivity(), "rapdrp");
                        } else {
                            Preferences.record("account_type", getActivity(), "nonrapdrp");
                        }
                        Preferences.record("account_no", getActivity(), accountNo);

                        // Unlike the bill request, no registration id is sent; the search mode
                        // goes in as SearchBy.
                        String url = Constants.SERVER + Constants.METHOD_PAYMENT_HISTORY + "&AccountNo=" + accountNo + "&SearchBy=" + searchBy;

                        Constants.getClient().get(getActivity(), url, new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                                // The button and the dialog are reset on every reply, before the
                                // resumed check, so a reply that is ignored still unblocks the
                                // screen.
                                proceedTxtVw.setEnabled(true);
                                progress.dismiss();
                                if (isAdded() && context != null && isResumed) {
                                    try {
                                        String output = new String(response, "UTF-8");
                                        JSONObject xmlJSONObj = XML.toJSONObject(output);
                                        // The reply's root element must be Root. XML.toJSONObject
                                        // gives a JSONObject for a single <Detail> element and a
                                        // JSONArray for repeated ones.
                                        JSONObject jsonObject = xmlJSONObj.getJSONObject("Root");
                                        JSONObject dataObj = jsonObject.optJSONObject("Detail");
                                        // "Detail" is either a single receipt or a list of receipts
                                        if (dataObj != null) {
                                            // A single Detail with SNo is one receipt, and its
                                            // detail screen is opened by ReferenceID. A single
                                            // Detail without SNo is treated as a message, and its
                                            // own Response field is shown.
                                            if (dataObj.has("SNo")) {
                                                startActivity(new Intent(getActivity(), ViewDetailActivity.class).putExtra("referenceId", dataObj.getString("ReferenceID")).putExtra("accNo", accountNo));
                                            } else {
                                                DialogUtil.showDialogOK("Alert!", dataObj.getString("Response"), getActivity());
                                            }
                                        } else {
                                            // throws when "Detail" is missing or not a list
                                            jsonObject.getJSONArray("Detail");
                                            // The list screen receives the whole reply text, plus
                                            // searchBy and the account number, rather than the
                                            // parsed array.
                                            startActivity(new Intent(getActivity(), PaymentHistoryActivity.class).putExtra("response", output).putExtra("searchBy", searchBy).putExtra("accNo", accountNo));


                                        }
                                    } catch (UnsupportedEncodingException | JSONException e) {
                                        // Unlike the bill screen, a parse failure here only logs
                                        // the stack trace; the button is already enabled and no
                                        // dialog appears.
                                        e.printStackTrace();
                                    }
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                                proceedTxtVw.setEnabled(true);
                                // Any failure, including an HTTP error status, is shown as no
                                // connection, but only while resumed. A failure that arrives after
                                // onPause only re-enables the button.
                                if (context != null && isResumed) {
                                    progress.dismiss();
                                    DialogUtil.showDialogOK("Alert!", "No Internet Connection", getActivity());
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
     * Works on the trimmed text with the same length rules as the bill screen. Under 10 characters
     * fails, 10 must all be digits, 11 must mix letters and digits, such as AB123456789, and 12 or
     * more pass unchecked. After those checks, an empty searchBy shows a toast rather than a field
     * error.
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
        } else if (searchBy.equalsIgnoreCase("")) {
            DialogUtil.showToast("Please Select Search By Field", getActivity(), false);
            return false;
        } else {
            return true;
        }
    }

}
