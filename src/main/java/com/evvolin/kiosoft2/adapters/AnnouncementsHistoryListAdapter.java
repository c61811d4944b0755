/*
 * Feeds a list widget with announcement history rows, each showing a message title and its updated
 * time. The adapter keeps the same list object it hands to ArrayAdapter, so updateData appends to
 * the data the superclass renders and then triggers a redraw.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evvolin.kiosoft2.R;
import com.evvolin.kiosoft2.responseModels.HistoryMessageResponse;

import java.util.ArrayList;
import java.util.Arrays;

public class AnnouncementsHistoryListAdapter extends ArrayAdapter<HistoryMessageResponse.MsgsBean> {
    private Context context;
    private ArrayList<HistoryMessageResponse.MsgsBean> lists;

    public AnnouncementsHistoryListAdapter(Context context, ArrayList<HistoryMessageResponse.MsgsBean> list){
        super(context, 0, list);
        this.context = context;
        this.lists = list;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // Each call inflates a new row rather than reusing convertView, so no text from another
        // position can carry over into this row.
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View rowview = layoutInflater.inflate(R.layout.item_announcements, parent, false);

        TextView item_title = rowview.findViewById(R.id.item_title);
        TextView item_date = rowview.findViewById(R.id.item_date);

        item_title.setText(lists.get(position).getTitle());
        item_date.setText(lists.get(position).getUpdated_time());

        return rowview;
    }

    public void updateData(ArrayList<HistoryMessageResponse.MsgsBean> newlist) {
        Log.i("robin", "updateData: " + Arrays.toString(newlist.toArray()));

        // Appends rather than replaces: existing items stay and duplicates are not filtered out,
        // so each call only grows the list.
        lists.addAll(newlist);

        notifyDataSetChanged();
    }
}
