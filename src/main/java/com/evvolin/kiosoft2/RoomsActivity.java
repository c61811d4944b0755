/*
 * Lists the rooms of the user's location and opens the status of the room the user taps. Each
 * onResume shows the progress bar and asks WbApiModule for the location, and locationCallback
 * fills the list through RoomListAdapter. The adapter's click listener stores the room id and
 * name, then requests that room's status. getDWList turns the answer into JSON extras for
 * RoomStatusActivity and finishes this screen, so the stored selection must be set before the
 * status call returns.
 */
package com.evvolin.kiosoft2;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.gson.Gson;
import com.evvolin.kiosoft2.adapters.RoomListAdapter;
import com.evvolin.kiosoft2.models.Dryer;
import com.evvolin.kiosoft2.models.Washer;
import com.evvolin.kiosoft2.modules.WbApiModule;
import com.evvolin.kiosoft2.responseModels.LocationResponse;
import com.evvolin.kiosoft2.responseModels.RoomStatusResponse;
import com.evvolin.kiosoft2.utils.CommonDialog;
import com.evvolin.kiosoft2.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class RoomsActivity extends BaseActivity {

    ListView list;
    RoomListAdapter adapter;
    TextView roomNotFound;
    List<LocationResponse.Room> roomList;

    /**
     * Set by the adapter click just before the status request, and read in getDWList to pass along
     * with the machine lists.
     */
    String selectedRoomId, selectedRoomName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.initFrame(R.layout.content_rooms);
        mTitle.setText(getText(R.string.title_room_status));

        roomNotFound = findViewById(R.id.room_not_found);

        mNavigationView.getMenu().findItem(R.id.nav_roomstatus).setChecked(true);

    }

    @Override
    protected void onResume() {
        super.onResume();
        mNavigationView.getMenu().findItem(R.id.nav_roomstatus).setChecked(true);
        progressBarOn();

        // The list is emptied and the rooms are fetched again on every resume, not only when the
        // screen is first created.
        roomList = new ArrayList<>();
        WbApiModule.getLocation(locationCallback);
    }

    private RoomListAdapter.RoomAdapterListener roomAdapterListener = new RoomListAdapter.RoomAdapterListener() {
        @Override
        public void onClickRoom(String room_id, String room_name) {
            progressBar.setVisibility(View.VISIBLE);
            selectedRoomId = room_id;
            selectedRoomName = room_name;
            WbApiModule.getRoomStatus(roomStatusCallback, room_id);
        }
    };

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back first closes an open drawer, then clears a pending connection, and only after that
        // leaves for MainActivity.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            // While isConnecting is set, back only clears the flag and hides the bar, keeping the
            // user on this screen.
            if (isConnecting) {
                isConnecting = false;
                progressBarOff();
            } else {
                Intent intent = new Intent(RoomsActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
                super.onBackPressed();
            }
        }
    }

    /**
     * Always ends by opening RoomStatusActivity, even after a failure; only a 401 error body leads
     * to logout instead. A null response, which comes from onFailure, skips parsing and sends two
     * empty lists.
     */
    public void getDWList(@Nullable Response<RoomStatusResponse> response) {
        isConnecting = false;
        List<Dryer> dryers = new ArrayList<>();
        List<Washer> washers = new ArrayList<>();

        if (response != null) {
            // An unsuccessful response carries its reason in the error body. A "status" field of
            // "401" logs the user out and stops here; a parse failure is printed and ignored.
            if (!response.isSuccessful()) {
                try {
                    JSONObject jObjError = new JSONObject(response.errorBody().string());
                    if ("401".equals(jObjError.getString("status"))) {
                        logout(response.message());
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Retrofit gives no body for an unsuccessful response, so these reads throw and the
            // catch sends empty lists instead.
            try {
                dryers = response.body().getDryers();
                washers = response.body().getWashers();
                Log.w("RESPONSE", response.body().getStatus());
            } catch (Exception e) {
                dryers = new ArrayList<>();
                washers = new ArrayList<>();
                e.printStackTrace();
            }
        }

        // Both lists go to the next screen as Gson JSON strings; an empty list becomes "[]".
        String dJson = new Gson().toJson(dryers);
        String wJson = new Gson().toJson(washers);
        Intent intent = new Intent(this, RoomStatusActivity.class);
        intent.putExtra("dryers", dJson);
        intent.putExtra("washers", wJson);
        intent.putExtra("room_name", selectedRoomName);
        intent.putExtra("room_id", selectedRoomId);
        startActivity(intent);
        // finish keeps this list off the back stack beneath the status screen.
        finish();
    }

    private retrofit2.Callback<RoomStatusResponse> roomStatusCallback = new retrofit2.Callback<RoomStatusResponse>() {
        @Override
        public void onResponse(Call<RoomStatusResponse> call, Response<RoomStatusResponse> response) {
            getDWList(response);
        }

        @Override
        public void onFailure(Call<RoomStatusResponse> call, Throwable t) {
            getDWList(null);
        }
    };

    private retrofit2.Callback<LocationResponse> locationCallback = new retrofit2.Callback<LocationResponse>() {
        @Override
        public void onResponse(Call<LocationResponse> call, Response<LocationResponse> response) {
            progressBarOff();
            int code = response.code();
            String errorMessage = Utils.getErrorFromResponse(response);

            // A 200 with no rooms still sets an empty adapter, but it also shows the
            // room_not_found label.
            if (code == 200) {
                roomList = response.body().getRooms();
                if (roomList.isEmpty()) {
                    roomNotFound.setVisibility(View.VISIBLE);
                }
                list = findViewById(R.id.room_list);
                adapter = new RoomListAdapter(mContext, roomList);
                adapter.setRoomAdapterListener(roomAdapterListener);
                list.setAdapter(adapter);
            } else if (code == 401) {
                logout(getString(R.string.err_session_expired_msg));
            } else {
                progressBarOff();
                roomNotFound.setVisibility(View.VISIBLE);
                CommonDialog.openSingleDialog(mContext, getString(R.string.err_title_loc_not_found), errorMessage);
            }
        }

        @Override
        public void onFailure(Call<LocationResponse> call, Throwable t) {
            // A network or parse failure shows a retry dialog and the not-found label, and the
            // list is left without an adapter.
            progressBarOff();
            CommonDialog.openSingleDialog(mContext, getString(R.string.err_title_server_new), getString(R.string.err_msg_try_again_new));
            t.printStackTrace();
            roomNotFound.setVisibility(View.VISIBLE);
        }
    };
}
