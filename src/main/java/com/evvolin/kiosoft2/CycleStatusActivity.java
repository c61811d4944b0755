package com.evvolin.kiosoft2;

import android.os.Bundle;

import com.evvolin.kiosoft2.adapters.MachineStatusAdapter;

/**
 * The running cycles: BaseActivity's statusMap/parentList, in a list that takes the place of the drawer's
 * cycle list (elv_cycleStatus), so that BaseActivity refreshes it on each MachineTimerEvent.
 */
public class CycleStatusActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initFrame(R.layout.activity_cycle_status);
        mTitle.setText(getString(R.string.cycle_status_title));
        mNavigationView.getMenu().findItem(R.id.nav_cycle).setChecked(true);
        elv_cycleStatus = findViewById(R.id.elv_cycle_status);
        elv_cycleStatus.setAdapter(new MachineStatusAdapter(this, statusMap, parentList));
        for (int i = 0; i < parentList.size(); i++) {
            elv_cycleStatus.expandGroup(i);
        }
    }
}
