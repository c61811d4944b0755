/*
 * Lists dryers in an ArrayAdapter, first sorting the given list by the number in each dryer's
 * name, then building one row per dryer with a name label, status text, and an icon and colour
 * picked from the status. The constructor reorders the caller's list in place before any row is
 * drawn. getView reads that same list by position, so rows appear in ascending numeric order.
 */
package com.evvolin.kiosoft2.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvolin.kiosoft2.R;
import com.evvolin.kiosoft2.models.Dryer;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DryerListAdapter extends ArrayAdapter<Dryer> {
    private final Context context;
    /**
     * This is the same list object passed to super, so the sort below also sets the order the
     * ArrayAdapter reports.
     */
    private final List<Dryer> dryers;


    public DryerListAdapter(Context context, List<Dryer> dryers) {
        super(context, 0, dryers);
        this.context = context;
        this.dryers = dryers;

        // sort dryers based on machine name label
        Collections.sort(this.dryers, new Comparator<Dryer>() {
            @Override
            public int compare(Dryer lhs, Dryer rhs) {
                // Names are compared as integers, so "2" sorts before "10", where a string
                // comparison would put "10" first. Every name must parse as an int, or the
                // constructor throws NumberFormatException.
                if(Integer.valueOf(lhs.getDryerName()) > Integer.valueOf(rhs.getDryerName()))
                    return 1;
                else if(Integer.valueOf(lhs.getDryerName()) < Integer.valueOf(rhs.getDryerName()))
                    return -1;
                else
                    return 0;
            }
        });
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.dryer_item, parent, false);

        ImageView imageView = rowView.findViewById(R.id.rs_dr_icon);
        TextView textView = rowView.findViewById(R.id.rs_dr_name);
        TextView textStatus = rowView.findViewById(R.id.rs_dr_status);

        textView.setText(String.format(context.getString(R.string.dryer), dryers.get(position).getDryerName()));
        textStatus.setText(dryers.get(position).getDryerStatus());
        // Status strings must match exactly and case-sensitively. "Finished" and any unmatched
        // status, including null, share colour col07 and differ only in their icon.
        if ("Available".equals(dryers.get(position).getDryerStatus())) {
            imageView.setImageResource(R.drawable.ic_dryer_avail);
            textStatus.setTextColor(getContext().getResources().getColor(R.color.col05));
        } else if ("Finished".equals(dryers.get(position).getDryerStatus())) {
            imageView.setImageResource(R.drawable.ic_dryer_finished);
            textStatus.setTextColor(getContext().getResources().getColor(R.color.col07));
        } else if ("In Use".equals(dryers.get(position).getDryerStatus())){
            imageView.setImageResource(R.drawable.ic_dryer_inuse);
            textStatus.setTextColor(getContext().getResources().getColor(R.color.col06));
        } else {
            imageView.setImageResource(R.drawable.ic_dryer_out);
            textStatus.setTextColor(getContext().getResources().getColor(R.color.col07));
        }


        return rowView;
    }
}
