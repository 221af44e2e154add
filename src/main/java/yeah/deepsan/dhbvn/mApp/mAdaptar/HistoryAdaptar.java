/*
 * Lists payment history records in a RecyclerView and opens the detail screen for a tapped row.
 * Each row shows one HistoryModel's amount, bill number, reference and transaction IDs, bill cycle
 * and dates, plus the searchBy label, which is the same for every row. A tap sends the row's
 * reference ID and the adapter-wide account number to ViewDetailActivity, which fetches the
 * receipt by that ID and shows the account number in its account field.
 */
package yeah.deepsan.dhbvn.mApp.mAdaptar;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import yeah.deepsan.dhbvn.R;
import yeah.deepsan.dhbvn.mApp.mActivity.ViewDetailActivity;
import yeah.deepsan.dhbvn.mApp.mModel.HistoryModel;

public class HistoryAdaptar extends RecyclerView.Adapter<HistoryAdaptar.ViewHolder> {


    Activity context;
    ArrayList<HistoryModel> models;
    String searchBy;
    /**
     * A single account number for the whole list, passed on with every tap.
     */
    String accNo;


    public HistoryAdaptar(Activity context, ArrayList<HistoryModel> models,
                          String searchBy,
                          String accNo) {
        this.context = context;
        this.models = models;
        this.searchBy = searchBy;
        this.accNo = accNo;

    }

    @NonNull
    @Override
    public HistoryAdaptar.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adaptar_history, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull HistoryAdaptar.ViewHolder holder, int position) {

        holder.typeTxtVw.setText(searchBy);
        holder.amountTxtVw.setText(models.get(position).getAmount());
        holder.billNoTxtVw.setText(models.get(position).getBillNumber());
        holder.referIdTxtVw.setText(models.get(position).getReferenceID());
        holder.transIdTxtVw.setText(models.get(position).getTransactionID());
        holder.valueTxtVw.setText(models.get(position).getBillCycle());
        holder.billDateTxtVw.setText(models.get(position).getBillDate());
        holder.RecepitDateTxtVw.setText(models.get(position).getReceiptDate());
    }

    @Override
    public int getItemCount() {
        // The row count follows the list given to the constructor; the adapter holds that list
        // itself, so later changes to it show only after the adapter is notified.
        return models.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView typeTxtVw, valueTxtVw, referIdTxtVw, amountTxtVw, billNoTxtVw, transIdTxtVw, billDateTxtVw, RecepitDateTxtVw;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);


            referIdTxtVw = itemView.findViewById(R.id.referIdTxtVw);
            transIdTxtVw = itemView.findViewById(R.id.transIdTxtVw);
            billNoTxtVw = itemView.findViewById(R.id.billNoTxtVw);
            typeTxtVw = itemView.findViewById(R.id.typeTxtVw);
            valueTxtVw = itemView.findViewById(R.id.valueTxtVw);
            amountTxtVw = itemView.findViewById(R.id.amountTxtVw);
            billDateTxtVw = itemView.findViewById(R.id.billDateTxtVw);
            RecepitDateTxtVw = itemView.findViewById(R.id.RecepitDateTxtVw);

            // The listener is set once per holder and reads getAdapterPosition at click time, so a
            // recycled holder opens the record it currently shows, not the one it was created for.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String referenceId = models.get(getAdapterPosition()).getReferenceID();
                    context.startActivity(new Intent(context, ViewDetailActivity.class)
                            .putExtra("referenceId", referenceId)
                            .putExtra("accNo", accNo));
                }
            });
        }
    }
}
