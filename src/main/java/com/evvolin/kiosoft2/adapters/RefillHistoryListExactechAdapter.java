/*
 * Lists refund history entries in an ArrayAdapter, inflating the item_usage row for each position
 * and filling only its date and money text. The tv_user view in that layout is left as inflated.
 * Values are shown exactly as the RefundHistory getters return them.
 */
package com.evvolin.kiosoft2.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evvolin.kiosoft2.R;
import com.evvolin.kiosoft2.models.RefundHistory;

import java.util.List;

public class RefillHistoryListExactechAdapter extends ArrayAdapter<RefundHistory> {
    private static final String TAG = "******";
    private final Context context;
    private final List<RefundHistory> histories;

    public RefillHistoryListExactechAdapter(Context context, List<RefundHistory> histories) {
        super(context, 0, histories);
        this.context = context;
        this.histories = histories;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call and convertView is never reused, so no earlier row's
        // text can carry over.
        View rowView = inflater.inflate(R.layout.item_usage, parent, false);

        TextView textDate = rowView.findViewById(R.id.tv_date);
        TextView textMoney = rowView.findViewById(R.id.tv_money);

        textDate.setText(histories.get(position).getDate());
        textMoney.setText(histories.get(position).getMoney());

        return rowView;
    }

}
