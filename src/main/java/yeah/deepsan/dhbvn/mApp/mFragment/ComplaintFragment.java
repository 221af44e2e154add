/*
 * Runs the complaint form. On creation it fills the account field from preferences and, when
 * online, fetches the concern types into the spinner. Proceed validates the form and sends the
 * complaint as a GET request, and the reply is shown in an alert. isResumed gates which callbacks
 * may open alerts. onPause also closes the progress dialog and the shared DialogUtil alert.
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
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.weiwangcn.betterspinner.library.material.MaterialBetterSpinner;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import yeah.deepsan.dhbvn.R;
import yeah.deepsan.dhbvn.mApp.mCommonUtil.CheckInternetUtil;
import yeah.deepsan.dhbvn.mApp.mCommonUtil.DialogUtil;
import yeah.deepsan.dhbvn.mApp.mCommonUtil.PreferenceUtil;
import yeah.deepsan.dhbvn.util.Constants;
import yeah.deepsan.dhbvn.util.Preferences;

/**
 * Complaint tab. It loads the concern types from the server, then sends the account, the chosen
 * concern type and a remark.
 */
public class ComplaintFragment extends Fragment {
    EditText accEdtVw, remarkEdtVw;
    MaterialBetterSpinner concernSpinner;
    TextView proceedTxtVw;
    Context context;
    /**
     * True only between onResume and onPause. The callbacks check it so that no alert opens for a
     * screen that is not in front.
     */
    boolean isResumed = false;
    /**
     * Created once per view and reused for every submission. Its content is set again before each
     * show.
     */
    private Dialog progress;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        progress = new Dialog(getActivity());
        progress.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.fragment_complaint, container, false);
        context = getActivity().getApplicationContext();
        init(view);
        bindListener();
        // When offline, the spinner gets no adapter, and the types are not fetched again until the
        // view is recreated.
        if (CheckInternetUtil.isConnected(context)) {
            loadConcernTypes();
        } else {
            DialogUtil.showDialogOK("Alert!", "No Internet Connection", getActivity());
        }
        return view;
    }

    private void init(View view) {
        accEdtVw = view.findViewById(R.id.accEdtVw);
        remarkEdtVw = view.findViewById(R.id.remarkEdtVw);
        concernSpinner = view.findViewById(R.id.concernSpinner);
        proceedTxtVw = view.findViewById(R.id.proceedTxtVw);
        // Only the account types "nonrapdrp" and "rapdrp", matched ignoring case, prefill the
        // stored account number. Any other type leaves the field for the user.
        if (Preferences.getRecord("account_type", getActivity()).equalsIgnoreCase("nonrapdrp")
                || Preferences.getRecord("account_type", getActivity()).equalsIgnoreCase("rapdrp")) {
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
        // The shared alert is whichever one DialogUtil showed last, which may have come from
        // another screen.
        if (progress != null) {
            progress.dismiss();
        }
        if (DialogUtil.alert != null) {
            DialogUtil.alert.dismiss();
        }
    }

    /**
     * Fills the spinner with one item for each ConcernType in the reply's "Data".
     */
    private void loadConcernTypes() {
        Constants.getClient().get(getActivity(), Constants.SERVER + Constants.METHOD_CONCERN_TYPE, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // The reply can arrive after the fragment is detached, when getActivity() would
                // give no activity for the adapter below.
                if (!isAdded()) {
                    return;
                }
                try {
                    // A "Data" array with three objects gives three spinner items in reply order,
                    // each read from the concern-type key. A parse error is only logged and leaves
                    // the spinner as it was.
                    JSONArray data = new JSONObject(new String(response, "UTF-8")).getJSONArray("Data");
                    ArrayList<String> concernTypes = new ArrayList<>();
                    for (int i = 0; i < data.length(); i++) {
                        concernTypes.add(data.getJSONObject(i).getString(Constants.CONCERN_TYPE));
                    }
                    concernSpinner.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.adaptar_layout, R.id.textVw, concernTypes));
                } catch (UnsupportedEncodingException | JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // While paused, a failed load is dropped without any message.
                if (isResumed) {
                    DialogUtil.showDialogOK(null, "Internet Connection Speed is Too Slow", getActivity());
                }
            }
        });
    }

    private void bindListener() {
        proceedTxtVw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (validate()) {
                    if (CheckInternetUtil.isConnected(getContext())) {
                        submitComplaint();
                    } else {
                        DialogUtil.showDialogOK("Alert!", "No Internet Connection", getActivity());
                    }
                }
            }
        });
    }

    private void submitComplaint() {
        // Disabled before the request so that repeated taps send no duplicate complaints. Both
        // callbacks enable it again.
        proceedTxtVw.setEnabled(false);
        progress.setContentView(R.layout.progress);
        progress.setCancelable(false);
        progress.show();
        // Uri.encode escapes the free text, so the concern type "No supply" is sent as
        // No%20supply.
        String url = Constants.SERVER + Constants.METHOD_ADD_CONCERN
                + "&" + Constants.ACCOUNT_NUMBER + "=" + accEdtVw.getText().toString().trim()
                + "&" + Constants.CONCERN_TYPE + "=" + Uri.encode(concernSpinner.getText().toString())
                + "&" + Constants.REMARKS + "=" + Uri.encode(remarkEdtVw.getText().toString().trim())
                + "&" + Constants.REG_ID + "=" + PreferenceUtil.getInstance(getActivity()).getRegId();
        Constants.getClient().get(getActivity(), url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // Reset before the checks below, so a reply that arrives after a pause still frees
                // the form.
                proceedTxtVw.setEnabled(true);
                progress.dismiss();
                if (isAdded() && context != null && isResumed) {
                    try {
                        // Only the first entry of "Data" is read. A "Status" of "1", ignoring
                        // case, shows "Response" without a title, and any other status shows it
                        // under "Alert!".
                        JSONObject result = new JSONObject(new String(response, "UTF-8")).getJSONArray("Data").getJSONObject(0);
                        String title = result.getString("Status").equalsIgnoreCase("1") ? null : "Alert!";
                        DialogUtil.showDialogOK(title, result.getString("Response"), getActivity());
                    } catch (UnsupportedEncodingException | JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                proceedTxtVw.setEnabled(true);
                // The progress dialog is dismissed here only while resumed. When paused, onPause
                // has already dismissed it.
                if (context != null && isResumed) {
                    progress.dismiss();
                    DialogUtil.showDialogOK(null, "Internet Connection Speed is Too Slow", getActivity());
                }
            }
        });
    }

    /**
     * The account rules of the other tabs, then a concern type and a remark must be given.
     */
    private boolean validate() {
        String accountNo = accEdtVw.getText().toString().trim();
        // Fewer than 10 characters fails. Exactly 10 must be all digits. Exactly 11 needs letters
        // and digits with at least one of each, so "A1234567890" passes and "12345678901" fails.
        // Twelve or more characters pass this check.
        if (accountNo.length() < 10
                || (accountNo.length() == 10 && !accountNo.matches("[0-9]+"))
                || (accountNo.length() == 11 && !accountNo.matches("^(?=[^\\s]*?[0-9])(?=[^\\s]*?[a-zA-Z])[a-zA-Z0-9]*$"))) {
            accEdtVw.setError("Please Enter Valid Account Number");
            accEdtVw.requestFocus();
            return false;
        } else if (concernSpinner.getText().toString().isEmpty()) {
            concernSpinner.setError("Please Select Concern Type");
            concernSpinner.requestFocus();
            return false;
        } else if (remarkEdtVw.getText().toString().trim().isEmpty()) {
            remarkEdtVw.setError("Please Enter Remark");
            remarkEdtVw.requestFocus();
            return false;
        }
        return true;
    }
}
