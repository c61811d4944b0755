package com.evvolin.kiosoft2.models;

import java.util.List;
import java.util.Map;

/**
 * Posted by BaseActivity.MyCountDownTimer: tag 1 = tick, 2 = cycle finished (refresh the list), 3 = show the finished dialog.
 */
public class MachineTimerEvent {
    private int tag;
    private Map<String, List<RoomStatus>> statusMap;
    private List<String> parentList;
    private RoomStatus status;

    public MachineTimerEvent(int tag, Map<String, List<RoomStatus>> statusMap, List<String> parentList, RoomStatus status) {
        this.tag = tag;
        this.statusMap = statusMap;
        this.parentList = parentList;
        this.status = status;
    }

    public int getTag() {
        return tag;
    }

    public Map<String, List<RoomStatus>> getStatusMap() {
        return statusMap;
    }

    public List<String> getParentList() {
        return parentList;
    }

    public RoomStatus getStatus() {
        return status;
    }
}
