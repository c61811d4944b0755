package com.evvolin.kiosoft2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.appcompat.app.AlertDialog;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.evvolin.kiosoft2.config.AppConfig;
import com.evvolin.kiosoft2.config.ConfigManager;
import com.evvolin.kiosoft2.host.LaundryMachines;
import com.evvolin.kiosoft2.host.StartApp;
import com.evvolin.kiosoft2.host.WashboardServer;
import com.evvolin.kiosoft2.interfaces.ApiInterface;
import com.evvolin.kiosoft2.models.RoomStatus;
import com.evvolin.kiosoft2.utils.ByteUtils;
import com.evvolin.kiosoft2.utils.Utils;
import com.evvolin.kiosoft2.modules.WbApiModule;

import com.google.zxing.client.android.Intents;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest {

    private WashboardServer mServer;
    private ActivityController<MainActivity> mController;
    private MainActivity mMain;

    @Before
    public void setUp() throws Exception {
        mServer = WashboardServer.start();
        BaseActivity.statusMap = null;// as a fresh process has them, whatever other tests left
        BaseActivity.parentList = null;
        signIn();
        mController = Robolectric.buildActivity(MainActivity.class).setup();
        mMain = mController.get();
        settle();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /** The tenant signs in on the sign-in screen, at the location whose machines the stand-in advertises. */
    static void signIn() throws InterruptedException {
        signIn("tenant@example.com");
    }

    static void signIn(String email) throws InterruptedException {
        LaundryMachines.install(RuntimeEnvironment.getApplication());
        StartApp.online();
        ConfigManager.saveSrc("KS10001");
        AppConfig.USER_TOKEN = "";// not a previous test's session
        SigninActivity signin = Robolectric.buildActivity(SigninActivity.class).setup().get();
        settle();
        ((EditText) signin.findViewById(R.id.signin_email)).setText(email);
        ((EditText) signin.findViewById(R.id.signin_password)).setText("secret12");
        signin.findViewById(R.id.signin_signin_btn).performClick();
        for (int i = 0; i < 10 && AppConfig.USER_TOKEN.isEmpty(); i++) {
            settle();
        }
    }

    /** Runs the main looper until it has been idle for a second: the server's and the machines' answers are in. */
    static void settle() throws InterruptedException {
        for (int i = 0, quiet = 0; i < 400 && quiet < 40; i++) {
            Thread.sleep(25);
            quiet = shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private String text(int id) {
        return ((TextView) mMain.findViewById(id)).getText().toString();
    }

    /** Enter-label button, the label typed into its dialog, OK. */
    private void enterLabel(String label) throws InterruptedException {
        mMain.findViewById(R.id.manual_btn).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.item_input_vendorid)).setText(label);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    @Test
    public void balancesAndStandardWasherStartedByLabel() throws Exception {
        assertEquals("$20.00", text(R.id.balance_credit));
        assertEquals("$5.00", text(R.id.balance_bonus));

        enterLabel("1");
        assertEquals("$1.75", mMain.bottomSheetMoney.getText().toString());
        mMain.priceDialog.findViewById(R.id.btn_bottomsheet_ok).performClick();
        settle();
        assertEquals(30, LaundryMachines.find("001").remainingMinutes());
        assertEquals(mMain.getString(R.string.start_success), ShadowToast.getTextOfLatestToast());
        // the server verified the machine's token: the vend came off the bonus first
        assertEquals("$20.00", text(R.id.balance_credit));
        assertEquals("$3.25", text(R.id.balance_bonus));
        // CO passed the machine's check value and its collection was uploaded
        assertEquals("coin_collection", mServer.uploads().get(0).get("kind").getAsString());
        // the cycle's countdown
        RoomStatus status = null;
        for (RoomStatus s : BaseActivity.statusMap.get(mMain.getString(R.string.room_name_) + "Laundry Room A")) {
            status = "001".equals(s.getLabelId()) ? s : status;
        }
        assertEquals(30 * 60000L, status.getRemainingTime());

        // the cycle ends: the open main screen says so, and a notification a tap takes to the main screen
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(mMain, MainActivity.class);
        shadowOf(mMain.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(31));
        Notification notification = null;
        for (Notification n : shadowOf(mMain.getSystemService(NotificationManager.class)).getAllNotifications()) {
            notification = n.extras.getString(Notification.EXTRA_TEXT).endsWith(": 001") ? n : notification;
        }
        String finished = notification.extras.getString(Notification.EXTRA_TEXT);
        assertTrue(shownMessages(0).contains(finished));
        new NotificationClickReceiver().onReceive(mMain, shadowOf(notification.contentIntent).getSavedIntent());
        Intent tapped = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), tapped.getComponent().getClassName());
        int before = ShadowDialog.getShownDialogs().size();
        Robolectric.buildActivity(MainActivity.class, tapped).setup();
        assertTrue(shownMessages(before).contains(finished));
    }

    @Test
    public void nextUserAfterASignOutSeesItsOwnBalances() throws Exception {
        enterLabel("1");
        mMain.priceDialog.findViewById(R.id.btn_bottomsheet_ok).performClick();
        settle();
        // the tenant signs out from the drawer; another user signs in on the same phone
        mMain.mNavigationView.getMenu().performIdentifierAction(R.id.nav_signout, 0);
        settle();
        signIn("nophone@example.com");
        mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        assertEquals("$5.00", text(R.id.balance_credit));
    }

    @Test
    public void aVendMadeOfflineWaitsForItsOwnUser() throws Exception {
        // the tenant starts washer 001 as the phone loses its network: the machine's token waits in the upload file
        ConnectivityManager connectivity = mMain.getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        enterLabel("1");
        shadowOf(connectivity).setActiveNetworkInfo(null);
        mMain.priceDialog.findViewById(R.id.btn_bottomsheet_ok).performClick();
        settle();
        shadowOf(connectivity).setActiveNetworkInfo(network);
        String pending = Utils.readStringFromFile();
        assertTrue(pending.contains("UPDATE-"));
        // the tenant signs out; the next user's start uploads it, which the server refuses from that user's session
        mMain.mNavigationView.getMenu().performIdentifierAction(R.id.nav_signout, 0);
        settle();
        signIn("nophone@example.com");
        mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        enterLabel("2");
        mMain.priceDialog.findViewById(R.id.btn_bottomsheet_ok).performClick();
        settle();
        assertEquals(45, LaundryMachines.find("002").remainingMinutes());
        assertEquals(pending, Utils.readStringFromFile());
    }

    @Test
    public void cardHolderSeesCreditBonusAndCard() throws Exception {
        signIn("roommate@example.com");
        mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        assertEquals("$8.00", text(R.id.balance_credit));
        assertEquals("$1.50", text(R.id.balance_bonus));
        assertEquals("$12.50", text(R.id.balance_card));
    }

    private static List<String> shownMessages(int from) {
        List<String> shown = new ArrayList<>();
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (Dialog dialog : dialogs.subList(from, dialogs.size())) {
            TextView message = dialog.findViewById(android.R.id.message);
            shown.add(message == null ? null : message.getText().toString());
        }
        return shown;
    }

    @Test
    public void dryerStartedByItsQrCodeThenToppedOff() throws Exception {
        shadowOf(mMain.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        mMain.findViewById(R.id.start_btn).performClick();
        Intent capture = shadowOf(mMain).getNextStartedActivityForResult().intent;
        assertEquals(AnyOrientationCaptureActivity.class.getName(), capture.getComponent().getClassName());
        shadowOf(mMain).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, "<002>"));
        settle();
        mMain.priceDialog.findViewById(R.id.btn_bottomsheet_ok).performClick();
        settle();
        assertEquals(45, LaundryMachines.find("002").remainingMinutes());

        // the running dryer offers its top-off: 10 more minutes for $0.25
        assertTrue(mMain.topOffDialog.isShowing());
        mMain.topOffDialog.findViewById(R.id.btn_bottomsheet_ok).performClick();
        settle();
        assertEquals(55, LaundryMachines.find("002").remainingMinutes());
        assertEquals("$3.25", text(R.id.balance_bonus));
    }

    @Test
    public void pulseSingleTopOffAndCardSwipeMachines() throws Exception {
        // pulse machine: two pulses of $0.25, 5 minutes each
        enterLabel("003");
        mMain.pulsesDialog.findViewById(R.id.btn_add).performClick();
        mMain.pulsesDialog.findViewById(R.id.btn_pulse_ok).performClick();
        settle();
        assertEquals(10, LaundryMachines.find("003").remainingMinutes());

        // single top-off machine: the cycle and one top-off together
        enterLabel("004");
        mMain.pulsesDialog.findViewById(R.id.btn_add).performClick();
        mMain.pulsesDialog.findViewById(R.id.btn_single_ok).performClick();
        settle();
        assertEquals(40, LaundryMachines.find("004").remainingMinutes());
        assertEquals("$3.25", text(R.id.balance_bonus));

        // card-swipe machine: waits for a swipe, which only a card can do; cancelled
        enterLabel("005");
        assertTrue(mMain.cycleDialog.isShowing());
        // it asks for the price again two seconds later, with the token's balance as before
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        byte[] gp = mMain.getBluetoothLeService().getCommondHistory().getSend().getData_source_byte();
        assertEquals("GP", new String(gp, 3, 2));
        assertArrayEquals(Arrays.copyOfRange(ByteUtils.hexStringToByteArray(AppConfig.VALUE_TOKEN), 6, 10),
                Arrays.copyOfRange(gp, 5, 9));
        mMain.cycleDialog.findViewById(R.id.btn_cycle_cancel).performClick();
        settle();
        assertFalse(mMain.cycleDialog.isShowing());
        assertEquals(0, LaundryMachines.find("005").remainingMinutes());
    }

    @Test
    public void washerWithAnEncryptedReaderStartedByLabel() throws Exception {
        // the reader takes the location's shell key, which the server hands out with the value token
        enterLabel("006");
        assertEquals("$1.75", mMain.bottomSheetMoney.getText().toString());
        mMain.priceDialog.findViewById(R.id.btn_bottomsheet_ok).performClick();
        settle();
        assertEquals(30, LaundryMachines.find("006").remainingMinutes());
        assertEquals("$3.25", text(R.id.balance_bonus));
    }

    @Test
    public void refusedStarts() throws Exception {
        // an out-of-order machine refuses: nothing spent
        enterLabel("007");
        assertEquals(mMain.getString(R.string.err_cannot_connect_msg), latestMessage());
        assertEquals("$5.00", text(R.id.balance_bonus));

        // Bluetooth off: the app asks to turn it on; refused
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        mMain.findViewById(R.id.manual_btn).performClick();
        Intent request = shadowOf(mMain).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());
        shadowOf(mMain).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertEquals(mMain.getString(R.string.turn_on_bt), latestMessage());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);

        // a token worth nothing: the refill dialog
        AppConfig.ACNT_BALANCE = "0";
        mMain.findViewById(R.id.manual_btn).performClick();
        assertEquals(mMain.getString(R.string.refill_account), latestMessage());

        // the session expired on the server: signed out
        WbApiModule.getInstance().getRetrofit().create(ApiInterface.class)
                .logout(AppConfig.WASHBOARD_KEY, AppConfig.USER_TOKEN).execute();
        mController.pause().resume();
        settle();
        assertEquals(mMain.getString(R.string.err_session_expired_msg), latestMessage());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        settle();
        assertEquals(SigninActivity.class.getName(), shadowOf(mMain).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", AppConfig.USER_ID);
    }

    private static String latestMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }
}
