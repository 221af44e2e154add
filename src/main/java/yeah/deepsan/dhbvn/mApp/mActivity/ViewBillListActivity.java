/*
 * Parses a list of bills from the "billData" XML extra and shows them in a vertical RecyclerView
 * through ViewBillAdaptar. The XML must hold repeated Data elements under an XML root. Each one
 * becomes a ViewBillModel whose account number comes from the "accNo" extra, not from the XML.
 * ViewBillModel is also the type that ViewBillActivity reads in its ViewBillList branch.
 */
package yeah.deepsan.dhbvn.mApp.mActivity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

import yeah.deepsan.dhbvn.R;
import yeah.deepsan.dhbvn.mApp.mAdaptar.ViewBillAdaptar;
import yeah.deepsan.dhbvn.mApp.mModel.ViewBillModel;

public class ViewBillListActivity extends AppCompatActivity {
    ImageView backImgVw;
    RecyclerView historyRecyclerVw;
    TextView header;
    ArrayList<ViewBillModel> historyModels;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_history2);
        backImgVw = findViewById(R.id.backImgVw);
        historyRecyclerVw = findViewById(R.id.historyRecyclerVw);
        header = findViewById(R.id.header);
        header.setText("View Bill");
        historyRecyclerVw.setLayoutManager(new LinearLayoutManager(this));
        historyModels = new ArrayList<>();
        try {
            JSONObject obj = XML.toJSONObject(getIntent().getStringExtra("billData"));
            JSONObject rootObj = obj.getJSONObject("XML");
            // getJSONArray needs Data to repeat, because XML.toJSONObject turns a single element
            // into an object rather than an array; this call then throws and the list stays empty.
            JSONArray jsonArray = rootObj.getJSONArray("Data");

            historyModels = new ArrayList<ViewBillModel>();
            // A missing field in any entry throws and ends the loop; entries added before it
            // remain and are still shown.
            for (int i=0;i<jsonArray.length();i++){
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                ViewBillModel viewBillModel = new ViewBillModel();
                viewBillModel.setReferenceID(jsonObject.getString("ReferenceID"));
                viewBillModel.setTransactionID(jsonObject.getString("TransactionID"));
                viewBillModel.setTransactionType(jsonObject.getString("TransactionType"));
                viewBillModel.setName(jsonObject.getString("Name"));
                viewBillModel.setAccountNo(getIntent().getStringExtra("accNo"));
                viewBillModel.setAddress(jsonObject.getString("Address"));
                viewBillModel.setBillNo(jsonObject.getString("BillNo"));
                viewBillModel.setBillDate(jsonObject.getString("BillDate"));
                viewBillModel.setCashDueDate(jsonObject.getString("CashDueDate"));
                viewBillModel.setChequeDueDate(jsonObject.getString("ChequeDueDate"));
                viewBillModel.setGrossAmount(jsonObject.getString("GrossAmount"));
                viewBillModel.setSurcharge(jsonObject.getString("Surcharge"));
                viewBillModel.setNetAmount(jsonObject.getString("NetAmount"));
                viewBillModel.setStamp(jsonObject.getString("Stamp"));
                viewBillModel.setAmount(jsonObject.getString("Amount"));
                historyModels.add(viewBillModel);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The adapter is attached even when parsing failed, so the screen shows an empty or
        // partial list rather than nothing.
        ViewBillAdaptar viewBillAdaptar = new ViewBillAdaptar(this,historyModels);
        historyRecyclerVw.setAdapter(viewBillAdaptar);
        backImgVw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The layout's own back image simply closes this screen.
                finish();
            }
        });
    }
}
