/*
 * Turns a list of UsageHistory records into list rows, inflating a history_usage_item view for
 * each position and filling only its date and money text.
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
import com.evvolin.kiosoft2.models.UsageHistory;

import java.util.List;

public class UsageHistoryListAdapter extends ArrayAdapter<UsageHistory> {

    private final Context context;
    private final List<UsageHistory> usage;


    public UsageHistoryListAdapter(@NonNull Context context, List<UsageHistory> usage) {
        // Resource id 0 goes unused because getView inflates history_usage_item directly; the list
        // given here also sets the row count.
        super(context, 0, usage);

        this.context = context;
        this.usage = usage;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        final LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating against parent without attaching keeps the row's layout params; the list view
        // adds the returned view.
        View item_view = inflater.inflate(R.layout.history_usage_item, parent, false);

        final TextView tv_date = item_view.findViewById(R.id.history_usage_date);
        final TextView tv_money = item_view.findViewById(R.id.history_usage_money);

        tv_date.setText((usage.get(position)).getDate());
        tv_money.setText((usage.get(position)).getMoney());

        return item_view;
    }
}
