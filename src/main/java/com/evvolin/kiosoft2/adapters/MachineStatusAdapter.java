/*
 * Drives an ExpandableListView of machine status grouped by room. parentList holds the group keys
 * in display order and dataset maps each key to that room's RoomStatus entries; every accessor
 * looks a group up through parentList and then reads the map. updateAdapter swaps in both
 * structures together and refreshes. Group rows show a room label built from the key, and child
 * rows show machine type, label and minutes remaining.
 */
package com.evvolin.kiosoft2.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.evvolin.kiosoft2.BaseActivity;
import com.evvolin.kiosoft2.R;
import com.evvolin.kiosoft2.models.RoomStatus;

import java.util.List;
import java.util.Map;

public class MachineStatusAdapter extends BaseExpandableListAdapter {
    private static final String TAG = "robin";

    private BaseActivity mActivity;
    private List<String> parentList;
    private Map<String, List<RoomStatus>> dataset;
    /**
     * One minute in milliseconds, 60 × 1000 = 60000.
     */
    public static final int COUNT_DOWN_OFFSET = 60 * 1000;

    public MachineStatusAdapter(BaseActivity activity, Map<String, List<RoomStatus>> dataset, List<String> parentList) {
        this.mActivity = activity;
        this.dataset = dataset;
        this.parentList = parentList;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        if (dataset != null && parentList != null && dataset.get(parentList.get(groupPosition)) != null) {

            return dataset.get(parentList.get(groupPosition)).get(childPosition);

        } else {

            // With no data this returns the boxed Integer 0, not a RoomStatus, so callers must not
            // cast the result without checking.
            return 0;
        }

    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public int getGroupCount() {
        if (dataset != null) {
            // The group count comes from the map's size, so parentList must hold at least as many
            // keys as dataset has entries for parentList.get in the other methods to stay in
            // range.
            return dataset.size();
        } else {
            return 0;
        }
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        if (dataset != null && parentList != null && dataset.get(parentList.get(groupPosition)) != null) {
            return dataset.get(parentList.get(groupPosition)).size();
        } else {
            return 0;
        }

    }

    @Override
    public Object getGroup(int groupPosition) {
        if (dataset != null && parentList != null) {
            return dataset.get(parentList.get(groupPosition));
        } else {
            return 0;
        }

    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions and hasStableIds is false, so the list does not track rows
        // across data changes.
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.machine_status_title, null);
        }
        // Tags keyed by the two layout ids record which group and child a recycled view shows; -1
        // in the child slot marks a group header.
        convertView.setTag(R.layout.machine_status_title, groupPosition);
        convertView.setTag(R.layout.machine_status_content, -1);

        TextView textView = convertView.findViewById(R.id.tv_roomName);
        if (parentList != null && parentList.size() > groupPosition) {
            // Expects the room's list to exist and have at least one entry, since the first
            // machine decides how the label reads.
            textView.setText(getGroupTextContent(parentList.get(groupPosition), dataset.get(parentList.get(groupPosition)).get(0)));
        }
        return convertView;
    }

    private String getGroupTextContent(String roomName, RoomStatus room) {

        String convertedRoomName = "";
        // Only the second colon-separated segment is shown: for the key "B:12", split gives ["B",
        // "12"] and the label becomes the room_item1 or room_number string followed by ": 12". A
        // key without a colon is shown unchanged.
        String[] split = roomName.split(":");
        if (split.length > 1) {
            if (room.isShowName()) {
                convertedRoomName = mActivity.getString(R.string.room_item1) + ": " + split[1];
            } else {
                convertedRoomName = mActivity.getString(R.string.room_number) + ": " + split[1];
            }
        } else {
            return roomName;
        }
        return convertedRoomName;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.machine_status_content, null);
        }
        convertView.setTag(R.layout.machine_status_title, groupPosition);
        convertView.setTag(R.layout.machine_status_content, childPosition);

        TextView textView = convertView.findViewById(R.id.tv_machineInfo);
        if (dataset != null && parentList != null && dataset.get(parentList.get(groupPosition)) != null) {
            textView.setText(getChildTextContent(dataset.get(parentList.get(groupPosition)).get(childPosition)));

        }
        return convertView;
    }


    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Machine rows are display-only: the list does not treat any child as selectable.
        return false;
    }

    private String getChildTextContent(RoomStatus room) {
        String machineType = "";
        if (room.isDryer()) {
            machineType = mActivity.getString(R.string.sr2_fragment_dryer);
        } else {
            machineType = mActivity.getString(R.string.sr2_fragment_washer);
        }
        // Remaining time is divided down to whole minutes with integer division, which rounds
        // down: 150000 gives 150000 / 1000 / 60 = 2.
        return machineType + " " + room.getLabelId() + " -~ " + (room.getRemainingTime() / 1000 / 60) + " " + mActivity.getResources().getString(R.string.minutes_remaining) + " ";
    }

    public void updateAdapter(Map<String, List<RoomStatus>> dataset, List<String> parentList) {
        this.dataset = dataset;
        this.parentList = parentList;
        // Both references are replaced before the refresh, so the list redraws from the new key
        // order and the new map together.
        this.notifyDataSetChanged();
    }

}
