/*
 * Shows one laundry room's washers and dryers as two grids with "X of Y Available" counts. The
 * first view comes from JSON strings passed in the intent. A pull-to-refresh asks the server for
 * the room's status, and a successful reply is turned back into JSON with Gson so initRoomStatus
 * parses both sources the same way. An empty list swaps its grid for a not-found message. A 401
 * reply logs the user out, other replies and failures show an error dialog, and back or the title
 * button returns to the rooms list.
 */
package com.evvolin.kiosoft2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.evvolin.kiosoft2.adapters.DryerListAdapter;
import com.evvolin.kiosoft2.adapters.WasherListAdapter;
import com.evvolin.kiosoft2.models.Dryer;
import com.evvolin.kiosoft2.models.Washer;
import com.evvolin.kiosoft2.modules.WbApiModule;
import com.evvolin.kiosoft2.responseModels.RoomStatusResponse;
import com.evvolin.kiosoft2.utils.CommonDialog;
import com.evvolin.kiosoft2.utils.ExpandableHeightGridView;
import com.evvolin.kiosoft2.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RoomStatusActivity extends BaseActivity {

    SwipeRefreshLayout roomRefreshView;
    TextView wsAvailable, drAvailable, drNotFound, wsNotFound;
    TextView roomNameView;
    ExpandableHeightGridView washerView, dryerView;
    /**
     * Kept JSON for each machine list; replaced on every successful refresh and reparsed by
     * initRoomStatus.
     */
    String roomName, roomId, washerJson, dryerJson;
    JSONArray washers, dryers;
    List<Dryer> drList;
    List<Washer> wsList;
    WasherListAdapter washerListAdapter;
    DryerListAdapter dryerListAdapter;

    /**
     * Getting room status from room by room id
     */
    private SwipeRefreshLayout.OnRefreshListener roomRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // The swipe spinner is dismissed at once and the activity's own progress bar shows the
            // pending request instead.
            roomRefreshView.setRefreshing(false);

            progressBar.setVisibility(View.VISIBLE);
            WbApiModule.getRoomStatus(roomStatusCallback, roomId);
        }
    };


    private View.OnClickListener menuBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onBackAction();
        }
    };

    private Callback<RoomStatusResponse> roomStatusCallback = new Callback<RoomStatusResponse>()
    {
        @Override
        public void onResponse(Call<RoomStatusResponse> call, Response<RoomStatusResponse> response)
        {
            isConnecting = false;
            progressBarOff();
            // Read before the switch but shown only for codes other than 200 and 401.
            String errorMsg = Utils.getErrorFromResponse(response);
            switch(response.code()){
                case 200:
                    List<Dryer> dryers = response.body().getDryers();
                    List<Washer> washers = response.body().getWashers();
                    // Reserializing the models means the parse in initRoomStatus must find
                    // LMCStatus and LabelID keys in them, or it stops on a JSONException.
                    dryerJson = new Gson().toJson(dryers);
                    washerJson = new Gson().toJson(washers);
                    initRoomStatus();
                    // Visibility is set both ways here because a refresh can turn an empty list
                    // non-empty or the reverse, unlike onCreate, which only switches to the empty
                    // state.
                    drNotFound.setVisibility(drList.isEmpty() ? View.VISIBLE : View.GONE);
                    dryerView.setVisibility(drList.isEmpty() ? View.GONE : View.VISIBLE);
                    wsNotFound.setVisibility(wsList.isEmpty() ? View.VISIBLE : View.GONE);
                    washerView.setVisibility(wsList.isEmpty() ? View.GONE : View.VISIBLE);
                    break;
                case 401:
                    logout(getString(R.string.err_session_expired_msg));
                    break;
                default:
                    CommonDialog.openSingleDialog(mContext, getString(R.string.err_title_room), errorMsg);
            }
        }

        @Override
        public void onFailure(Call<RoomStatusResponse> call, Throwable t)
        {
            progressBarOff();
            CommonDialog.openSingleDialog(mContext, getString(R.string.err_title_server_new), getString(R.string.err_msg_try_again_new));
            t.printStackTrace();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initFrame(R.layout.content_room_status);
        mNavigationView.getMenu().findItem(R.id.nav_roomstatus).setChecked(true);
        mTitle.setText(getText(R.string.title_room_status));
        wsAvailable = findViewById(R.id.rs_ws_available);
        drAvailable = findViewById(R.id.rs_dr_available);
        wsNotFound = findViewById(R.id.ws_not_found);
        drNotFound = findViewById(R.id.dr_not_found);
        mMenuBtn = findViewById(R.id.actionbar_menu_icon);
        roomRefreshView = findViewById(R.id.roomstatus_content);

        roomNameView = findViewById(R.id.rs_room_name);
        washerView = findViewById(R.id.rs_ws_grid);
        washerView.setExpanded(true);
        dryerView = findViewById(R.id.rs_dr_grid);
        dryerView.setExpanded(true);
        //load data from previous intent
        dryerJson = getIntent().getStringExtra("dryers");
        washerJson = getIntent().getStringExtra("washers");
        roomName = getIntent().getStringExtra("room_name");
        roomId = getIntent().getStringExtra("room_id");
        roomNameView.setText(roomName);
        roomRefreshView.setOnRefreshListener(roomRefreshListener);
        initRoomStatus();
        if(drList.isEmpty()){
            drNotFound.setVisibility(View.VISIBLE);
            dryerView.setVisibility(View.GONE);
        }
        if(wsList.isEmpty()){
            wsNotFound.setVisibility(View.VISIBLE);
            washerView.setVisibility(View.GONE);
        }

        mMenuBtn.setOnClickListener(menuBtnListener); // Overriding Nav Bar menu button for fragment
        mMenuBtn.setImageResource(R.drawable.btn_title_return);
    }


    @Override
    public void onBackPressed() {
        // An open drawer is closed first; only a second press leaves the screen.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            onBackAction();
        }
    }

    private void onBackAction(){
        // Back opens the rooms list as a new activity and finishes this one.
        startActivity(new Intent(this, RoomsActivity.class));
        finish();
    }

    /*
     * build washer and dryer lists from the stored JSON and show them
     * */
    private void initRoomStatus(){
        // Lists are rebuilt from scratch on each call, so a refresh replaces entries instead of
        // appending. Each JSON object must have LMCStatus and LabelID. The status code is mapped
        // by Utils.machineStatusMap and counted only if the result is exactly "Available": two of
        // three machines mapping to it give "2 of 3 Available", and an empty array gives "0 of 0
        // Available".
        wsList = new ArrayList<>();
        drList = new ArrayList<>();
        try {
            washers = new JSONArray(washerJson);
            dryers = new JSONArray(dryerJson);

            //traverse washer list and setup washer data and room information
            for (int i = 0; i < washers.length(); i++) {
                JSONObject obj = washers.getJSONObject(i);
                String statusNumber = obj.getString("LMCStatus");
                String status = Utils.machineStatusMap(statusNumber);
                wsList.add(new Washer(obj.getString("LabelID"), status));
            }
            int wsCount = wsList.size();
            int wsAvCount = 0;
            for(int i=0; i<wsList.size(); i++){
                String status = wsList.get(i).getWasherStatus();
                if("Available".equals(status)){
                    wsAvCount++;
                }
            }
            wsAvailable.setText(String.valueOf(wsAvCount) + " of " + String.valueOf(wsCount) + " Available");
            //end of traversing washers;

            //traverse dryer list and setup dryer data and room information
            for (int i = 0; i < dryers.length(); i++) {
                JSONObject obj = dryers.getJSONObject(i);
                String statusNumber = obj.getString("LMCStatus");
                String status = Utils.machineStatusMap(statusNumber);

                drList.add(new Dryer(obj.getString("LabelID"), status));
            }
            int drCount = drList.size();
            int drAvCount = 0;
            for(int i=0; i<drList.size(); i++){
                String status = drList.get(i).getDryerStatus();
                if("Available".equals(status)){
                    drAvCount++;
                }
            }
            drAvailable.setText(String.valueOf(drAvCount) + " of " + String.valueOf(drCount) + " Available");
            //end of traversing dryers;
            washerListAdapter = new WasherListAdapter(this, wsList);
            dryerListAdapter = new DryerListAdapter(this, drList);
            washerView.setAdapter(washerListAdapter);
            dryerView.setAdapter(dryerListAdapter);
            washerView.invalidate();
            dryerView.invalidate();
            progressBarOff();
        } catch (JSONException e) {
            // A JSONException ends parsing midway: the lists keep what was added, and the labels,
            // adapters and progress bar are left as they were.
            e.printStackTrace();
        }
    }

}
