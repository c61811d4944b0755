package com.evvolin.kiosoft2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.evvolin.kiosoft2.config.AppConfig;
import com.evvolin.kiosoft2.config.ConfigManager;
import com.evvolin.kiosoft2.host.LaundryMachines;
import com.evvolin.kiosoft2.host.WashboardServer;
import com.evvolin.kiosoft2.interfaces.ApiInterface;
import com.evvolin.kiosoft2.models.MachineTimerEvent;
import com.evvolin.kiosoft2.models.RoomStatus;
import com.evvolin.kiosoft2.modules.WbApiModule;
import com.evvolin.kiosoft2.subaccount.NewHistoryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class ScreensBTest {

    private WashboardServer mServer;

    static class Result<T> implements Callback<T> {
        Response<T> response;

        @Override
        public void onResponse(Call<T> call, Response<T> r) {
            response = r;
        }

        @Override
        public void onFailure(Call<T> call, Throwable t) {
            throw new AssertionError(t);
        }
    }

    static void idleMain() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets Retrofit's callbacks, which it posts to the main looper, run. */
    static void idle() throws InterruptedException {
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void setUp() throws Exception {
        mServer = WashboardServer.start();
        AppConfig.WASHBOARD_URL = mServer.url();
        AppConfig.WASHBOARD_KEY = "wbk-KS10001-3f9a2c";
        AppConfig.LAUNDRY_PORTAL_VERSION = "2.8.0.0";
        AppConfig.CURRENT_LANGUAGE = "en";
        WbApiModule.initRetrofit();
        DrawerScreensTest.signIn("tenant@example.com");
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void historyShowsTheServersTransactions() throws Exception {
        // a phone bonus is a transaction on the server
        WbApiModule.getSMSVerify(new Result<>(), "6175550101");
        for (int i = 0; i < 250 && mServer.smsCode("6175550101") == null; i++) idle();
        Map<String, String> bonus = new HashMap<>();
        bonus.put("user_id", AppConfig.USER_ID);
        bonus.put("token", AppConfig.USER_TOKEN);
        bonus.put("phone", "6175550101");
        bonus.put("ver_code", mServer.smsCode("6175550101"));
        assertEquals(200, WbApiModule.getInstance().getRetrofit().create(ApiInterface.class)
                .updateUserBonus(AppConfig.WASHBOARD_KEY, bonus).execute().code());

        final HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        final ListView list = history.findViewById(R.id.history_list);
        for (int i = 0; i < 250 && list.getAdapter() == null; i++) idle();
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("GIFTCARD", ((TextView) row.findViewById(R.id.history_card)).getText().toString());
        assertEquals(View.GONE, history.progressBar.getVisibility());

        // the sub-accounts' history, and back
        history.findViewById(R.id.tv_sub_history).performClick();
        assertEquals(NewHistoryActivity.class.getName(), shadowOf(history).getNextStartedActivity().getComponent().getClassName());
        NewHistoryActivity subHistory = Robolectric.buildActivity(NewHistoryActivity.class).setup().get();
        for (int i = 0; i < 250 && subHistory.progressBar.getVisibility() == View.VISIBLE; i++) idle();
        subHistory.onBackPressed();
        assertEquals(HistoryActivity.class.getName(), shadowOf(subHistory).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void announcementsShowTheServersMessages() throws Exception {
        AnnouncementsActivity announcements = Robolectric.buildActivity(AnnouncementsActivity.class).setup().get();
        final ListView list = announcements.findViewById(R.id.announcements_list);
        for (int i = 0; i < 250 && list.getAdapter().getCount() == 0; i++) idle();
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Welcome", ((TextView) row.findViewById(R.id.item_title)).getText().toString());

        // tapped: the whole announcement
        list.performItemClick(row, 0, 0);
        for (int i = 0; i < 250 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) idle();
        assertEquals("Washers and dryers in Room A now take the app.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void serviceRequestIsSentOrQueuedForTheTimer() throws Exception {
        MyServiceRequestActivity request = Robolectric.buildActivity(MyServiceRequestActivity.class).setup().get();
        request.findViewById(R.id.tv_other).performClick();
        idle();
        ((EditText) request.findViewById(R.id.et_machine_number)).setText("001");
        ((EditText) request.findViewById(R.id.et_content)).setText("Door stuck");
        request.findViewById(R.id.submit).performClick();
        for (int i = 0; i < 250 && request.findViewById(R.id.tv_submitted) == null; i++) idle();
        assertEquals("", ConfigManager.getMyRequestService());

        // offline: queued in the form BaseActivity's timer sends (six fields, problem type last)
        ConnectivityManager connectivity = (ConnectivityManager) request.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        request = Robolectric.buildActivity(MyServiceRequestActivity.class).setup().get();
        request.findViewById(R.id.tv_other).performClick();
        idle();
        ((EditText) request.findViewById(R.id.et_machine_number)).setText("001");
        ((EditText) request.findViewById(R.id.et_content)).setText("Door stuck");
        request.findViewById(R.id.submit).performClick();
        idle();
        assertTrue(request.findViewById(R.id.tv_submitted) != null);
        assertEquals("Door stuck:::::::::Washer:::001:::Machine did not start/=0=/", ConfigManager.getMyRequestService());
    }

    @Test
    public void serviceRequestForAMachinePickedOverBluetooth() throws Exception {
        LaundryMachines.install(RuntimeEnvironment.getApplication());
        AppConfig.SRC = "KS10001";
        MyServiceRequestActivity request = Robolectric.buildActivity(MyServiceRequestActivity.class).setup().get();
        request.findViewById(R.id.tv_machine).performClick();
        idle();
        ListView machines = request.findViewById(R.id.lv_machines);
        for (int i = 0; i < 250 && machines.getAdapter().getCount() < 7; i++) idle();
        int dryer = 0;
        while (!machines.getAdapter().getItem(dryer).toString().endsWith("002")) {
            dryer++;
        }
        machines.performItemClick(null, dryer, dryer);
        for (int i = 0; i < 250 && request.findViewById(R.id.tv_machine_info) == null; i++) idle();
        TextView machine = request.findViewById(R.id.tv_machine_info);
        assertEquals(request.getString(R.string.sr2_fragment_dryer) + " 002", machine.getText().toString());
        request.findViewById(R.id.submit).performClick();
        for (int i = 0; i < 250 && request.findViewById(R.id.tv_submitted) == null; i++) idle();
        assertTrue(request.findViewById(R.id.tv_submitted) != null);
    }

    /** Service-only step 1 filled and sent: step 2, with the machine number typed. */
    private static View serviceOnlyStepTwo(ServiceOnlyActivity serviceOnly) throws InterruptedException {
        ((EditText) serviceOnly.findViewById(R.id.et_content)).setText("Water on the floor");
        serviceOnly.findViewById(R.id.submit).performClick();
        idle();
        View step2 = serviceOnly.mFragment2.getView();
        ((EditText) step2.findViewById(R.id.et_machine_number)).setText("001");
        return step2;
    }

    @Test
    public void serviceOnlyRequestIsSentAfterTheMachineNumber() throws Exception {
        LaundryMachines.install(RuntimeEnvironment.getApplication());
        AppConfig.SRC = "KS10001";
        AppConfig.SERVICE_ONLY = "0";
        ServiceOnlyActivity serviceOnly = Robolectric.buildActivity(ServiceOnlyActivity.class).setup().get();
        View step2 = serviceOnlyStepTwo(serviceOnly);
        assertEquals("Water on the floor", ((EditText) step2.findViewById(R.id.et_content)).getText().toString());
        step2.findViewById(R.id.submit).performClick();
        for (int i = 0; i < 250 && serviceOnly.findViewById(R.id.tv_message).getVisibility() != View.VISIBLE; i++) idle();
        assertEquals(View.VISIBLE, serviceOnly.findViewById(R.id.tv_message).getVisibility());
    }

    @Test
    public void serviceRequestAnsweredAfterTheScreenIsClosed() throws Exception {
        // the other form
        ActivityController<MyServiceRequestActivity> controller = Robolectric.buildActivity(MyServiceRequestActivity.class).setup();
        MyServiceRequestActivity request = controller.get();
        request.findViewById(R.id.tv_other).performClick();
        idle();
        ((EditText) request.findViewById(R.id.et_machine_number)).setText("001");
        ((EditText) request.findViewById(R.id.et_content)).setText("Door stuck");
        request.findViewById(R.id.submit).performClick();
        controller.pause().stop().destroy();
        for (int i = 0; i < 250 && request.progressIsOn; i++) idle();

        // a machine's step 3
        controller = Robolectric.buildActivity(MyServiceRequestActivity.class).setup();
        request = controller.get();
        request.onConnectMachineSuccess("002", "Dryer", "000002", "DR", "KS10001");
        idle();
        request.findViewById(R.id.submit).performClick();
        controller.pause().stop().destroy();
        for (int i = 0; i < 250 && request.progressIsOn; i++) idle();
        assertEquals(2, mServer.uploads().size());
    }

    @Test
    public void serviceRequestAnswersThatArriveWhileTheScreenIsStopped() throws Exception {
        ActivityController<MyServiceRequestActivity> controller = Robolectric.buildActivity(MyServiceRequestActivity.class).setup();
        MyServiceRequestActivity request = controller.get();
        request.onConnectMachineSuccess("002", "Dryer", "000002", "DR", "KS10001");
        controller.pause().stop();
        Bundle step3 = request.getSupportFragmentManager().findFragmentById(R.id.service_request_fragment_container).getArguments();
        for (int i = 0; i < 250 && step3.getString("locationid") == null; i++) idle();
        assertEquals("501", step3.getString("locationid"));

        controller.restart().resume();
        request.findViewById(R.id.submit).performClick();
        controller.pause().stop();
        for (int i = 0; i < 250 && request.progressIsOn; i++) idle();
        controller.restart().resume();
        idle();
        assertTrue(request.findViewById(R.id.tv_submitted) != null);
    }

    @Test
    public void serviceOnlyBackToStepOneThenBackLeaves() throws Exception {
        LaundryMachines.install(RuntimeEnvironment.getApplication());
        AppConfig.SRC = "KS10001";
        AppConfig.SERVICE_ONLY = "0";
        ServiceOnlyActivity serviceOnly = Robolectric.buildActivity(ServiceOnlyActivity.class).setup().get();
        ((EditText) serviceOnly.findViewById(R.id.et_content)).setText("Water on the floor");
        serviceOnly.findViewById(R.id.submit).performClick();
        idle();
        serviceOnly.onBackPressed();
        idle();
        assertTrue(serviceOnly.mFragment1.isVisible());
        serviceOnly.onBackPressed();
        assertTrue(serviceOnly.isFinishing());
    }

    @Test
    public void serviceOnlyRequestAnsweredAfterTheScreenIsClosed() throws Exception {
        LaundryMachines.install(RuntimeEnvironment.getApplication());
        AppConfig.SRC = "KS10001";
        AppConfig.SERVICE_ONLY = "0";
        ActivityController<ServiceOnlyActivity> controller = Robolectric.buildActivity(ServiceOnlyActivity.class).setup();
        ServiceOnlyActivity serviceOnly = controller.get();
        serviceOnlyStepTwo(serviceOnly).findViewById(R.id.submit).performClick();
        controller.pause().stop().destroy();
        for (int i = 0; i < 250 && serviceOnly.progressIsOn; i++) idle();
        assertEquals(1, mServer.uploads().size());
    }

    @Test
    public void cycleStatusFollowsTheTimers() {
        RoomStatus status = new RoomStatus();
        status.setRoomName("Room Name:Laundry Room A");
        status.setLabelId("001");
        status.setRemainingTime(30 * 60000L);
        BaseActivity.statusMap = new HashMap<>();
        BaseActivity.parentList = new ArrayList<>();
        BaseActivity.statusMap.put(status.getRoomName(), new ArrayList<>(Collections.singletonList(status)));
        BaseActivity.parentList.add(status.getRoomName());

        CycleStatusActivity cycles = Robolectric.buildActivity(CycleStatusActivity.class).setup().get();
        ExpandableListView list = cycles.findViewById(R.id.elv_cycle_status);
        idleMain();
        // the shown row (group 0, then its machine) follows the timer's events
        TextView child = list.getChildAt(1).findViewById(R.id.tv_machineInfo);
        assertTrue(child.getText().toString(), child.getText().toString().contains("001 -~ 30 "));
        status.setRemainingTime(12 * 60000L);
        EventBus.getDefault().post(new MachineTimerEvent(1, BaseActivity.statusMap, BaseActivity.parentList, status));
        idleMain();
        child = list.getChildAt(1).findViewById(R.id.tv_machineInfo);
        assertTrue(child.getText().toString(), child.getText().toString().contains("001 -~ 12 "));
    }
}
