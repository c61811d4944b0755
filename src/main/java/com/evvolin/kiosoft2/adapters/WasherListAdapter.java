/*
 * Shows washers as list rows sorted by their numeric name, each with a name label, status text,
 * and an icon and text color chosen from the status. Sorting happens once, in the constructor.
 */
package com.evvolin.kiosoft2.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evvolin.kiosoft2.R;
import com.evvolin.kiosoft2.models.Washer;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WasherListAdapter extends ArrayAdapter<Washer> {

    private final Context context;
    private final List<Washer> washers;

    public WasherListAdapter(@NonNull Context context, List<Washer> washers) {
        super(context, 0, washers);

        this.context = context;
        this.washers = washers;

        // Sorts the caller's list in place, and that list is also the adapter's backing list.
        // Names compare as integers, so "9" comes before "10", unlike string order. A name that
        // does not parse as an integer makes the constructor throw NumberFormatException.
        Collections.sort(this.washers, new Comparator<Washer>() {
            @Override
            public int compare(Washer o1, Washer o2) {
                if (Integer.valueOf(o1.getWasherName()) > Integer.valueOf(o2.getWasherName())) {
                    return 1;
                } else if (Integer.valueOf(o1.getWasherName()) < Integer.valueOf(o2.getWasherName())) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        final LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View item_view = inflater.inflate(R.layout.washer_item, parent, false);

        final ImageView iv = item_view.findViewById(R.id.rs_ws_icon);
        final TextView tv_name = item_view.findViewById(R.id.rs_ws_name);
        final TextView tv_status = item_view.findViewById(R.id.rs_ws_status);

        // The washer name is inserted into the washer string resource, which serves as a format
        // template.
        tv_name.setText(String.format(context.getString(R.string.washer), washers.get(position).getWasherName()));
        tv_status.setText(washers.get(position).getWasherStatus());

        // Status matching is exact and case-sensitive. Only "Available", "Finished" and "In Use"
        // get their own icons; any other value, including null, falls to the ic_washer_out branch.
        // "Finished" and that fallback share color col07.
        if ("Available".equals(washers.get(position).getWasherStatus())) {
            iv.setImageResource(R.drawable.ic_washer_avail);
            tv_status.setTextColor(getContext().getResources().getColor(R.color.col05));
        }
        else if ("Finished".equals(washers.get(position).getWasherStatus())) {
            iv.setImageResource(R.drawable.ic_washer_finished);
            tv_status.setTextColor(getContext().getResources().getColor(R.color.col07));
        } else if ("In Use".equals(washers.get(position).getWasherStatus())) {
            iv.setImageResource(R.drawable.ic_washer_inuse);
            tv_status.setTextColor(getContext().getResources().getColor(R.color.col06));
        } else {
            iv.setImageResource(R.drawable.ic_washer_out);
            tv_status.setTextColor(getContext().getResources().getColor(R.color.col07));
        }

        return item_view;
    }
}
