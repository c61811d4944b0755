/*
 * Lists rooms in an ArrayAdapter, one row per room showing its name, and reports a tapped row's
 * room id and name to a RoomAdapterListener. The listener is stored through setRoomAdapterListener
 * and read when a row is clicked, not when the row is built.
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
import com.evvolin.kiosoft2.responseModels.LocationResponse;

import java.util.List;

public class RoomListAdapter extends ArrayAdapter<LocationResponse.Room> {

    private final Context context;
    private final List<LocationResponse.Room> rooms;
    private RoomAdapterListener mListener;

    public RoomListAdapter(Context context, List<LocationResponse.Room> rooms) {
        super(context, 0, rooms);
        this.context = context;
        this.rooms = rooms;
    }

    public void setRoomAdapterListener(RoomAdapterListener listener) {
        mListener = listener;

    }


    public interface RoomAdapterListener {
        /**
         * Receives the room id first and the room name second; the name is the same text shown on
         * the row.
         */
        void onClickRoom(String id, String label);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.room_item, parent, false);

        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There is no null check here, so setRoomAdapterListener must be called before any
                // row is tapped, or the click throws NullPointerException.
                mListener.onClickRoom(rooms.get(position).getRoomId(), rooms.get(position).getRoomName());
            }
        });

        TextView textView = rowView.findViewById(R.id.room_name);
        textView.setText(rooms.get(position).getRoomName());

        return rowView;
    }
}
