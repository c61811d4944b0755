/*
 * Shows usage history records in a RecyclerView with the item_usage row layout, one row per record
 * giving its amount, time and sub-user. Binding reads each field straight from the list by
 * position. Only the amount passes through Utils.toCurrency; time and user are shown as stored.
 */
package com.evvolin.kiosoft2.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evvolin.kiosoft2.R;
import com.evvolin.kiosoft2.responseModels.HistoryRecord;
import com.evvolin.kiosoft2.utils.Utils;

import java.util.List;

public class NewHistoryAdapter extends RecyclerView.Adapter<NewHistoryAdapter.HistoryHolder> {
    private Context context;
    private List<HistoryRecord.SubBean> list;

    public NewHistoryAdapter(Context context, List<HistoryRecord.SubBean> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public HistoryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View mView = LayoutInflater.from(context).inflate(R.layout.item_usage, parent, false);

        return new HistoryHolder(mView);
    }

    @Override
    public void onBindViewHolder(@NonNull HistoryHolder holder, int position) {
        // The amount goes through Utils.toCurrency, unlike RefillHistoryListExactechAdapter, which
        // writes its money text unchanged into the same tv_money view.
        holder.tv_money.setText(Utils.toCurrency(list.get(position).getTransaction_amount()));
        holder.tv_date.setText(list.get(position).getTransaction_time());
        holder.tv_user.setText(list.get(position).getSub_user());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * The holder looks up its three views once, when it is created, so every later bind reuses
     * them.
     */
    class HistoryHolder extends RecyclerView.ViewHolder{
        TextView tv_money;
        TextView tv_date;
        TextView tv_user;

        public HistoryHolder(@NonNull View itemView) {
            super(itemView);
            tv_money = itemView.findViewById(R.id.tv_money);
            tv_date = itemView.findViewById(R.id.tv_date);
            tv_user = itemView.findViewById(R.id.tv_user);
        }
    }
}
