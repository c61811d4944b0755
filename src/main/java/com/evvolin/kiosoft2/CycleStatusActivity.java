package com.evvolin.kiosoft2;

import android.os.Bundle;

import com.evvolin.kiosoft2.adapters.MachineStatusAdapter;

/**
 * The running cycles: BaseActivity's statusMap/parentList in the drawer layout's cycle list,
 * which BaseActivity refreshes on each MachineTimerEvent.
 */
public class CycleStatusActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTitle.setText(getString(R.string.cycle_status_title));
        mNavigationView.getMenu().findItem(R.id.nav_cycle).setChecked(true);
        elv_cycleStatus.setAdapter(new MachineStatusAdapter(this, statusMap, parentList));
        for (int i = 0; i < parentList.size(); i++) {
            elv_cycleStatus.expandGroup(i);
        }
    }
}
