/*
 * Turns a list of TransactionHistory records into list rows. Each position gets a freshly inflated
 * history_trasaction_item view with its date, money and card text filled in. The same list backs
 * both the ArrayAdapter row count and the lookups in getView.
 */
package com.evvolin.kiosoft2.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evvolin.kiosoft2.R;
import com.evvolin.kiosoft2.models.TransactionHistory;

import java.util.List;

public class TransactionHistoryListAdapter extends ArrayAdapter<TransactionHistory> {

    private final Context context;
    private final List<TransactionHistory> histories;


    public TransactionHistoryListAdapter(@NonNull Context context, List<TransactionHistory> histories) {
        // Resource id 0 is never read, because getView inflates its own layout instead of using
        // ArrayAdapter's default row.
        super(context, 0, histories);

        this.context = context;
        this.histories = histories;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        final LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing parent with false gives the row the parent's layout params without attaching it;
        // the list view attaches the returned view itself.
        View item_view = inflater.inflate(R.layout.history_trasaction_item, parent, false);

        final TextView tv_date = item_view.findViewById(R.id.history_trasaction_date);
        final TextView tv_money = item_view.findViewById(R.id.history_money);
        final TextView tv_card = item_view.findViewById(R.id.history_card);

        // The position indexes the same list that ArrayAdapter counts, so it stays in range while
        // both hold that list.
        tv_date.setText((histories.get(position)).getDate());
        tv_money.setText((histories.get(position)).getMoney());
        tv_card.setText((histories.get(position)).getCard());

        return item_view;
    }
}
