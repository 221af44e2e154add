/*
 * Turns an XML payment-history response from the launching intent into a list of HistoryModel rows
 * and shows them in a vertical RecyclerView. The intent supplies three extras: response (the XML),
 * searchBy and accNo. The last two are passed unchanged to HistoryAdaptar along with the list. A
 * back icon closes the screen.
 */
package yeah.deepsan.dhbvn.mApp.mActivity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

import yeah.deepsan.dhbvn.R;
import yeah.deepsan.dhbvn.mApp.mAdaptar.HistoryAdaptar;
import yeah.deepsan.dhbvn.mApp.mModel.HistoryModel;

public class PaymentHistoryActivity extends AppCompatActivity {

    RecyclerView historyRecyclerVw;
    /**
     * Built in onCreate, with one entry per Detail element, in the order the response gives them.
     */
    ArrayList<HistoryModel> historyModels;
    ImageView backImgVw;
    String searchBy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_history2);

        try {
            searchBy = getIntent().getStringExtra("searchBy");

            // XML.toJSONObject converts the markup to nested JSON. The payload must sit under a
            // Root element, or getJSONObject throws and parsing stops.
            JSONObject root = XML.toJSONObject(getIntent().getStringExtra("response")).getJSONObject("Root");

            JSONArray details = root.getJSONArray("Detail");
            historyModels = new ArrayList<>();
            for (int i = 0; i < details.length(); i++) {
                // Every field below is read with getString, so a Detail missing any one of them
                // throws and ends the loop. Rows added before it stay in the list.
                JSONObject object = details.getJSONObject(i);

                HistoryModel historyModel = new HistoryModel();
                historyModel.setSNo(object.getString("SNo"));
                historyModel.setReferenceID(object.getString("ReferenceID"));
                historyModel.setTransactionID(object.getString("TransactionID"));
                historyModel.setBillNumber(object.getString("BillNumber"));
                historyModel.setAmount(object.getString("Amount"));
                historyModel.setBillDate(object.getString("BillDate"));
                historyModel.setReceiptDate(object.getString("ReceiptDate"));
                historyModel.setBillCycle(object.getString("BillCycle"));
                historyModel.setDueDate(object.getString("DueDate"));

                historyModels.add(historyModel);
            }

        } catch (JSONException e) {
            // A parse error is only logged, and the view setup below still runs.
            e.printStackTrace();
        }

        backImgVw = findViewById(R.id.backImgVw);
        historyRecyclerVw = findViewById(R.id.historyRecyclerVw);
        // A LinearLayoutManager with default arguments lays the rows out vertically, one per
        // HistoryModel.
        historyRecyclerVw.setLayoutManager(new LinearLayoutManager(PaymentHistoryActivity.this));
        HistoryAdaptar mAdapter = new HistoryAdaptar(PaymentHistoryActivity.this, historyModels, searchBy, getIntent().getStringExtra("accNo"));
        historyRecyclerVw.setAdapter(mAdapter);

        backImgVw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
