/*
 * Builds one row per RefundHistory showing its date, amount, the last four characters of the bank
 * card and a colored status label. Each call inflates a fresh row, so any field left unset keeps
 * its layout default.
 */
package com.evvolin.kiosoft2.adapters;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evvolin.kiosoft2.R;
import com.evvolin.kiosoft2.models.RefundHistory;

import java.util.List;

public class RefundHistoryListAdapter extends ArrayAdapter<RefundHistory> {
    private static final String TAG = "******";
    private final Context context;
    private final List<RefundHistory> histories;

    public RefundHistoryListAdapter(Context context, List<RefundHistory> histories) {
        super(context, 0, histories);
        this.context = context;
        this.histories = histories;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.history_refund_item, parent, false);

        TextView textDate = rowView.findViewById(R.id.history_refund_date);
        TextView textMoney = rowView.findViewById(R.id.history_refund_money);
        TextView textStatus = rowView.findViewById(R.id.history_refund_status);
        TextView textBankCard = rowView.findViewById(R.id.history_bank_card);

        textDate.setText(histories.get(position).getDate());
        textMoney.setText(histories.get(position).getMoney());
        String bankCard = histories.get(position).getBankCard();
        // The logged card is masked by replacing every digit that has four more digits after it
        // with "*", so "12345678" logs as "****5678".
        Log.w(TAG, "bankCard==" + (bankCard == null ? null : bankCard.replaceAll("\\d(?=\\d{4})", "*")));
        // Both operands of & are evaluated, which does not fail on null because String.equals
        // accepts a null argument; a null or empty card leaves the card text unset.
        if (bankCard != null & !"".equals(bankCard)) {
            // keep only the last four digits
            if (bankCard.length() > 4) {
                // For "1234567890" this keeps characters 6 to 10, giving "7890"; a card of four or
                // fewer characters is shown whole.
                bankCard = bankCard.substring(bankCard.length() - 4, bankCard.length());
            }
            textBankCard.setText(String.format(context.getString(R.string.starstarstar), bankCard));
        }

        // Status codes map as 0 submitted, 1 processed, 2 and 3 declined, 4 deleted by admin; any
        // other code clears the text. The status must not be null, since a switch on a null String
        // throws NullPointerException.
        switch (histories.get(position).getStatus()) {
            case "0":
                textStatus.setText(context.getString(R.string.submitted));
                textStatus.setTextColor(getContext().getResources().getColor(R.color.col04));
                break;
            case "1":
                textStatus.setText(context.getString(R.string.processed));
                textStatus.setTextColor(getContext().getResources().getColor(R.color.col05));
                break;
            case "2":
            case "3":
                textStatus.setText(context.getString(R.string.declined));
                textStatus.setTextColor(getContext().getResources().getColor(R.color.col06));
                break;
            case "4":
                textStatus.setText(context.getString(R.string.deleted_by_admin));
                textStatus.setTextColor(getContext().getResources().getColor(R.color.col03));
                break;
            default:
                textStatus.setText("");
        }
        return rowView;
    }
}
