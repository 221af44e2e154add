/*
 * Lists bills in a RecyclerView and opens ViewBillActivity for a tapped row. Each row shows one
 * ViewBillModel's transaction ID, bill number, bill date, cash and cheque due dates, and gross and
 * net amounts. A tap passes the whole model as billData, a fragment extra with the fixed text
 * ViewBillList, and the model's account number.
 */
package yeah.deepsan.dhbvn.mApp.mAdaptar;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import yeah.deepsan.dhbvn.R;
import yeah.deepsan.dhbvn.mApp.mActivity.ViewBillActivity;
import yeah.deepsan.dhbvn.mApp.mModel.ViewBillModel;

public class ViewBillAdaptar extends RecyclerView.Adapter<ViewBillAdaptar.ViewHolder> {

    private Context context;
    private ArrayList<ViewBillModel> arrayList;

    public ViewBillAdaptar(Context context, ArrayList<ViewBillModel> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_view_bill, parent, false);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ViewBillModel model = arrayList.get(position);
        // The reference field is filled from the transaction ID.
        holder.refIdTxtVw.setText(model.getTransactionID());
        holder.billNoTxtVw.setText(model.getBillNo());
        holder.billDateTxtVw.setText(model.getBillDate());
        holder.cashTxtVw.setText(model.getCashDueDate());
        holder.cheqTxtVw.setText(model.getChequeDueDate());
        holder.grossTxtVw.setText(model.getGrossAmount());
        holder.netTxtVw.setText(model.getNetAmount());
    }

    @Override
    public int getItemCount() {
        // The row count follows the held list, which is the caller's own list and not a copy.
        return arrayList.size();
    }


    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView refIdTxtVw, billNoTxtVw, billDateTxtVw, cashTxtVw, cheqTxtVw, grossTxtVw, netTxtVw;

        ViewHolder(View view) {
            super(view);
            refIdTxtVw = view.findViewById(R.id.refIdTxtVw);
            billNoTxtVw = view.findViewById(R.id.billNoTxtVw);
            billDateTxtVw = view.findViewById(R.id.billDateTxtVw);
            cashTxtVw = view.findViewById(R.id.cashTxtVw);
            cheqTxtVw = view.findViewById(R.id.cheqTxtVw);
            grossTxtVw = view.findViewById(R.id.grossTxtVw);
            netTxtVw = view.findViewById(R.id.netTxtVw);
            // The row position is read when tapped, so a recycled holder opens the bill it
            // currently displays.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ViewBillModel model = arrayList.get(getAdapterPosition());
                    // Putting the model in an Intent requires ViewBillModel to be Serializable or
                    // Parcelable; accNo repeats the model's own account number as a separate
                    // extra.
                    context.startActivity(new Intent(context, ViewBillActivity.class)
                            .putExtra("billData", model)
                            .putExtra("fragment", "ViewBillList")
                            .putExtra("accNo", arrayList.get(getAdapterPosition()).getAccountNo()));
                }
            });
        }
    }
}
